/*
 * Maps t_points_goods_link: for one org, a goods item offered for points, with the points price,
 * perunit and specs text, a description, a limit count, a sale count, an integer nstatus and a
 * sort number. Unlike the group link rows it stores no goods name or image, only goodsId and
 * goodsType.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.points.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A goods item an org offers for points.
 */
@Entity
@Table(name = "t_points_goods_link")
public class PointsGoodsLinkEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private Long goodsId;
	private Integer goodsType;
	private String perunit;
	private String specs;
	/**
	 * Points per item as an Integer; no range is checked here, so zero or negative values are
	 * stored as given.
	 */
	private Integer points;
	private String desc1;
	/**
	 * limitCount and saleCount are independent columns: nothing in this class compares them or
	 * increments saleCount.
	 */
	private Integer limitCount;
	private Integer saleCount;
	/**
	 * nstatus is a bare Integer; the values it takes are not defined here.
	 */
	private Integer nstatus;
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

	@Column(name = "perunit")
	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	@Column(name = "specs")
	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Column(name = "points")
	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "limit_count")
	public Integer getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}

	@Column(name = "sale_count")
	public Integer getSaleCount() {
		return saleCount;
	}

	public void setSaleCount(Integer saleCount) {
		this.saleCount = saleCount;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
