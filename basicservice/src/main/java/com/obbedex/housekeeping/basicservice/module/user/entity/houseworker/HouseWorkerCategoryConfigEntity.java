/*
 * Maps t_houseworker_category_config, one row per corp and category holding an integer increase
 * rate. Nothing here makes the corp and category pair unique, so duplicates depend on the table
 * itself.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.houseworker;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * House worker category config of a corp
 */
@Entity
@Table(name = "t_houseworker_category_config")
public class HouseWorkerCategoryConfigEntity extends AutoIdEntity {

	private Long corpId;
	private String category;
	/**
	 * Integer with no scale fixed here, so the writer and every reader must agree on how it is
	 * applied.
	 */
	private Integer increaseRate;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "category")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Column(name = "increase_rate")
	public Integer getIncreaseRate() {
		return increaseRate;
	}

	public void setIncreaseRate(Integer increaseRate) {
		this.increaseRate = increaseRate;
	}
}
