/*
 * Declares one no-argument operation, implemented as the next-day booking-reminder check.
 */
package com.obbedex.housekeeping.center.modules.remind;

public interface IServiceOrderRemindLogic {


    /**
     * 检查预约时间是否是第二天
     */
    void checkTomorrowOrder4BookTime();

}
