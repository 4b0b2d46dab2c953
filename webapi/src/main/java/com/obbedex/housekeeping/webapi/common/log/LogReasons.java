/*
 * Holds the web API's catalog of log reasons as fifteen enums nested in one interface, each
 * grouping the loggable operations of one business area such as service orders, finance, staff,
 * customers, coupons, gift bags and contracts. Every constant pairs an integer reason code with a
 * text template whose numbered placeholders {0}, {1} and so on mark, by position, the details a
 * caller supplies. The ILogReason getters expose both values. @LogDesc labels a whole enum and
 * @ReasonDesc labels a single constant with a short Chinese description. Codes restart at 1 in
 * every enum, so a code names an operation only together with its enum type.
 */
package com.obbedex.housekeeping.webapi.common.log;

import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;

/**
 * Enums declared inside an interface are implicitly public and static, so callers reach them as,
 * for example, LogReasons.ServiceOrderLog.dispatch. Extending LogCommonReasons also makes that
 * interface's members reachable through LogReasons.
 */
public interface LogReasons extends LogCommonReasons  {

	/**
	 * 操作服务订单的日志
	 */
	@LogDesc(desc = "服务订单的日志")
	public enum ServiceOrderLog implements ILogReason {
		/**
		 * In every template the index inside braces picks the argument by position, so here the
		 * order number must come first and the original worker second.
		 */
		@ReasonDesc("取消派单")cancelDispatch(1,"订单号:{0},原家政工:{1}"),
		@ReasonDesc("派单")dispatch(2,"订单号:{0},约时间:{1},原来预约时间{2}"),
		@ReasonDesc("改派")changeDispatch(3,"订单号:{0},原预约时间:{1} 现预约时间:{2}"),
		@ReasonDesc("取消预约时间")cancelBookTime(4,"订单号:{0},原预约时间:{1}"),
		@ReasonDesc("上工操作")startWork(5,"订单号:{0},家政工:{1} {2}"),
		@ReasonDesc("下工操作")finishWork(6,"订单号:{0},家政工: {1} {2}"),
		@ReasonDesc("修改订单地址")modifyAddress(7,"订单号:{0},原地址:{1} 新地址:{2}"),
		@ReasonDesc("强制完成")forceFinish(8,"订单号:{0},原状态:{1}"),
		@ReasonDesc("修改订单所属组织")modifyOrg(9,"订单号:{0},原组织:{1},新组织:{2}"),
		/**
		 * Takes five values, {0} through {4}: the order number, then the old booking time and old
		 * remark, then the new booking time and new remark; swapping the old and new pairs would
		 * record the change backwards.
		 */
		@ReasonDesc("修改")modify(10,"订单号:{0},原预约时间:{1},原备注:{2},新预约时间:{3},新备注:{4}"),
		@ReasonDesc("删除")del(11,"订单号:{0},信息:{1}"),
		
		/**
		 * The fourth argument, {3}, records whether the new booking time was confirmed.
		 */
		@ReasonDesc("修改预约时间")modifyBookTime(12,"订单号:{0},原预约时间:{1}新预约时间:{2},是否确定:{3}"),
		@ReasonDesc("修改有效期时间")modifyExpirationTime(13,"订单号:{0},原有效期时间:{1} 新有效期时间:{2}"),
		@ReasonDesc("批量确认预约时间")sureBookTime(14,"订单号:{0},结果:{1}"),
		/**
		 * The lone semicolon ends the constant list; the comma before it is legal Java and lets a
		 * new constant be appended without touching the previous line.
		 */
		;

		/**
		 * Codes in this enum run 1 to 14 with no gaps or repeats; a new constant should take the
		 * next free number so it stays distinguishable inside this enum.
		 */
		public final int reason;
		public final String reasonText;

		/**
		 * Enum constructors are implicitly private, so the only instances are the constants listed
		 * above.
		 */
		ServiceOrderLog(int reason, String reasonText) {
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
	 * 操作服务订单财务的日志
	 */
	@LogDesc(desc = "财务操作服务订单日志")
	public enum ServiceOrderFinanceLog implements ILogReason {
		/**
		 * Takes five values in order: operator name, operator phone, order number, amount actually
		 * received, and the outcome.
		 */
		@ReasonDesc("完工收款")financeAudit(1,"操作人员姓名:{0},电话:{1},订单号:{2},实收:{3},结果:{4}"),
		@ReasonDesc("财务核销")verification(2,"操作人员姓名:{0},电话:{1},订单号:{2},结果:{3}"),
		/**
		 * The batch entries and audit take only the order number and a result, without the
		 * operator name and phone that the single-order entries above record.
		 */
		@ReasonDesc("批量财务核销")batchVerification(3,"订单号:{0},结果:{1}"),
		@ReasonDesc("批量验单")batchAudit(4,"订单号:{0},结果:{1}"),
		@ReasonDesc("验单")audit(5,"订单号:{0},结果:{1}"),
		@ReasonDesc("重设验单")resetAudit(6,"订单号:{0}"),
		;

		public final int reason;
		public final String reasonText;

		ServiceOrderFinanceLog(int reason, String reasonText) {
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
	 * 管理人员的日志
	 */
	@LogDesc(desc = "管理人员日志")
	public enum platformUesrLog implements ILogReason {
		/**
		 * Codes 1 to 3 here are the same numbers used by ServiceOrderLog and other enums, which is
		 * why the enum type must be stored or checked alongside the code.
		 */
		@ReasonDesc("添加管理人员")add(1,"管理人员号码:{0}"),
		@ReasonDesc("修改管理人员")modify(2,"家政工号码:{0} ID:{1}"),
		@ReasonDesc("删除管理人员")del(3,"被删除的管理人员号码:{0} ID:{1}"),
		;

		public final int reason;
		public final String reasonText;

		platformUesrLog(int reason, String reasonText) {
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
	 * 微信客户的日志
	 */
	@LogDesc(desc = "微信客户日志")
	public enum orgWechatUserLog implements ILogReason {
		@ReasonDesc("修改用户地址")modifyAddress(1,"用户ID:{0},用户名称:{1} 修改用户地址:{2}"),
		/**
		 * {0} and {1} identify the receiving user; {2} is the number of points given.
		 */
		@ReasonDesc("赠送积分")givePoints(2,"赠送的用户ID:{0},赠送的用户名称:{1} 赠送的积分:{2}"),
		/**
		 * Takes four values: user ID, user name, old phone, new phone.
		 */
		@ReasonDesc("修改绑定电话")modifyMemberTel(3,"用户ID:{0},用户名称:{1},原电话:{2}, 新电话:{3}"),
		;

		public final int reason;
		public final String reasonText;

		orgWechatUserLog(int reason, String reasonText) {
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
	 * 门店的日志
	 */
	@LogDesc(desc = "门店日志")
	public enum shopLog implements ILogReason {
		/**
		 * The only constant in this enum, so code 1 is its one valid reason.
		 */
		@ReasonDesc("添加门店")add(1,"门店名称:{0}"),
		;

		public final int reason;
		public final String reasonText;

		shopLog(int reason, String reasonText) {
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
	 * 优惠卷的日志
	 */
	@LogDesc(desc = "优惠券日志")
	public enum couponLog implements ILogReason {
		/**
		 * Takes the giver, the coupon and the quantity, in that order.
		 */
		@ReasonDesc("赠送优惠券")give(1,"赠送人:{0},优惠券:{1},数量:{2}"),
		@ReasonDesc("创建优惠券")create(2,"创建优惠券:{0}"),
		@ReasonDesc("修改优惠券")modify(3,"修改优惠券:{0}"),
		@ReasonDesc("删除优惠券")delete(4,"删除优惠券:{0}"),
		;

		public final int reason;
		public final String reasonText;

		couponLog(int reason, String reasonText) {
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
	 *钱包的日志
	 */
	@LogDesc(desc = "钱包日志")
	public enum WalletLog implements ILogReason {
		/**
		 * Records the giver and the amount given.
		 */
		@ReasonDesc("赠送金额")give(1,"赠送人:{0},金额:{1}"),
		;

		public final int reason;
		public final String reasonText;

		WalletLog(int reason, String reasonText) {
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
	 *套餐/礼包的日志
	 */
	@LogDesc(desc = "套餐/礼包日志")
	public enum giftbagLog implements ILogReason {
		@ReasonDesc("赠送套餐")give(1,"赠送人:{0},套餐:{1},数量:{2}"),
		@ReasonDesc("创建套餐")create(2,"创建套餐:{0}"),
		@ReasonDesc("修改套餐")modify(3,"修改套餐:{0}"),
		@ReasonDesc("删除套餐")delete(4,"删除套餐:{0}"),
		@ReasonDesc("添加套餐产品")addPd(5,"添加套餐产品:{0}"),
		@ReasonDesc("修改套餐产品")modifyPd(6,"修改套餐产品:{0}"),
		/**
		 * Unlike the other gift bag entries, which take one value, this one takes three: the gift
		 * bag, the product ID and the product type.
		 */
		@ReasonDesc("删除套餐产品")deletePd(7,"删除套餐产品:套餐:{0} 产品ID:{1} 产品类型:{2}"),
		;

		public final int reason;
		public final String reasonText;

		giftbagLog(int reason, String reasonText) {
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
	 *订单评论日志
	 */
	@LogDesc(desc = "订单评论")
	public enum orderCommentLog implements ILogReason {
		/**
		 * Takes four values: the order type, order ID, and the rating before and after the reset.
		 */
		@ReasonDesc("重置订单评价")reset(1,"订单类型:{0} 订单ID:{1} 重置前评价:{2},重置后评价:{3}"),
		;

		public final int reason;
		public final String reasonText;

		orderCommentLog(int reason, String reasonText) {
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
	 *用户地址
	 */
	@LogDesc(desc = "用户地址")
	public enum userAddressLog implements ILogReason {
		/**
		 * Both entries take five values in the same layout: user, address ID, address details,
		 * then the old and new value of the field that changed.
		 */
		@ReasonDesc("修改关联组织")modifyLinkOrg(1, "用户:{0} 地址ID{1}: 地址信息:{2} 原组织:{3} 新组织:{4}"),
		modifyTel(2, "用户:{0} 地址ID{1}: 地址信息:{2} 原电话:{3} 新电话:{4}")

		;

		public final int reason;
		public final String reasonText;

		userAddressLog(int reason, String reasonText) {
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
	 *产品
	 */
	@LogDesc(desc = "产品")
	public enum productLog implements ILogReason {
		@ReasonDesc("删除产品")deleteProduct(1, "产品名称:{0},产品ID:{1}"),

		;

		public final int reason;
		public final String reasonText;

		productLog(int reason, String reasonText) {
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
	 *销售员日志
	 */
	@LogDesc(desc = "销售员日志")
	public enum salesmanLog implements ILogReason {
		@ReasonDesc("添加销售员")addSalesUser(1,"添加销售员:{0},销售员ID:{1}"),
		/**
		 * {2} carries a description of what was edited, passed as one value.
		 */
		@ReasonDesc("编辑销售员")eidtSalesUser(2,"编辑销售员ID:{0},名称:{1},编辑内容:{2}"),
		@ReasonDesc("删除销售员")delSalesUser(3,"删除销售员ID:{0},用户类型:{1},用户名称:{2},用户电话:{3}"),
		/**
		 * Takes the salesman's name and phone, then the state before and after the switch.
		 */
		@ReasonDesc("激活禁用操作")changeState(4,"销售员激活禁用操作 名称:{0},电话:{1},原来状态:{2},现在状态:{3}"),

		;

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
	
	/**
	 *客户日志
	 */
	@LogDesc(desc = "电话客户日志")
	public enum orgTelUserLog implements ILogReason {
		@ReasonDesc("添加用户")add(1,"用户号码:{0},用户姓名:{1}"),
		@ReasonDesc("修改用户")modify(2,"用户号码:{0}"),
		@ReasonDesc("删除用户")del(3,"用户号码:{0}"),
		/**
		 * The customer list fills {0} as a single value, so a caller with many customers must join
		 * them into one argument before passing it.
		 */
		@ReasonDesc("迁移客户")movetoShop(4,"客户列表:{0},新门店:{1}"),
		/**
		 * {1} names the user the listed customers are merged into.
		 */
		@ReasonDesc("合并用户")mergeUsers(5,"客户列表:{0},目标用户:{1}"),
		@ReasonDesc("修改用户电话")modifyUserTel(6,"用户原电话:{0},新电话:{1}"),

		;

		public final int reason;
		public final String reasonText;

		orgTelUserLog(int reason, String reasonText) {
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
	 *家政工日志
	 */
	@LogDesc(desc = "家政工日志")
	public enum houseWorkerUserLog implements ILogReason {
		@ReasonDesc("添加家政工")add(1,"家政工号码:{0}"),
		@ReasonDesc("修改家政工")modify(2,"家政工号码:{0}"),
		@ReasonDesc("删除家政工")del(3,"家政工号码:{0}"),
		/**
		 * Takes the old number first and the new number second.
		 */
		@ReasonDesc("修改家政工电话")modifyMobile(4,"原家政工号码:{0},新号码{1}"),
		@ReasonDesc("修改家政工组织")modifyOrg(5,"原家政工组织:{0},新组织:{1}"),
		@ReasonDesc("修改家政工家庭地址")modifyHomeAddress(6,"原地址:{0},新地址:{1}"),
		/**
		 * The percent sign is literal text after the placeholder, so the caller passes the bare
		 * number; a ratio of 30 yields "30%".
		 */
		@ReasonDesc("添加家政工分类配置")addConfig(7,"分类:{0},分配比例:{1}%"),
		/**
		 * Takes three values: the category, the old ratio and the new ratio, each shown with a
		 * trailing percent sign.
		 */
		@ReasonDesc("修改家政工分类配置")modifyConfig(8,"分类:{0},原分配比例:{1}%,新分配比例:{2}%"),

		;

		public final int reason;
		public final String reasonText;

		houseWorkerUserLog(int reason, String reasonText) {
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
	 *合同日志
	 */
	@LogDesc(desc = "合同日志")
	public enum contractLog implements ILogReason {
		@ReasonDesc("添加合同")add(1,"合同号:{0}"),
		/**
		 * {1} is the state the contract was changed to; the previous state is not part of this
		 * template.
		 */
		@ReasonDesc("修改合同状态")modifyState(2,"合同号:{0},修改的状态:{1}"),
		@ReasonDesc("删除合同")del(3,"合同号:{0}"),
		/**
		 * Takes the contract number and the additional amount collected.
		 */
		@ReasonDesc("合同-补收收款")additionalMoney(4,"合同号:{0} 补收金额{1}"),
		/**
		 * Takes three values: contract number, old organization and new organization.
		 */
		@ReasonDesc("合同-修改关联组织")modifyOrg(5,"合同号:{0} 原组织{1},新组织:{2}"),
		/**
		 * Same layout as modifyOrg: contract number, old address, new address.
		 */
		@ReasonDesc("合同-修改地址")modifyAddress(6,"合同号:{0} 原地址{1},新地址:{2}"),
		;

		public final int reason;
		public final String reasonText;

		contractLog(int reason, String reasonText) {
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
