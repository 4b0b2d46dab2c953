/*
 * Defines catalogs of user-action log reasons. Each nested enum implements ILogReason and pairs a
 * numeric reason with a text template whose {n} placeholders are filled from an argument array
 * when a log entry is written. AppBaseController, for example, passes the order code, old time and
 * new time for modifyBookTime. Reason numbers restart at 1 in every enum, so a number is unique
 * only within its own enum.
 */
package com.obbedex.housekeeping.apps.common.constant;

import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;

public interface AppLogReasons extends LogCommonReasons{
	
	@LogDesc(desc = "客户操作服务订单日志")
	public static enum ServiceOrderDoLog  implements ILogReason{

		
		@ReasonDesc("修改预约时间")
		modifyBookTime(1,"订单号:{0},原来预约时间{1},现在预约时间{2}"),
		
		@ReasonDesc("修改预约时间-通过支付")
		modifyBookTimeOnPay(2,"订单号:{0},原来预约时间{1},现在预约时间{2}");
		
	
		
		public final int reason;
		public final String reasonText;
		/**
		 * Each constant fixes its number and template when the enum loads. Both are public final
		 * fields that the ILogReason getters also return.
		 */
		ServiceOrderDoLog(int reason,String reasonText){
			this.reason = reason;
			this.reasonText = reasonText;
		}
		@Override
		public int getReason() {
			return reason;
		}
		@Override
		public String getReasonText() {
			return reasonText;
		}
		
	}
	
	
	
	@LogDesc(desc = "客户操作电商订单日志")
	public static enum electricalOrderDoLog  implements ILogReason{

		
		@ReasonDesc("设定预约时间")
		setBookTime(1,"电商订单:{0},详情{1}");
		
		
		public final int reason;
		public final String reasonText;
		electricalOrderDoLog(int reason,String reasonText){
			this.reason = reason;
			this.reasonText = reasonText;
		}
		@Override
		public int getReason() {
			return reason;
		}
		@Override
		public String getReasonText() {
			return reasonText;
		}
		
	}



	@LogDesc(desc = "用户评价日志")
	public static enum userCommentLog  implements ILogReason{


		@ReasonDesc("服务评价")
		commentServiceOrder(1,"服务订单:{0},评价星级:{1},评价内容:{2}"),

		@ReasonDesc("家政工订单评价")
		commentWorkerOrder(2,"服务订单:{0},家政工:{1},评价星级:{2},评价内容:{3}");


		public final int reason;
		public final String reasonText;
		userCommentLog(int reason,String reasonText){
			this.reason = reason;
			this.reasonText = reasonText;
		}
		@Override
		public int getReason() {
			return reason;
		}
		@Override
		public String getReasonText() {
			return reasonText;
		}

	}



	@LogDesc(desc = "操作客户的日志")
	public static enum doCustomerLog  implements ILogReason{

		
		@ReasonDesc("新增客户")
		addCustomer(1,"客户电话:{0},客户姓名:{1}"),
		
		@ReasonDesc("修改客户地址")
		modifyAddress(2,"客户ID:{0},客户姓名:{1},原信息:{2},新信息:{3}");
		
		public final int reason;
		public final String reasonText;
		doCustomerLog(int reason,String reasonText){
			this.reason = reason;
			this.reasonText = reasonText;
		}
		@Override
		public int getReason() {
			return reason;
		}
		@Override
		public String getReasonText() {
			return reasonText;
		}
		
	}

	
	@LogDesc(desc = "积分商城日志")
	public static enum PointsEshopLog implements ILogReason{
		@ReasonDesc("兑换劵")
		exchange(1,"客户ID:{0},客户昵称:{1},客户电话:{2},兑换内容:{3},兑换时间:{4}");
		
		public final int reason;
		public final String reasonText;
		PointsEshopLog(int reason,String reasonText){
			this.reason = reason;
			this.reasonText = reasonText;
		}
		@Override
		public int getReason() {
			return reason;
		}
		@Override
		public String getReasonText() {
			return reasonText;
		}

	} 
	
	
	
}
