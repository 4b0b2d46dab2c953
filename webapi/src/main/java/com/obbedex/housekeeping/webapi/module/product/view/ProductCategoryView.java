/*
 * Web view of a product category (id, owning organization, goods type and name), filled from
 * ProductCategoryEntity or through setters.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;

public class ProductCategoryView {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private Integer goodsType;
	private String name;

	/**
	 * Leaves all five fields null until setters fill them.
	 */
	public ProductCategoryView() {
	}

	/**
	 * Copies all five entity fields unchanged; null values stay null, and a null entity throws
	 * NullPointerException. Later setters change only this view.
	 */
	public ProductCategoryView(ProductCategoryEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.goodsType = entity.getGoodsType();
		this.name = entity.getName();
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

	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
