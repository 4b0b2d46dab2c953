/*
 * Maps one row of t_activity_reward_goods_link, which ties an activity, identified by id and type,
 * to a goods item given as a reward and the number given. It also holds optional copies of that
 * goods' price policy, unit, specs and value. The column annotations sit on the getters, not on
 * the fields. ActiveGiveGoodsLinkServiceImpl looks these rows up by activity id and type.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity.link;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_activity_reward_goods_link")
public class ActivityRewardGoodsLinkEntity extends AutoIdEntity{

	/**
	 * Id of the owning activity. Together with activityType it forms the pair that the give-goods
	 * service queries and caches by.
	 */
	private Long activeId;
	
	private Integer activityType;
	/**
	 * giveGoodsType and giveGoodsId together identify the goods being given. Both also feed the
	 * per-entity cache sub-key.
	 */
	private Integer giveGoodsType;
	private Long giveGoodsId;
	/**
	 * Number of units of the goods given. The column is required.
	 */
	private Integer giveCount;
	
	/**
	 * These four goods details map to nullable columns, unlike the five link columns above.
	 */
	private Integer goodsPricePolicy;
	private String goodsPerunit;
	private String goodsSpecs;
	private Integer goodsValue;
	
	private String giveGoodsName;

	@Column(name = "active_id", nullable = false)
	public Long getActiveId() {
		return activeId;
	}
	public void setActiveId(Long activeId) {
		this.activeId = activeId;
	}
		
	@Column(name = "activity_type", nullable = false)
	public Integer getActivityType() {
		return activityType;
	}
	public void setActivityType(Integer activityType) {
		this.activityType = activityType;
	}	
	
	@Column(name = "give_goods_type", nullable = false)
	public Integer getGiveGoodsType() {
		return giveGoodsType;
	}
	public void setGiveGoodsType(Integer giveGoodsType) {
		this.giveGoodsType = giveGoodsType;
	}		
	@Column(name = "give_goods_id", nullable = false)
	public Long getGiveGoodsId() {
		return giveGoodsId;
	}
	public void setGiveGoodsId(Long giveGoodsId) {
		this.giveGoodsId = giveGoodsId;
	}	

	@Column(name = "give_count", nullable = false)
	public Integer getGiveCount() {
		return giveCount;
	}
	public void setGiveCount(Integer giveCount) {
		this.giveCount = giveCount;
	}	
	
	
	@Column(name = "goods_price_policy")
	public Integer getGoodsPricePolicy() {
		return goodsPricePolicy;
	}
	public void setGoodsPricePolicy(Integer goodsPricePolicy) {
		this.goodsPricePolicy = goodsPricePolicy;
	}
	
	/**
	 * Both text columns are declared with a length of 32.
	 */
	@Column(name = "goods_perunit", length = 32)
	public String getGoodsPerunit() {
		return goodsPerunit;
	}
	public void setGoodsPerunit(String goodsPerunit) {
		this.goodsPerunit = goodsPerunit;
	}
	
	@Column(name = "goods_specs", length = 32)
	public String getGoodsSpecs() {
		return goodsSpecs;
	}
	public void setGoodsSpecs(String goodsSpecs) {
		this.goodsSpecs = goodsSpecs;
	}
	
	@Column(name = "goods_value")
	public Integer getGoodsValue() {
		return goodsValue;
	}
	public void setGoodsValue(Integer goodsValue) {
		this.goodsValue = goodsValue;
	}

	/**
	 * The only getter without a column annotation.
	 */
	public String getGiveGoodsName() {
		return giveGoodsName;
	}

	public void setGiveGoodsName(String giveGoodsName) {
		this.giveGoodsName = giveGoodsName;
	}
	
}
