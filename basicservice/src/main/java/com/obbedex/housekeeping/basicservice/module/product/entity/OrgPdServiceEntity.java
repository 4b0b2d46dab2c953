/*
 * JPA entity for t_org_pdservice, extending the shared goods columns of GoodsInfoEntity with a job
 * requirement, commission ratios and an effective-day count. IOrgPdServiceDao.findByName returns
 * rows of this type. The mapping is read from the annotated getters, so a getter and its setter
 * must keep matching names.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 
 * 机构服务实体
 */
@Entity
@Table(name = "t_org_pdservice")
public class OrgPdServiceEntity extends GoodsInfoEntity {

	private String jobName;
	private Integer jobMinLevel;
	/**
	 * Of the three commission values, only commission_ratio is declared non-null. The min and max
	 * ratios may stay null, and this class does not check that commissionRatio lies between them.
	 */
	private Integer commissionRatio;
	private Integer commissionMinRatio;
	private Integer commissionMaxRatio;
	
	private Integer effectiveDay;

	@Column(name = "commission_ratio", nullable = false)
	public Integer getCommissionRatio() {
		return commissionRatio;
	}

	public void setCommissionRatio(Integer commissionRatio) {
		this.commissionRatio = commissionRatio;
	}

	@Column(name = "commission_min_ratio")
	public Integer getCommissionMinRatio() {
		return commissionMinRatio;
	}

	public void setCommissionMinRatio(Integer commissionMinRatio) {
		this.commissionMinRatio = commissionMinRatio;
	}

	@Column(name = "commission_max_ratio")
	public Integer getCommissionMaxRatio() {
		return commissionMaxRatio;
	}

	public void setCommissionMaxRatio(Integer commissionMaxRatio) {
		this.commissionMaxRatio = commissionMaxRatio;
	}
	
	
	/**
	 * The column length is 32, so a longer job name may be rejected or cut off by the database.
	 */
	@Column(name = "job_name", length = 32)
	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	@Column(name = "job_min_level")
	public Integer getJobMinLevel() {
		return jobMinLevel;
	}

	public void setJobMinLevel(Integer jobMinLevel) {
		this.jobMinLevel = jobMinLevel;
	}

	/**
	 * The column allows null, so code reading this value must handle an entity without an
	 * effective-day count.
	 */
	@Column(name = "effective_day")
	public Integer getEffectiveDay() {
		return effectiveDay;
	}

	public void setEffectiveDay(Integer effectiveDay) {
		this.effectiveDay = effectiveDay;
	}
	
}
