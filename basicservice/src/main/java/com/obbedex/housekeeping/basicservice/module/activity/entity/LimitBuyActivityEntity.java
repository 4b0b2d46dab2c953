/*
 * JPA entity for t_activity_limitbuy that adds a title and a per-user count to the inherited
 * activity columns.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Limits how many of the joined goods one user may buy.
 */
@Entity
@Table(name = "t_activity_limitbuy")
public class LimitBuyActivityEntity extends ActivityInfoEntity {

	private String title;
	/**
	 * limitCount is a nullable Integer, so a row can exist without a limit. Unboxing it, as in
	 * limitCount > 2, throws NullPointerException when it is unset.
	 */
	private Integer limitCount;

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "limit_count")
	public Integer getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}
}
