/*
 * JPA entity for t_app_version whose columns are mapped by @Column annotations on the getters, so
 * the provider reads and writes through these accessors. All fields are boxed and start as null.
 */
package com.obbedex.housekeeping.basicservice.module.app.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * App version published per org, type and platform
 */
@Entity
@Table(name = "t_app_version")
public class AppVersionEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private Integer type;
	private Integer platform;
	private String name;
	private String version;
	/**
	 * appversion is held as a Long beside the version string, and a numeric column compares as
	 * numbers: 110 > 19. The strings "1.10" and "1.9" compare the other way. The column is
	 * app_version while the property has no underscore, so the annotation, not the property name,
	 * decides the column.
	 */
	private Long appversion;
	private String downloadUrl;
	/**
	 * forced is an Integer rather than a boolean, so reading it as a flag means comparing its
	 * value and handling null.
	 */
	private Integer forced;
	private Long createTime;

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

	@Column(name = "type")
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Column(name = "platform")
	public Integer getPlatform() {
		return platform;
	}

	public void setPlatform(Integer platform) {
		this.platform = platform;
	}

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "version")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Column(name = "app_version")
	public Long getAppversion() {
		return appversion;
	}

	public void setAppversion(Long appversion) {
		this.appversion = appversion;
	}

	@Column(name = "download_url")
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	@Column(name = "forced")
	public Integer getForced() {
		return forced;
	}

	public void setForced(Integer forced) {
		this.forced = forced;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
