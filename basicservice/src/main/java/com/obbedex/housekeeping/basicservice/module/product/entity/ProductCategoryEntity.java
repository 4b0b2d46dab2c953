/*
 * Maps one category row scoped by org id, org type and goods type, carrying only a name. Goods
 * entities store their category as a String column rather than as a foreign key to this row.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Goods category of an org, per goods type.
 */
@Entity
@Table(name = "t_product_category")
public class ProductCategoryEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private Integer goodsType;
	private String name;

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

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
