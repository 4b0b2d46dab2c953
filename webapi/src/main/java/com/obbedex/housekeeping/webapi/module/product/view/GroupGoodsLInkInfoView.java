/*
 * View of a link placing one goods item in a group. It carries the group id and name, the goods
 * id, type, name and image, and a sort value. The names and image are copied from the link record
 * itself, so no separate group or goods lookup happens here.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;

public class GroupGoodsLInkInfoView {
	private Long id;
	private Long groupId;
	private String groupName;
	private Long goodsId;
	private Integer goodsType;
	private String goodsName;
	private String goodsImg;
	/**
	 * sort is copied as stored; nothing here orders entries by it.
	 */
	private Integer sort;

	public GroupGoodsLInkInfoView() {
	}

	/**
	 * Copies all eight fields unchanged. A null entity throws NullPointerException, and null
	 * values stay null.
	 */
	public GroupGoodsLInkInfoView(GroupGoodsLinkEntity entity) {
		this.id = entity.getId();
		this.groupId = entity.getGroupId();
		this.groupName = entity.getGroupName();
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

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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
}
