/*
 * Checks whether a service order may be booked at the requested time. On any rejection it writes a
 * code and message into the caller's MsgResponse and returns null; when every check passes it
 * returns 0. The time checks run first, with no lookup. Then the order is fetched by the user's
 * corporation id and service code, and its progress is tested inside a block synchronized on this
 * instance. Only progress none passes, and this method itself makes no change to the order.
 */
package com.obbedex.housekeeping.apps.logic.dispatch.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.dispatch.IBookDispatchLogic;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class BookDispatchLogicImpl implements IBookDispatchLogic {
	
	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

	@Override
	public Integer bookServiceOrder(OrgUserEntity orgUser, String serviceCode, Long bookTime, String desc,
			MsgResponse msg) {
		// Values under 100 ms are treated as no time chosen.
		if (bookTime == null || bookTime < 100) {
			msg.setCode(-1L);
			msg.setMsg("请选择预约时间");
			return null;
		}
		// 判断时间间隔
		long timeNow = System.currentTimeMillis();

		// At least 24 hours of lead time is required. Example: a time 23 hours ahead gives a
		// difference of 82,800,000 ms, below 86,400,000, so it fails with code -2.
		if ((bookTime - timeNow) < TimeUnit.HOURS.toMillis(1) * 24) {
			msg.setCode(-2L);
			msg.setMsg("请提前24小时以上进行预约");
			return null;
		}

		// 判断时间种类
		Calendar _calendar = Calendar.getInstance();
		// Calendar.getInstance uses the JVM's default time zone, so the hour and minute checks
		// below depend on that zone.
		_calendar.setTimeInMillis(bookTime);
		int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
		// Hours 0–6 and 22–23 are rejected. Hour 21 passes, so 21:30 is accepted.
		if (0 <= houseTime && houseTime < 7) {
			msg.setCode(-1L);
			msg.setMsg("预约时间应该在7点后21点之前");
			return null;

		}

		if (21 < houseTime && houseTime <= 24) {
			msg.setCode(-1L);
			msg.setMsg("预约时间应该在7点后21点之前");
			return null;

		}

		// The minute must be 0 or 30. Example: 09:15 leaves 15 % 30 = 15 and is rejected. Seconds
		// and milliseconds are not checked.
		int mini = _calendar.get(Calendar.MINUTE);
		int temp = mini % 30;
		if (temp != 0) {
			msg.setCode(-1L);
			msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
			return null;
		}

		HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(),
				serviceCode);
		if (serviceOrderEntity == null) {
			msg.setCode(-3L);
			msg.setMsg("服务订单不存在！");
			return null;
		}

		// The lock serialises these progress checks only among callers that share this instance.
		// The order was read before the lock was taken.
		synchronized (this) {
			if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
				msg.setCode(-3L);
				msg.setMsg("该服务订单已经完成!");
				return null;
			}

			if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.wait_sure.getIndex()) {
				msg.setCode(-3L);
				msg.setMsg("该服务订单已经预约!");
				return null;
			}

			// An already confirmed order gets its own code, -4. Finished, waiting and any other
			// non-none state share code -3.
			if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
				msg.setCode(-4L);
				msg.setMsg("该服务订单已经预约!");
				return null;
			}

			if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
				msg.setCode(-3L);
				msg.setMsg("该服务订单无法预约!");
				return null;
			}

		}

		return 0;
	}

}
