/*
 * JPA entity for t_org_pd_giftbag, adding a payment amount, an effective-day count and a rule
 * description to the goods columns of GiftbagProductInfoEntity's parent. IGiftbagProductInfoDao
 * reads rows of this type.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity.giftbag;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 
 * 礼包描述
 */
@Entity
@Table(name = "t_org_pd_giftbag")
public class GiftbagProductInfoEntity extends GoodsInfoEntity {

	private Long payment;
	private Integer effectiveDay;
	private String ruleDesc;

	/**
	 * None of the three columns declares nullable = false, so any of them can be null when loaded.
	 */
	@Column(name = "payment")
	public Long getPayment() {
		return payment;
	}

	public void setPayment(Long payment) {
		this.payment = payment;
	}
	
	@Column(name = "effective_day")
	public Integer getEffectiveDay() {
		return effectiveDay;
	}

	public void setEffectiveDay(Integer effectiveDay) {
		this.effectiveDay = effectiveDay;
	}

	/**
	 * The column is limited to 127 characters.
	 */
	@Column(name = "rule_desc", length = 127)
	public String getRuleDesc() {
		return ruleDesc;
	}

	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}

}
