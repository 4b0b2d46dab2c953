/*
 * JPA entity for t_activity_promotion that adds only a sort column, mapped through the @Column on
 * getSort, to the activity columns inherited from ActivityInfoEntity.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Promotion listed for an org.
 */
@Entity
@Table(name = "t_activity_promotion")
public class PromotionActivityEntity extends ActivityInfoEntity {

	private Integer sort;

	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
