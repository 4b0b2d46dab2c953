/*
 * Maps t_org_hot_goods_link, which lists goods for an org directly by orgId and orgType rather
 * than through a group, with the same goods name, image and sort columns as GroupGoodsLinkEntity.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A goods item listed as hot for an org.
 */
@Entity
@Table(name = "t_org_hot_goods_link")
public class OrgHotGoodsLinkEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	/**
	 * Paired with goodsType to name the goods item; goodsName and goodsImg are stored in this row
	 * and not refreshed by this class.
	 */
	private Long goodsId;
	private Integer goodsType;
	private String goodsName;
	private String goodsImg;
	/**
	 * Ordering number for the org's list; as an Integer, a row saved without it stores NULL, and
	 * where that row sorts depends on the query.
	 */
	private Integer sort;

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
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
