package com.obbedex.housekeeping.webbase.module.platform.job.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;

/**
 * A corp's job type and level as posted by the admin web; the corp comes from BaseVO.
 */
public class MyJobInfoVO extends BaseVO {
	private String jobType;
	private Integer level;
	private String name;
	private Integer maxFloatingRate4ServiceOrder;

	/**
	 * Builds a new row from BaseVO's org plus jobType and level. Name and rate go through update,
	 * so any that were not posted stay null.
	 */
	public MyJobInfoEntity toEntity() {
		MyJobInfoEntity entity = new MyJobInfoEntity();
		entity.setOrgId(this.orgId);
		entity.setOrgType(this.orgType);
		entity.setJobType(this.jobType);
		entity.setLevel(this.level);
		// Reusing update means creating and editing copy the same fields.
		update(entity);
		return entity;
	}

	/** copies the posted name and floating rate; null values keep the stored ones */
	public void update(MyJobInfoEntity entity) {
		if (this.name != null)
			entity.setName(this.name);
		if (this.maxFloatingRate4ServiceOrder != null)
			entity.setMaxFloatingRate4ServiceOrder(this.maxFloatingRate4ServiceOrder);
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getMaxFloatingRate4ServiceOrder() {
		return maxFloatingRate4ServiceOrder;
	}

	public void setMaxFloatingRate4ServiceOrder(Integer maxFloatingRate4ServiceOrder) {
		this.maxFloatingRate4ServiceOrder = maxFloatingRate4ServiceOrder;
	}
}
