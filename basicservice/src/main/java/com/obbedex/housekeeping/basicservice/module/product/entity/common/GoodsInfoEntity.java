/*
 * As a mapped superclass this class has no table of its own. Its column mappings are added to each
 * concrete subclass's table, such as OrgProductEntity's, so a change here alters every such table
 * together. It is abstract, so it is not instantiated, and JPA cannot query it on its own. It
 * holds the org scope, display text, image JSON, a start/end window, the sales and inventory
 * counts and a sort key.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity.common;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Fields shared by every sellable goods kind (product, service, gift bag, coupon); each subclass names its own table.
 */
@MappedSuperclass
public abstract class GoodsInfoEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private String name;
	/**
	 * Category is free text, not an id, so the mapping creates no link to ProductCategoryEntity.
	 */
	private String category;
	private Integer nstatus;
	private String desc1;
	private String headImg;
	/**
	 * Image lists are stored as raw JSON strings. Nothing here parses or validates them, so a
	 * malformed value is saved as it is given.
	 */
	private String headImgJson;
	private String descImgJson;
	/**
	 * Start and end times are Long values with no unit fixed here. Nothing in this class checks
	 * that the start comes before the end.
	 */
	private Long startTime;
	private Long endTime;
	private Long salesCount;
	/**
	 * viewsalesCount is a separate column from salesCount, and this class keeps no relation
	 * between the two values.
	 */
	private Long viewsalesCount;
	private Long inventoryCount;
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

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "category")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "head_img")
	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	@Column(name = "head_img_json")
	public String getHeadImgJson() {
		return headImgJson;
	}

	public void setHeadImgJson(String headImgJson) {
		this.headImgJson = headImgJson;
	}

	@Column(name = "desc_img_json")
	public String getDescImgJson() {
		return descImgJson;
	}

	public void setDescImgJson(String descImgJson) {
		this.descImgJson = descImgJson;
	}

	@Column(name = "start_time")
	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	@Column(name = "end_time")
	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	@Column(name = "sales_count")
	public Long getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(Long salesCount) {
		this.salesCount = salesCount;
	}

	@Column(name = "viewsales_count")
	public Long getViewsalesCount() {
		return viewsalesCount;
	}

	public void setViewsalesCount(Long viewsalesCount) {
		this.viewsalesCount = viewsalesCount;
	}

	/**
	 * The property is named inventoryCount but maps to the column named inventory. JPQL queries
	 * must use inventoryCount while native SQL must use inventory.
	 */
	@Column(name = "inventory")
	public Long getInventoryCount() {
		return inventoryCount;
	}

	public void setInventoryCount(Long inventoryCount) {
		this.inventoryCount = inventoryCount;
	}

	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
