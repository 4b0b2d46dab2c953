/*
 * A Quartz job that logs at info level when it is constructed through injection and, each time the
 * scheduler fires it, only writes a debug line; it reads nothing from the execution context.
 */
package com.obbedex.housekeeping.webapi.module.mgr.gomertech.job;

import com.google.inject.Inject;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SheetOrderConvertJob implements Job {

    private static final Logger LOGGER = LoggerFactory.getLogger(SheetOrderConvertJob.class);

    @Inject
    public SheetOrderConvertJob() {
        LOGGER.info("job");
    }


    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        LOGGER.debug("SheetOrderConvertJob, done.");
    }
}
