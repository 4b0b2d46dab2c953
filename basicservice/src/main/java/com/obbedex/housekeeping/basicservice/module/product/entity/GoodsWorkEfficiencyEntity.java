/*
 * Persistent row of t_goods_work_efficiency, tying a goods id and type under a price policy to a
 * min/max goods value pair and an efficiency value. The id comes from AutoIdEntity. Because
 * @Column sits on the getters, JPA maps this class through property access, so renaming a getter
 * changes the mapping.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 
 * 商品功时换成绩描述
 */
@Entity
@Table(name = "t_goods_work_efficiency")
public class GoodsWorkEfficiencyEntity extends AutoIdEntity {

	/**
	 * Every column below is declared nullable = false, so each field must be set before the entity
	 * is saved.
	 */
	private Long goodsId;
	private Integer goodsType;
	private Integer pricePolicy;
	/**
	 * Nothing in this class checks that minGoodsValue is at most maxGoodsValue; callers must keep
	 * that order themselves.
	 */
	private Integer minGoodsValue;
	private Integer maxGoodsValue;
	private Integer efficiencyValue;

	@Column(name = "goods_id", nullable = false)
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_type", nullable = false)
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}
	
	@Column(name = "price_policy", nullable = false)
	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

	@Column(name = "min_goods_value", nullable = false)
	public Integer getMinGoodsValue() {
		return minGoodsValue;
	}

	public void setMinGoodsValue(Integer minGoodsValue) {
		this.minGoodsValue = minGoodsValue;
	}

	@Column(name = "max_goods_value", nullable = false)
	public Integer getMaxGoodsValue() {
		return maxGoodsValue;
	}

	public void setMaxGoodsValue(Integer maxGoodsValue) {
		this.maxGoodsValue = maxGoodsValue;
	}

	@Column(name = "efficiency_value", nullable = false)
	public Integer getEfficiencyValue() {
		return efficiencyValue;
	}

	public void setEfficiencyValue(Integer efficiencyValue) {
		this.efficiencyValue = efficiencyValue;
	}

}
