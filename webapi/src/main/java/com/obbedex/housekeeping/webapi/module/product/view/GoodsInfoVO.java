/*
 * Web view of a goods record from GoodsInfoEntity, with fields for the owner organization, name,
 * category and status. It also holds the description, images, start and end times, sales,
 * displayed-sales and inventory counts, sort order, selfType and goodsType. The constructor fills
 * most fields from the entity; the rest, and any later change, go through setters. Fields are
 * protected so subclasses can use them directly.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

public class GoodsInfoVO {
	protected Long id;
	protected Long orgId;
	protected Integer orgType;
	protected String name;
	protected String category;
	protected Integer nstatus;
	protected String desc1;
	protected String headImg;
	/**
	 * headImgJson and descImgJson are held as raw strings; nothing here parses or checks the JSON.
	 */
	protected String headImgJson;
	protected String descImgJson;
	/**
	 * startTime and endTime are raw Long values with no ordering check between them.
	 */
	protected Long startTime;
	protected Long endTime;
	protected Long salesCount;
	/**
	 * salesCount and viewsalesCount are separate fields copied on their own, with no link kept
	 * between them here.
	 */
	protected Long viewsalesCount;
	protected Long inventoryCount;
	protected Integer sort;
	protected Integer selfType;
	protected Integer goodsType;

	/**
	 * Leaves every field null for callers that fill the view through setters.
	 */
	public GoodsInfoVO() {
	}

	/**
	 * Copies sixteen of the eighteen fields. selfType and goodsType are not read from the entity
	 * and stay null until setSelfType and setGoodsType are called. A null entity throws
	 * NullPointerException.
	 */
	public GoodsInfoVO(GoodsInfoEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.name = entity.getName();
		this.category = entity.getCategory();
		this.nstatus = entity.getNstatus();
		this.desc1 = entity.getDesc1();
		this.headImg = entity.getHeadImg();
		this.headImgJson = entity.getHeadImgJson();
		this.descImgJson = entity.getDescImgJson();
		this.startTime = entity.getStartTime();
		this.endTime = entity.getEndTime();
		this.salesCount = entity.getSalesCount();
		this.viewsalesCount = entity.getViewsalesCount();
		this.inventoryCount = entity.getInventoryCount();
		this.sort = entity.getSort();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getHeadImgJson() {
		return headImgJson;
	}

	public void setHeadImgJson(String headImgJson) {
		this.headImgJson = headImgJson;
	}

	public String getDescImgJson() {
		return descImgJson;
	}

	public void setDescImgJson(String descImgJson) {
		this.descImgJson = descImgJson;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Long getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(Long salesCount) {
		this.salesCount = salesCount;
	}

	public Long getViewsalesCount() {
		return viewsalesCount;
	}

	public void setViewsalesCount(Long viewsalesCount) {
		this.viewsalesCount = viewsalesCount;
	}

	public Long getInventoryCount() {
		return inventoryCount;
	}

	public void setInventoryCount(Long inventoryCount) {
		this.inventoryCount = inventoryCount;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Integer getSelfType() {
		return selfType;
	}

	public void setSelfType(Integer selfType) {
		this.selfType = selfType;
	}

	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}
}
