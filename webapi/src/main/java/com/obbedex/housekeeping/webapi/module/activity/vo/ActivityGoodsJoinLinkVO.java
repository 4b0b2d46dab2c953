/*
 * Copies an activity's goods link record into a plain object, with a getter and a setter for each
 * field.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;

public class ActivityGoodsJoinLinkVO {
	private Long id;
	private Long activeId;
	private Integer activityType;
	private Long goodsId;
	private Integer goodsType;
	private Integer goodsCount;
	/**
	 * The entity constructor does not fill this field, so it stays null unless setGoodsName is
	 * called.
	 */
	private String goodsName;

	/**
	 * Leaves every field null; a caller fills it through the setters.
	 */
	public ActivityGoodsJoinLinkVO() {
	}

	/**
	 * Copies six of the seven fields one to one; a null entity throws NullPointerException on the
	 * first getter call.
	 */
	public ActivityGoodsJoinLinkVO(ActivityGoodsJoinLinkEntity entity) {
		this.id = entity.getId();
		this.activeId = entity.getActiveId();
		this.activityType = entity.getActivityType();
		this.goodsId = entity.getGoodsId();
		this.goodsType = entity.getGoodsType();
		this.goodsCount = entity.getGoodsCount();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getActiveId() {
		return activeId;
	}

	public void setActiveId(Long activeId) {
		this.activeId = activeId;
	}

	public Integer getActivityType() {
		return activityType;
	}

	public void setActivityType(Integer activityType) {
		this.activityType = activityType;
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	public Integer getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(Integer goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getGoodsName() {
		return goodsName;
	}

	/**
	 * Like every setter here, this stores the value as given, null included.
	 */
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
}
