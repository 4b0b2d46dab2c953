/*
 * Defines log reason constants for customer actions on service orders; each enum constant pairs a
 * numeric reason with a text template whose indexed placeholders are filled by the do-log service.
 */
package com.obbedex.housekeeping.apps.common.constant;

import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;

public interface AppLogReasons extends LogCommonReasons {

	@LogDesc(desc="客户操作服务订单日志")
	public static enum ServiceOrderDoLog implements ILogReason{
		@ReasonDesc("修改预约时间")
		modifyBookTime(1,"订单号:{0},原来预约时间{1},现在预约时间{2}"),	
		@ReasonDesc("修改预约时间-通过支付")
		modifyBookTimeOnPay(1,"订单号:{0},原来预约时间{1},现在预约时间{2}"),	
		;
		public final int reason;
		public final String reasonText;

		private ServiceOrderDoLog(int reason, String reasonText) {
			this.reason = reason;
			this.reasonText = reasonText;
		}

		public int getReason() {
			return reason;
		}

		public String getReasonText() {
			return reasonText;
		}

	}
}
