/*
 * Maps one row of the user-to-role join table. Besides the user id and role id, it stores the user
 * name and an org id and org type, so each user-role pair also carries an org.
 */
package com.obbedex.housekeeping.basicservice.module.platform.permission.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User - role link
 */
@Entity
@Table(name = "t_platform_user_role_link")
public class PlatformUserRoleLinkEntity extends AutoIdEntity {

	private Long userId;
	/**
	 * The user name is copied into this row next to userId so it can be read without a second
	 * lookup. Nothing in this mapping keeps it in step with the user record.
	 */
	private String userName;
	private Long roleId;
	/**
	 * Together with orgType this identifies the org. Both are boxed, so a NULL column reads back
	 * as null.
	 */
	private Long orgId;
	private Integer orgType;

	@Column(name = "user_id")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_name")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "role_id")
	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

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
}
