/*
 * JPA entity for t_activity_goods_join_link, where each row links one goods item to one activity.
 * The pairing is held only as id and type columns, not as JPA relations, so loading a link never
 * loads the activity or the goods.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity.link;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A goods item taking part in an activity.
 */
@Entity
@Table(name = "t_activity_goods_join_link")
public class ActivityGoodsJoinLinkEntity extends AutoIdEntity {

	/**
	 * activeId alone does not say which activity table it refers to, because each activity kind is
	 * mapped to its own table; activityType is stored beside it for that. goodsId is read with
	 * goodsType in the same way.
	 */
	private Long activeId;
	private Integer activityType;
	private Long goodsId;
	private Integer goodsType;
	private Integer goodsCount;

	@Column(name = "active_id")
	public Long getActiveId() {
		return activeId;
	}

	public void setActiveId(Long activeId) {
		this.activeId = activeId;
	}

	@Column(name = "activity_type")
	public Integer getActivityType() {
		return activityType;
	}

	public void setActivityType(Integer activityType) {
		this.activityType = activityType;
	}

	@Column(name = "goods_id")
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "goods_count")
	public Integer getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(Integer goodsCount) {
		this.goodsCount = goodsCount;
	}
}
