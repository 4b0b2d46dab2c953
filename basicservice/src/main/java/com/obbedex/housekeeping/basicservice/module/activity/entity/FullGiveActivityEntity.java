/*
 * JPA entity for t_activity_fullgive that adds a title and a money threshold to the inherited
 * activity columns.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Gives reward goods when an order reaches minMoney (cents).
 */
@Entity
@Table(name = "t_activity_fullgive")
public class FullGiveActivityEntity extends ActivityInfoEntity {

	private String title;
	/**
	 * minMoney is a Long in cents, so 9900 means 99.00, and null means no threshold was set.
	 */
	private Long minMoney;

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "min_money")
	public Long getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(Long minMoney) {
		this.minMoney = minMoney;
	}
}
