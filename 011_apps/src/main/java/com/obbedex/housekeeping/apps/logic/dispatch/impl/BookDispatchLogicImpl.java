/*
 * Validates a booking time for an existing house-service order. bookServiceOrder checks the
 * timestamp first, then loads the order for the user's corp and checks its progress under the
 * instance lock. Each failed check writes a code and text into the supplied MsgResponse and
 * returns null; passing all checks returns 0.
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

    /**
     * 服务订单预约
     *
     * @param orgUserEntity
     * @param serviceCode
     * @param time
     * @param desc
     * @param msg
     * @return
     */
    @Override
    public Integer bookServiceOrder(OrgUserEntity orgUserEntity, String serviceCode, Long time, String desc, MsgResponse msg) {

        // Null or anything below 100 is treated as no time chosen.
        if (time == null || time < 100) {
            msg.setCode(-1L);
            msg.setMsg("请选择预约时间");
            return null;
        }

        long timeNow = System.currentTimeMillis();

        // The lead must be at least 86,400,000 ms; a time 23 hours ahead, or any past time, gets
        // -20.
        if ((time - timeNow) < (TimeUnit.HOURS.toMillis(1) * 24)) {
            msg.setCode(-20L);
            msg.setMsg("请提前24小时以上进行预约");
            return null;
        }

        // Uses the JVM default time zone, so the hour and minute checks are in server local time.
        Calendar _calendar = Calendar.getInstance();
        _calendar.setTimeInMillis(time);

        //判断时间 是否在 7点至21点之间
        int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 7 through 21 pass: 21:30 is accepted, while 22:00 and 6:30 are not.
        if (houseTime < 7 || houseTime > 21) {
            msg.setCode(-1L);
            msg.setMsg("预约时间应该在7点后21点之前");
            return null;
        }

        int mini = _calendar.get(Calendar.MINUTE);
        // Only minutes 0 and 30 pass, so 10:15 is rejected.
        if (mini % 30 != 0) {
            msg.setCode(-1L);
            msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
            return null;
        }

        final HouseServiceOrderEntity serviceOrderEntity = this._houseServiceOrderService.getOrderByCode(orgUserEntity.getCorpId(), serviceCode);
        if (serviceOrderEntity == null) {
            msg.setCode(-3L);
            msg.setMsg("服务订单不存在！");
            return null;
        }

        // ----------------- add lock -------------------
        synchronized (this) {

            // These checks run while holding this instance's monitor; finished gives -3 and sured
            // gives -4 before the general test.
            if (serviceOrderEntity.getOrderProgress().intValue() == Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-3L);
                msg.setMsg("该服务订单已经完成!");
                return null;
            }

            if (serviceOrderEntity.getOrderProgress().intValue() == Order4ProgressEnum.sured.getIndex()) {
                msg.setCode(-4L);
                msg.setMsg("该服务订单已经派单!");
                return null;
            }

            //判断订单是否是待预约状态
            if (serviceOrderEntity.getOrderProgress().intValue() != Order4ProgressEnum.none.getIndex() && serviceOrderEntity.getOrderProgress().intValue() != Order4ProgressEnum.wait_sure.getIndex() && serviceOrderEntity.getOrderProgress().intValue() != Order4ProgressEnum.preDispatch.getIndex()) {
                // Progress other than none, wait_sure or preDispatch is not bookable.
                msg.setCode(-3L);
                msg.setMsg("该服务订单无法预约!");
                return null;
            }

            // msg is left untouched on success.
            return 0;
        }
        // ----------------- add lock -------------------
    }
}
