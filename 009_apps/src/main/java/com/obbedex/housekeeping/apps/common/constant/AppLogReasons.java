/*
 * Defines log reason entries for customer actions on service orders; each enum constant pairs an
 * integer code with a message template that the ILogReason getters return.
 */
package com.obbedex.housekeeping.apps.common.constant;

import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;

public interface AppLogReasons extends LogCommonReasons {

	@LogDesc(desc = "客户操作服务订单日志")
	enum ServiceOrderDoLog implements ILogReason {
		/**
		 * Code 1; the template takes three arguments in order: order number, old booking time, new
		 * booking time.
		 */
		@ReasonDesc("修改预约时间") modifyBookTime(1,"订单号:{0},原来预约时间{1},现在预约时间{2}");
		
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

}
