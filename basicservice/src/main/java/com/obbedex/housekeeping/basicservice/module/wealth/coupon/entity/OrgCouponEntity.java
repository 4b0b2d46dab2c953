/*
 * Maps t_org_coupon on top of GoodsInfoEntity, so a coupon row also carries the columns that class
 * maps; the tests set the org id, org type, name, start time and end time of a coupon through
 * those inherited setters. This class adds money, minimum payment, discount type, effective-time
 * type, limit count, needCode, bgurl, textColor, ruleDesc, a data-from type with a third-party
 * name, and a create time. IOrgCouponService.add in the tests saves it and returns the entity
 * whose id giveUserCoupon then takes.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Coupon of an org, sold or given as goods
 */
@Entity
@Table(name = "t_org_coupon")
public class OrgCouponEntity extends GoodsInfoEntity {

	/**
	 * code is one column on the coupon itself; CouponCodeLinkEntity holds further codes as
	 * separate rows that point back to a coupon by id.
	 */
	private String code;
	/**
	 * money is a Long while minPayment is an Integer, so minPayment can't exceed Integer.MAX_VALUE
	 * even when money does.
	 */
	private Long money;
	private Integer minPayment;
	private Integer discountType;
	private Integer effectiveTimeType;
	private Integer limitCount;
	private Integer needCode;
	private String bgurl;
	private String textColor;
	private String ruleDesc;
	private Integer dataFromType;
	private String thirdpartyName;
	private Long createTime;

	@Column(name = "code")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "money")
	public Long getMoney() {
		return money;
	}

	public void setMoney(Long money) {
		this.money = money;
	}

	@Column(name = "min_payment")
	public Integer getMinPayment() {
		return minPayment;
	}

	public void setMinPayment(Integer minPayment) {
		this.minPayment = minPayment;
	}

	@Column(name = "discount_type")
	public Integer getDiscountType() {
		return discountType;
	}

	public void setDiscountType(Integer discountType) {
		this.discountType = discountType;
	}

	@Column(name = "effective_time_type")
	public Integer getEffectiveTimeType() {
		return effectiveTimeType;
	}

	public void setEffectiveTimeType(Integer effectiveTimeType) {
		this.effectiveTimeType = effectiveTimeType;
	}

	@Column(name = "limit_count")
	public Integer getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}

	@Column(name = "need_code")
	public Integer getNeedCode() {
		return needCode;
	}

	public void setNeedCode(Integer needCode) {
		this.needCode = needCode;
	}

	@Column(name = "bgurl")
	public String getBgurl() {
		return bgurl;
	}

	public void setBgurl(String bgurl) {
		this.bgurl = bgurl;
	}

	@Column(name = "text_color")
	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	@Column(name = "rule_desc")
	public String getRuleDesc() {
		return ruleDesc;
	}

	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}

	@Column(name = "data_from_type")
	public Integer getDataFromType() {
		return dataFromType;
	}

	public void setDataFromType(Integer dataFromType) {
		this.dataFromType = dataFromType;
	}

	@Column(name = "thirdparty_name")
	public String getThirdpartyName() {
		return thirdpartyName;
	}

	public void setThirdpartyName(String thirdpartyName) {
		this.thirdpartyName = thirdpartyName;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
