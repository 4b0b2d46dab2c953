// Stand-in for the maker's framework: runs periodic background tasks.
package com.obbedex.comservice.service.schedule;

public interface IScheduleService {

	void addFixedDelayTask(Runnable task, long initialDelayMs, long delayMs);
}
