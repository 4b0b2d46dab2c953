/*
 * Groups log reasons: each pairs an int code with a message template whose indexed placeholders,
 * such as {0} and {1}, stand for values given in order. Four enums implement ILogReason, one per
 * category. Two runtime-retained annotations label each category type and each reason constant, so
 * the labels can be read by reflection. Codes restart at 1 in each enum, so a code identifies a
 * reason only together with its enum type.
 */
package com.obbedex.housekeeping.basicservice.common.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface LogCommonReasons {
	/**
	 * Every reason enum here meets this contract: getReason gives the numeric code and
	 * getReasonText the template.
	 */
	public interface ILogReason {
		public int getReason();

		public String getReasonText();
	}

	/**
	 * Category label for a reason enum type; RUNTIME retention keeps it readable by reflection.
	 */
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.FIELD, ElementType.TYPE })
	public @interface LogDesc {
		String desc();
	}

	/**
	 * Label for a single reason; enum constants are fields, which is why FIELD is an allowed
	 * target.
	 */
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.FIELD, ElementType.TYPE })
	public @interface ReasonDesc {
		String value();
	}

	/**
	 * Declared inside an interface without modifiers, so it is implicitly public and static.
	 */
	@LogDesc(desc = "登陆")
	enum LoginReason implements ILogReason {
		/**
		 * bpuser_login has no ReasonDesc, so a lookup of that annotation on its field returns null
		 * and label readers must allow for it.
		 */
		@ReasonDesc("用户登陆")
		user_login(1, "用户:{0},登陆时间:{1}"), bpuser_login(2, "合作伙伴:{0},用户:{1},登陆时间:{2}");

		public final int reason;
		public final String reasonText;

		LoginReason(int reason, String reasonText) {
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

	@LogDesc(desc = "短信")
	enum SMSLogReason implements ILogReason {

		/**
		 * These templates take four, three, three and two values, numbered from {0}.
		 */
		@ReasonDesc("发送短信")
		SMS_SEND(1, "短息模版Id:{0},发送短信用户手机号码:{1},短信内容:{2},发送结果:{3}"), @ReasonDesc("审核短信模版")
		SMS_TEMPLATE_CHECK(2, "短息模版ID:{0},短信模版内容{1},审核结果:{2}"), @ReasonDesc("删除短信模版")
		SMS_TEMPLATE_DELETE(3, "短息模版ID:{0},短信模版内容{1},删除结果:{2}"), @ReasonDesc("创建短信模版")
		SMS_TEMPLATE_NEW(4, "门店Id:{0},短息模版内容:{1}");

		public final int reason;
		public final String reasonText;

		SMSLogReason(int reason, String reasonText) {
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

	@LogDesc(desc = "门店")
	enum SHOPLogReason implements ILogReason {

		@ReasonDesc("创建门店")
		SHOP_NEW(1, "门店Id={0},门店名称={1},门店地址={2},创建结果:{3}"), @ReasonDesc("门店审核")
		SHOP_CHECK(2, "门店Id={0},门店名称={1},门店地址={2},审核用户Id={3},审核结果{4}"), @ReasonDesc("删除门店")
		SHOP_DELETE(3, "短息模版ID:{0},短信模版内容{1},删除结果:{2}");

		public final int reason;
		public final String reasonText;

		SHOPLogReason(int reason, String reasonText) {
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

	@LogDesc(desc = "订单日志")
	enum OrderLogReason implements ILogReason {

		@ReasonDesc("服务订单短信评价提醒")
		commentTip4ServicOrder(1, "用户电话:{0},短信内容:{1},订单ID:{2}"), @ReasonDesc("预约时间提醒")
		serviceTimeTip4ServicOrder(2, "订单ID:{0},短信内容:{1}"), @ReasonDesc("电商订单退款")
		refundMoney4EOrder(3, "订单ID:{0},退款金额:{1}"), @ReasonDesc("合同到期时间提醒")
		serviceTimeTip4Contract(4, "合同\u00e5ID:{0},短信内容:{1}");

		public final int reason;
		public final String reasonText;

		OrderLogReason(int reason, String reasonText) {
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

	/**
	 * Adds getReasonEnum, which returns a value of type E; the bound E extends Enum<E> admits only
	 * enum types as E.
	 */
	public interface IItemLogReason<E extends Enum<E>> extends ILogReason {
		E getReasonEnum();
	}

}
