/*
 * Each worker and datacenter pair gets one cached IdWorkerUtil, kept in a static map and shared by
 * all callers. nextId is synchronized, so threads using the same instance do not get the same id.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Snowflake ids: 41 bits of milliseconds since 2018-01-01, 5 bits datacenter, 5 bits worker and a
 * 12-bit sequence, so ids of one worker and datacenter are unique and rising.
 */
public class IdWorkerUtil {

	private static final long EPOCH = 1514764800000L;
	private static final Map<String, IdWorkerUtil> WORKERS = new ConcurrentHashMap<String, IdWorkerUtil>();

	private final long workerId;
	private final long datacenterId;
	private long sequence;
	private long lastTime = -1L;

	private IdWorkerUtil(long workerId, long datacenterId) {
		// The & 31 mask keeps each id within 5 bits, so 33 becomes 1.
		this.workerId = workerId & 31;
		this.datacenterId = datacenterId & 31;
	}

	public static IdWorkerUtil getInstance(String workerId, String datacenterId) {
		return WORKERS.computeIfAbsent(workerId + "_" + datacenterId,
				k -> new IdWorkerUtil(Long.parseLong(workerId.trim()), Long.parseLong(datacenterId.trim())));
	}

	public synchronized long nextId() {
		long time = System.currentTimeMillis();
		// If the clock went back, lastTime is reused, so ids keep rising through the sequence.
		if (time < lastTime)
			time = lastTime;
		if (time == lastTime) {
			sequence = (sequence + 1) & 4095;
			// After 4096 ids in one millisecond the sequence wraps to 0, and the loop waits for
			// the next millisecond.
			if (sequence == 0)
				while ((time = System.currentTimeMillis()) <= lastTime)
					Thread.onSpinWait();
		} else {
			sequence = 0;
		}
		lastTime = time;
		// With time - EPOCH = 5, datacenter 1, worker 2 and sequence 3 the result is 20971520 |
		// 131072 | 8192 | 3 = 21110787.
		return ((time - EPOCH) << 22) | (datacenterId << 17) | (workerId << 12) | sequence;
	}
}
