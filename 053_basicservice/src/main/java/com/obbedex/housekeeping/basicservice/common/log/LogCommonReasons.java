/*
 * Groups log reasons into nested enums, one catalog per area: orders, SMS, shops and login. Each
 * constant pairs a reason number with a message template that uses numbered placeholders. Reason
 * numbers start again at 1 in each catalog, so a number identifies a reason only together with its
 * enum type. A catalog's LogDesc label and each constant's ReasonDesc label can be read by
 * reflection.
 */
package com.obbedex.housekeeping.basicservice.common.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface LogCommonReasons {
	/**
	 * Shared contract for a loggable reason: a numeric code and the template text that goes with
	 * it.
	 */
	public interface ILogReason {

		int getReason();

		String getReasonText();
	}

	/**
	 * Adds a typed way to reach the reason's own enum constant; the bound restricts E to enum
	 * types.
	 */
	public interface IItemLogReason<E extends Enum<E>> extends ILogReason {
		E getReasonEnum();
	}

	/**
	 * Runtime retention keeps the label readable by reflection. FIELD allows it on single enum
	 * constants, which are fields, and TYPE allows it on a whole catalog.
	 */
	@Documented
	@Retention(value = RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.FIELD, ElementType.TYPE })
	public @interface ReasonDesc {
		String value();
	}

	/**
	 * Same targets and retention as ReasonDesc, but its value is named desc, so it must be written
	 * as desc = "...".
	 */
	@Documented
	@Retention(value = RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.FIELD, ElementType.TYPE })
	public @interface LogDesc {
		String desc();
	}

	@LogDesc(desc = "订单日志")
	enum OrderLogReason implements ILogReason{
		 @ReasonDesc("服务订单短信评价提醒")
		 commentTip4ServicOrder(1,"用户电话:{0},短信内容:{1},订单ID:{2}"),
		 
		 @ReasonDesc("预约时间提醒")
		 serviceTimeTip4ServicOrder(2, "订单ID:{0},短信内容:{1}");
		 
		 /**
		  * Public and final, so callers can read the code directly as well as through getReason().
		  */
		 public final int reason;
		 public final String reasonText;
		 
		 private OrderLogReason(int reason, String reasonText){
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
	
	@LogDesc(desc = "短信")
	enum SMSLogReason implements ILogReason{
		 @ReasonDesc("发送短信")
		 SMS_SEND(1,"短息模版Id:{0},发送短信用户手机号码:{1},短信内容:{2},发送结果:{3}"),
		 
		 @ReasonDesc("审核短信模版")
		 SMS_TEMPLATE_CHECK(2, "短息模版ID:{0},短信模版内容{1},审核结果:{2}"),
		 
		 @ReasonDesc("删除短信模版")
		 SMS_TEMPLATE_DELETE(3, "短息模版ID:{0},短信模版内容{1},删除结果:{2}"),
		 
		 @ReasonDesc("创建短信模版")
		 SMS_TEMPLATE_NEW(4, "门店Id:{0},短息模版内容:{1}");
		 
		 public final int reason;
		 public final String reasonText;
		 
		 private SMSLogReason(int reason, String reasonText){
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
	
	@LogDesc(desc = "门店")
	enum SHOPLogReason implements ILogReason{
		 @ReasonDesc("创建门店")
		 SHOP_NEW(1,"门店Id={0},门店名称={1},门店地址={2},创建结果:{3}"),
		 
		 @ReasonDesc("门店审核")
		 SHOP_CHECK(2, "门店Id={0},门店名称={1},门店地址={2},审核用户Id={3},审核结果{4}"),
		 
		 @ReasonDesc("删除门店")
		 SHOP_DELETE(3, "短息模版ID:{0},短信模版内容{1},删除结果:{2}");
		 
		 public final int reason;
		 public final String reasonText;
		 
		 private SHOPLogReason(int reason, String reasonText){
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
	
	@LogDesc(desc = "登陆")
	enum LoginReason implements ILogReason{
		 @ReasonDesc("用户登陆")
		 user_login(1,"用户:{0},登陆时间:{1}");
		 
		 public final int reason;
		 public final String reasonText;
		 
		 private LoginReason(int reason, String reasonText){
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
