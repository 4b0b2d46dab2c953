/*
 * Maps a t_my_job_info row that defines a job for the organisation named by orgId and orgType,
 * with a jobType string, an Integer level and a display name. The class has no logic beyond its
 * getter/setter pairs.
 */
package com.obbedex.housekeeping.basicservice.module.platform.job.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Job (post and level) of an org
 */
@Entity
@Table(name = "t_my_job_info")
public class MyJobInfoEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private String jobType;
	/**
	 * level is stored as given, and this class sets no range or order on it.
	 */
	private Integer level;
	private String name;
	/**
	 * maxFloatingRate4ServiceOrder is an Integer whose scale this class does not fix, and any
	 * value, including null, is accepted.
	 */
	private Integer maxFloatingRate4ServiceOrder;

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

	@Column(name = "job_type")
	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	@Column(name = "level")
	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The explicit column name differs from the property name, so renaming the property alone
	 * leaves the mapped column unchanged. Keep the two in step when changing either.
	 */
	@Column(name = "max_floating_rate4service_order")
	public Integer getMaxFloatingRate4ServiceOrder() {
		return maxFloatingRate4ServiceOrder;
	}

	public void setMaxFloatingRate4ServiceOrder(Integer maxFloatingRate4ServiceOrder) {
		this.maxFloatingRate4ServiceOrder = maxFloatingRate4ServiceOrder;
	}
}
