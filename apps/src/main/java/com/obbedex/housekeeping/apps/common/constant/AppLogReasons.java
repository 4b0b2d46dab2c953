/*
 * Groups log-reason catalogues as enums nested in an interface that extends LogCommonReasons, so
 * each enum is implicitly public and static. Each enum implements ILogReason, and each constant
 * pairs a numeric reason code with a message template. The templates use indexed placeholders {0},
 * {1} and so on, which the caller fills in that order. Codes restart at 1 inside every enum, so a
 * code identifies a reason only together with its enum type and its LogDesc category.
 */
package com.obbedex.housekeeping.apps.common.constant;

import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;

public interface AppLogReasons extends LogCommonReasons {


    /**
     * 修改服务预约时间 日志原因
     */
    @LogDesc(desc = "客户操作服务订单日志")
    enum ServiceOrderDoLog implements ILogReason {
        /**
         * Shares its template with modifyBookTimeOnPay and differs only in code 1 versus 2, e.g.
         * arguments (order number, old time, new time) fill {0}, {1}, {2}.
         */
        @ReasonDesc("修改预约时间")modifyBookTime(1, "订单号:{0},原来预约时间{1},现在预约时间{2}"),
        @ReasonDesc("修改预约时间-通过支付")modifyBookTimeOnPay(2, "订单号:{0},原来预约时间{1},现在预约时间{2}");

        /**
         * Exposed both as a public final field and through getReason; both return the same value.
         */
        public final int reason;
        public final String reasonText;

        /**
         * Enum constructors are implicitly private, so these two constants are the only instances.
         */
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

    /**
     * 设置电商订单预约时间 日志原因
     */
    @LogDesc(desc = "客户操作电商订单日志")
    enum electricalOrderDoLog implements  ILogReason{
        /**
         * The only constant here, taking two arguments: the order and a detail text.
         */
        @ReasonDesc("设定预约时间")setBookTime(1, "电商订单:{0},详情{1}");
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


    /**
     * 用户评价 日志原因
     */
    @LogDesc(desc = "用户评价日志")
    enum  userCommentLog implements ILogReason{
        @ReasonDesc("服务评价") commentServiceOrder(1, "服务订单:{0},评价星级:{1},评价内容:{2}"),
        /**
         * Unlike commentServiceOrder's three placeholders, this template needs four values, with
         * the worker inserted at {1}.
         */
        @ReasonDesc("家政工订单评价") commentWorkerOrder(2,"服务订单:{0},家政工:{1},评价星级:{2},评价内容:{3}");
        public final int reason;
        public final String reasonText;

        userCommentLog(int reason, String reasonText) {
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


    /**
     * 操作客户的 日志原因
     */
    @LogDesc(desc = "操作客户的日志")
    enum doCustomerLog implements ILogReason{
        @ReasonDesc("新增客户") addCustomer(1, "客户电话:{0},客户姓名:{1}"),
        /**
         * The template takes old and new address info as {2} and {3}, after the customer ID and
         * name.
         */
        @ReasonDesc("修改客户地址") modifyAddress(2,"客户ID:{0},客户姓名:{1},原信息:{2},新信息:{3}");
        public final int reason;
        public final String reasonText;

        doCustomerLog(int reason, String reasonText) {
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


    /**
     * 积分商城 日志原因
     */
    @LogDesc(desc = "积分商城日志")
    enum PointsEshopLog implements ILogReason{
        /**
         * Needs five values, {0} through {4}, ending with the exchange time.
         */
        @ReasonDesc("兑换劵") exchange(1, "客户ID:{0},客户昵称:{1},客户电话:{2},兑换内容:{3},兑换时间:{4}"),
        /**
         * Needs four values; the coupon is {2} and the reward time is {3}.
         */
        @ReasonDesc("奖励优惠券") rewardCoupon(2, "客户ID:{0},客户昵称:{1},优惠券:{2},奖励时间:{3}");
        public final int reason;
        public final String reasonText;

        PointsEshopLog(int reason, String reasonText) {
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

    /**
     *  销售员
     */
    @LogDesc(desc = "销售员日志")
    enum salesmanLog implements ILogReason{
        @ReasonDesc("客户绑定销售员")bindSalesman(1, "客户id:{0},客户昵称:{1}, 销售员用户:ID:{2},销售员姓名:{3},销售员电话:{4}"),
        /**
         * Needs five values; the payout outcome is expected as {4}, after the amount in {3}.
         */
        @ReasonDesc("销售员提现红包")sendFetchRedPk(2, "销售员ID:{0},销售员姓名:{1},销售员电话:{2},提现金额:{3},发放结果:{4}");

        public final int reason;
        public final String reasonText;

        salesmanLog(int reason, String reasonText) {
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
