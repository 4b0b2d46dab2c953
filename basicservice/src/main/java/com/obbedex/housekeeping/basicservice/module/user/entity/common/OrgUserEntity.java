/*
 * Holds the columns shared by the user tables: corp and org ids, name, head image, who created the
 * user and when, the delete time and login data. As a @MappedSuperclass it has no table of its
 * own; HouseWorkerUserEntity, OrgUser4TelEntity and OrgUser4WechatEntity inherit these columns
 * into t_user_houseworker, t_org_user_tel and t_org_user_wechat. Renaming a column here renames it
 * in all three tables at once, and a column added here must exist in every table that inherits it.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.common;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Columns shared by the user tables (platform, telephone, wechat and house worker users)
 */
@MappedSuperclass
public abstract class OrgUserEntity extends AutoIdEntity {

	private Long corpId;
	/**
	 * orgId is read together with orgType, since the id alone does not say which kind of org it
	 * points to.
	 */
	private Long orgId;
	private Integer orgType;
	private String userName;
	private String headImage;
	private Long createTime;
	/**
	 * createUserId and createUserType together identify the creator, in the same id-and-type
	 * pattern used for users elsewhere in these entities.
	 */
	private Long createUserId;
	private Integer createUserType;
	/**
	 * A delete time kept on the row, so a user can be marked deleted without removing the row;
	 * null means no delete time was set.
	 */
	private Long deleteTime;
	private Long lastLoginTime;
	/**
	 * A Long, so the count cannot overflow in practice; it is still boxed, so a null must be
	 * handled before it is incremented.
	 */
	private Long loginCount;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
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

	@Column(name = "user_name")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "head_image")
	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Column(name = "create_user_id")
	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

	@Column(name = "create_user_type")
	public Integer getCreateUserType() {
		return createUserType;
	}

	public void setCreateUserType(Integer createUserType) {
		this.createUserType = createUserType;
	}

	@Column(name = "delete_time")
	public Long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Long deleteTime) {
		this.deleteTime = deleteTime;
	}

	@Column(name = "last_login_time")
	public Long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	@Column(name = "login_count")
	public Long getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(Long loginCount) {
		this.loginCount = loginCount;
	}
}
