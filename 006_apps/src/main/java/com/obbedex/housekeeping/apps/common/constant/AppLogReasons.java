/*
 * Log reason codes for customer actions on orders. Each enum implements ILogReason and pairs an
 * int reason with a message template whose positional placeholders {0}, {1}, {2} take the order
 * number and details.
 */
package com.obbedex.housekeeping.apps.common.constant;

import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;

public interface AppLogReasons extends LogCommonReasons {

    @LogDesc(desc = "客户操作服务订单日志")
    enum ServiceOrderDoLog implements ILogReason {
        @ReasonDesc("修改预约时间")
        modifyBookTime(1, "订单号:{0},原来预约时间{1},现在预约时间{2}"),
        @ReasonDesc("修改预约时间-通过支付")
        modifyBookTimeOnPay(2, "订单号:{0},原来预约时间{1},现在预约时间{2}"),
        ;

        public final int reason;
        public final String reasonText;

        ServiceOrderDoLog(int reason, String reasonText) {
            this.reason = reason;
            this.reasonText = reasonText;
        }

        @Override
        public int getReason() {
            return this.reason;
        }

        @Override
        public String getReasonText() {
            return this.reasonText;
        }
    }

    @LogDesc(desc = "客户操作电商订单日志")
    enum electricalOrderDoLog implements ILogReason {
        @ReasonDesc("设定预约时间")
        setBookTime(1, "电商订单:{0},详情{1}"),
        ;

        public final int reason;
        public final String reasonText;

        electricalOrderDoLog(int reason, String reasonText) {
            this.reason = reason;
            this.reasonText = reasonText;
        }

        @Override
        public int getReason() {
            return this.reason;
        }

        @Override
        public String getReasonText() {
            return this.reasonText;
        }
    }


}
