/*
 * Maps one brand row owned by an org, which is identified by org id plus org type. The row holds a
 * display name, a head image reference, a description, a sort key and a numeric status, each
 * mapped through its getter.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Product brand of an org.
 */
@Entity
@Table(name = "t_product_brand")
public class BrandEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private String name;
	private String headImg;
	private String desc1;
	/**
	 * The sort key is boxed, so a NULL column reads back as null, and unboxing it for a comparison
	 * throws NullPointerException.
	 */
	private Integer sort;
	/**
	 * The status code is stored as a plain integer, and this entity does not define its values.
	 */
	private Integer nstatus;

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

	@Column(name = "head_img")
	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}
}
