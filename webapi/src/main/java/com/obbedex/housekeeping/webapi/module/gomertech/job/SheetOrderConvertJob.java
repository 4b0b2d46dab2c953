/*
 * Quartz job that Guice can build through its injectable constructor; each scheduled run of
 * execute writes one debug log line and returns.
 */
package com.obbedex.housekeeping.webapi.module.gomertech.job;

import com.google.inject.Inject;
import com.obbedex.housekeeping.webapi.module.gomertech.logic.IGomertechLogic;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SheetOrderConvertJob implements Job {
    private static final Logger LOGGER = LoggerFactory.getLogger(SheetOrderConvertJob.class);
    @Inject
    IGomertechLogic _geomertechLogic;
    @Inject
    public SheetOrderConvertJob() {
                LOGGER.info("job");
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        LOGGER.debug("SheetOrderConvertJob, done.");
    }
}
