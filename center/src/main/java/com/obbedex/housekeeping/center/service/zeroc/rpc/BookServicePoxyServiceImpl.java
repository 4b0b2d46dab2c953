/*
 * Ice servant for booking schedules, built by injection. It forwards every call to the booking
 * logic. For the schedule query it turns the logic's beans into Ice structs, and it skips any bean
 * it cannot convert, so a partial result comes back instead of an error.
 */
package com.obbedex.housekeeping.center.service.zeroc.rpc;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;
import com.obbedex.data.poxy.zeroc.service.bookService.bookServiceProxy;
import com.obbedex.housekeeping.center.modules.serviceOrder.IBook4CenterLogic;
import com.obbedex.housekeeping.center.modules.serviceOrder.bean.BookScheduleJobInfoBean;
import com.zeroc.Ice.Current;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookServicePoxyServiceImpl implements bookServiceProxy {
	protected static final Logger logger = LoggerFactory.getLogger(BookServicePoxyServiceImpl.class);
	@Inject
	IBook4CenterLogic _bookLogic;
	
	/**
	 * Returns null both for a null bean and for any exception during copying, such as a null
	 * config or count holder. The caller treats both cases as "skip this entry".
	 */
	static ScheduleBookInfo4ICE toScheduleInfo(BookScheduleJobInfoBean info){
		if(info == null){
			return null;
		}
		try{
			ScheduleBookInfo4ICE bean = new ScheduleBookInfo4ICE();
			bean.orgId = info.getOrgId();
			bean.orgType = info.getOrgType();
			bean.dayTime = info.getDayTime();
			bean.startTime = info.getConfig().getStartTime();
			bean.endTime = info.getConfig().getEndTime();
			// Each count holder is read through get() at this moment, so the struct keeps the
			// values from conversion time, not a live view.
			bean.haveDispatchOrderCount = info.getHaveDispatchOrderCount().get();
			bean.unDispatchOrderCount = info.getUnDispatchOrderCount().get();
			bean.houseWorkerCount = info.getHouseWorkerCount().get();
			bean.haveDispatchWorkerCount = info.getHaveDispatchWorkerCount().get();
			bean.unDispatchWorkerCount = info.getUnDispatchWorkerCount().get();
			bean.canBook = info.getCanBook();
			return bean;
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Never returns null. A null or empty list from the logic gives a zero-length array, and beans
	 * that fail conversion are dropped. Example: three beans, where the second has a null config,
	 * give an array of two.
	 */
	@Override
	public ScheduleBookInfo4ICE[] getbookSceduleJobInfo(long orgId, int orgType, long startDayTime, long endDayTime,
			Current current) {
		List<BookScheduleJobInfoBean> scheduleList = _bookLogic.getbookSceduleJobInfo(orgId, orgType, startDayTime, endDayTime);
		if(scheduleList == null || scheduleList.isEmpty()){
			return new ScheduleBookInfo4ICE[0];
		}
		List<ScheduleBookInfo4ICE> jobInfoList = Lists.newArrayList();
		for(BookScheduleJobInfoBean info : scheduleList){
			ScheduleBookInfo4ICE jobInfo = toScheduleInfo(info);
			if(jobInfo == null){
				continue;
			}
			jobInfoList.add(jobInfo);
		}
		return jobInfoList.toArray(new ScheduleBookInfo4ICE[0]);
	}

	/**
	 * The Current argument is ignored by all three delegating methods, and any exception from the
	 * booking logic is not caught here.
	 */
	@Override
	public void onBooked4ServiceOrder(long corpId, String code, Current current) {
		_bookLogic.onBooked4ServiceOrder(corpId, code);
		
	}

	@Override
	public void onCancelBook4ServiceOrder(long corpId, String code, long oldBookTime, Current current) {
		_bookLogic.onCancelBook4ServiceOrder(corpId, code, oldBookTime);
		
	}

	@Override
	public void resetBookScheduleInfo(long orgId, int orgType, Current current) {
		_bookLogic.resetBookScheduleInfo(orgId, orgType);
		
	}

}
