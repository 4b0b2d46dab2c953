/*
 * Maps t_org_group_info, one goods group of an org; GroupGoodsLinkEntity rows refer to it through
 * their groupId. Each row has display fields (name, desc1, icon URL, show style), a sort number,
 * an integer nstatus and create and update times.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Goods group (shop shelf) of an org.
 */
@Entity
@Table(name = "t_org_group_info")
public class GroupInfoEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private String name;
	private String desc1;
	/**
	 * The Java property is iconURL but the column is icon_url, so JPQL queries use iconURL while
	 * native SQL uses icon_url.
	 */
	private String iconURL;
	private String showStyle;
	private Integer sort;
	private Integer nstatus;
	/**
	 * Times are plain Long values; nothing in this class fills them, so the caller sets createTime
	 * on insert and updateTime on each change.
	 */
	private Long createTime;
	private Long updateTime;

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

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "icon_url")
	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	@Column(name = "show_style")
	public String getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(String showStyle) {
		this.showStyle = showStyle;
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

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Column(name = "update_time")
	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
}
