/*
 * Quartz job whose trigger does no order work itself: it queues a message on the global message
 * dispatcher, and that message later runs the remind logic's check of tomorrow's orders against
 * their book time.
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
public class OrderRemindJob implements Job
{
	private static final Logger	LOGGER	= LoggerFactory.getLogger(OrderRemindJob.class);
	@Inject
	IServiceOrderRemindLogic _remindLogic;
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		LOGGER.info("execute OrderRemindJob");
		// Only enqueuing happens on the Quartz thread, so execute returns right away and the check
		// runs whenever the dispatcher calls the message's execute.
		GlobalServiceImpl.getMsgDispatcher().put(new IoOperMsg() {

			@Override
			public void execute()
			{
				try
				{
					_remindLogic.checkTomorrowOrder4BookTime();
				}
				catch (Exception e)
				{
					// Catching here keeps a failed check from escaping into the dispatcher; the
					// error reaches only the log.
					LOGGER.error(e.getMessage(),e);
				}
			}
		});
	
	}

}
