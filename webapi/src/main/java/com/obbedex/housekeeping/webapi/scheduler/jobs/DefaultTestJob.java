/*
 * Quartz job whose only work is writing a debug log line each time the scheduler runs it.
 */
package com.obbedex.housekeeping.webapi.scheduler.jobs;

import com.google.inject.Singleton;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DefaultTestJob implements Job {
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTestJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// The line is logged at debug level, so it shows only when debug output is enabled for
		// this logger.
		LOGGER.debug("{}, done.", "");
	}
}
