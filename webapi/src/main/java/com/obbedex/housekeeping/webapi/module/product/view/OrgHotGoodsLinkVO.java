/*
 * View of one hot-goods link for an organization: goods id, type, name, image, sort order and a
 * category. It is filled from an OrgHotGoodsLinkEntity and is the element type of the list held by
 * OrgHotGoodsVO.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;

public class OrgHotGoodsLinkVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private Long goodsId;
	private Integer goodsType;
	private String goodsName;
	private String goodsImg;
	/**
	 * sort is copied as stored; nothing here orders entries by it.
	 */
	private Integer sort;
	/**
	 * category is not part of the entity copy; it stays null until setCategory is called.
	 */
	private String category;

	public OrgHotGoodsLinkVO() {
	}

	/**
	 * Copies eight of the nine fields unchanged and leaves category out. A null entity throws
	 * NullPointerException.
	 */
	public OrgHotGoodsLinkVO(OrgHotGoodsLinkEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.goodsId = entity.getGoodsId();
		this.goodsType = entity.getGoodsType();
		this.goodsName = entity.getGoodsName();
		this.goodsImg = entity.getGoodsImg();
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

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
