/*
 * Quartz job that hands resetUserBpLink to the shared executor from GlobalServiceImpl and returns
 * at once, so the job finishes without waiting for the reset.
 */
package com.obbedex.housekeeping.webapi.scheduler.jobs;

import com.google.inject.Inject;
import com.obbedex.housekeeping.webapi.service.normal.OrgCommunity4WebApiLogicImpl;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestBPLinkJob implements Job {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestBPLinkJob.class);
    @Inject
    OrgCommunity4WebApiLogicImpl _orgCommunity4WebApiLogic;

    @Inject
    public RestBPLinkJob() {
        LOGGER.info("job");
    }

    public void execute(JobExecutionContext context)
            throws JobExecutionException {

        try{
            // The reset runs on another thread, so exceptions it throws are not caught here; only
            // a failure to submit the task reaches this catch.
            GlobalServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    LOGGER.info("重置合作伙伴的关系任务 Job start");
                    _orgCommunity4WebApiLogic.resetUserBpLink();

                    LOGGER.info("重置合作伙伴的关系任务 Job finished");
                }
            });

        }catch (Exception e){
            LOGGER.debug(e.getMessage(),e);
        }

        // Logged right after the task is submitted, which may be before the reset has run.
        LOGGER.debug("RestBPLinkJob, 重置合作伙伴的关系任务 done.");
    }

}
