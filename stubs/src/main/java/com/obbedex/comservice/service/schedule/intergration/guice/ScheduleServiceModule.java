// Stand-in for the maker's framework: binds IScheduleService to a ScheduledExecutorService.
package com.obbedex.comservice.service.schedule.intergration.guice;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.obbedex.comservice.service.schedule.IScheduleService;

public class ScheduleServiceModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(IScheduleService.class).to(ScheduleServiceImpl.class).in(Singleton.class);
	}

	static class ScheduleServiceImpl implements IScheduleService {

		private static final Logger logger = LoggerFactory.getLogger(ScheduleServiceImpl.class);

		private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4,
				new ThreadFactoryBuilder().setNameFormat("schedule-%d").setDaemon(true).build());

		@Override
		public void addFixedDelayTask(Runnable task, long initialDelayMs, long delayMs) {
			// A task that throws is logged and keeps its schedule.
			executor.scheduleWithFixedDelay(() -> {
				try {
					task.run();
				} catch (Throwable e) {
					logger.error("scheduled task failed", e);
				}
			}, initialDelayMs, delayMs, TimeUnit.MILLISECONDS);
		}
	}
}
