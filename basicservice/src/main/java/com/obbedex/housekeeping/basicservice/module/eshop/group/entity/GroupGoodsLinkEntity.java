/*
 * Maps t_org_group_goods_link, one row per goods item placed in a group, keyed by groupId with
 * goodsId and goodsType. The group name and the goods name and image are stored in this row beside
 * the ids, and nothing in this class refreshes them when the group or goods row changes.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A goods item placed in a group.
 */
@Entity
@Table(name = "t_org_group_goods_link")
public class GroupGoodsLinkEntity extends AutoIdEntity {

	private Long groupId;
	private String groupName;
	/**
	 * Read together with goodsType; the mapping declares no unique constraint on group and goods,
	 * so a second link of the same item is not rejected here.
	 */
	private Long goodsId;
	private Integer goodsType;
	private String goodsName;
	private String goodsImg;
	private Integer sort;

	@Column(name = "group_id")
	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	@Column(name = "group_name")
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	@Column(name = "goods_name")
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	@Column(name = "goods_img")
	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
