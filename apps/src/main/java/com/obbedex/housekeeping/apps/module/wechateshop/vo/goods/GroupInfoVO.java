/*
 * Flat copy of a GroupInfoEntity for the shop, built empty for binding or through the entity
 * constructor. No field is converted.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;

/**
 * View of a goods group of the shop.
 */
public class GroupInfoVO {
	private Long id;
	private String name;
	private String desc1;
	private String iconURL;
	private String showStyle;
	/**
	 * Copied from the entity as is; nothing here orders groups by it.
	 */
	private Integer sort;

	public GroupInfoVO() {
	}

	/**
	 * Copies all six fields unchanged; a null entity throws NullPointerException.
	 */
	public GroupInfoVO(GroupInfoEntity entity) {
		this.id = entity.getId();
		this.name = entity.getName();
		this.desc1 = entity.getDesc1();
		this.iconURL = entity.getIconURL();
		this.showStyle = entity.getShowStyle();
		this.sort = entity.getSort();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(String showStyle) {
		this.showStyle = showStyle;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
