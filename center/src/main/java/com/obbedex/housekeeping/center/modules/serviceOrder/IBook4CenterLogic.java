/*
 * Contract for the booking-schedule logic for organisations and days. It covers one-time setup,
 * analysing one shop's day, range queries that return BookScheduleJobInfoBean lists, bulk resets
 * from a start day, and updates when a service order is booked (as JSON) or cancelled (by id and
 * operator).
 */
package com.obbedex.housekeeping.center.modules.serviceOrder;

import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.center.modules.serviceOrder.bean.BookScheduleJobInfoBean;

import java.util.List;

public interface IBook4CenterLogic {
    /**
     * GlobalServiceImpl.init calls this after every entity service is registered and before the
     * message dispatcher starts.
     */
    public void init();

    public void analysisScheduleJobInfo(ShopInfoEntity shop, Long dayTime);

    public List<BookScheduleJobInfoBean> getbookSceduleJobInfo(Long orgId, Integer orgType, Long beginDayTime, Long endDayTime);

    public void resetBookScheduleInfo(long startDayTime, int days);

    public void onBooked4ServiceOrder(Long orgId, final String serviceOrderJson);

    public void onCancelBook4ServiceOrder(Long orgId, final String serviceOrderId, Long operId);
}
