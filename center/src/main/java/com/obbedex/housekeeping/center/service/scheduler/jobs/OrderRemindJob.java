/*
 * Quartz job that, when fired, puts one IoOperMsg on the global message dispatcher, whose execute
 * runs the reminder checks in three separately guarded groups and logs any exception.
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
	
	private static final Logger LOGGER = LoggerFactory
			.getLogger(OrderRemindJob.class);
	
	@Inject
	IServiceOrderRemindLogic _remindLogic;
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		LOGGER.info("execute OrderRemindJob");
		
		// Hands the checks to the dispatcher as a message rather than calling them here, so this
		// method only enqueues.
		GlobalServiceImpl.getMsgDispatcher().put(new IoOperMsg(){

			@Override
			public void execute() {
				
				try {
					_remindLogic.checkTomorrowOrder4BookTime();
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
				
				//合同到期预警
				try {
					// Both windows share one try, so an exception in the 7-day check skips the
					// 30-day one.
					_remindLogic.checkExpire4Contract(7);
					_remindLogic.checkExpire4Contract(30);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
				
				//服务订单到期预警
				try {
					_remindLogic.checkExpire4ServiceOrder(7);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			
		});
	}

}
