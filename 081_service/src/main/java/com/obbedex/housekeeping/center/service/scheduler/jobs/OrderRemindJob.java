/*
 * Runs scheduled order and contract reminder checks by queuing them as one IoOperMsg on the global
 * message dispatcher, instead of running them inside the Quartz call. Each group of checks has its
 * own try block, so a failure is logged and the later groups still run.
 */
package com.obbedex.housekeeping.center.service.scheduler.jobs;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.center.modules.remind.IServiceOrderRemindLogic;
import com.obbedex.housekeeping.center.service.global.impl.GlobalServiceImpl;
import com.obbedex.mycommon.msg.IoOperMsg;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OrderRemindJob implements Job {
    private final static Logger LOGGER = LoggerFactory.getLogger(OrderRemindJob.class);
    @Inject
    IServiceOrderRemindLogic _remindLogic;

    public OrderRemindJob() {
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LOGGER.info("execute OrderRemindJob");
        // The job returns once the message is queued, and exceptions thrown by the checks are
        // caught inside the message, so none of them reach Quartz.
        GlobalServiceImpl.getMsgDispatcher().put(new IoOperMsg() {
            @Override
            public void execute() {
                try {
                    _remindLogic.checkTomorrowOrder4BookTime();
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
                try {
                    // The 7-day and 30-day contract checks share one try block, so if the 7-day
                    // call throws, the 30-day call is skipped.
                    _remindLogic.checkExpire4Contract(7);
                    _remindLogic.checkExpire4Contract(30);
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
                try {
                    _remindLogic.checkExpire4ServiceOrder(7);
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        });
    }
}
