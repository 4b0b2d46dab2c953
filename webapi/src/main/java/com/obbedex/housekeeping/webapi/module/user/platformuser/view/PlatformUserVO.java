/*
 * Presents a platform user, with its assigned roles, to the web layer. The entity constructor
 * fills the inherited user fields via super and copies the platform user's own fields, except
 * password and roleList. Roles are attached afterwards with copyRoleList or setRoleList. This
 * class has no conversion back to an entity.
 */
package com.obbedex.housekeeping.webapi.module.user.platformuser.view;

import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import java.util.List;
import com.google.common.collect.Lists;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;

public class PlatformUserVO extends OrgUserVO {
	private Long corpId;
	private Long createTime;
	private Long createUserId;
	private Integer createUserType;
	private Long deleteTime;
	private Long lastLoginTime;
	private Long loginCount;
	private String name;
	private String nickName;
	private String no;
	private String mobile;
	private String telephone;
	private String email;
	/**
	 * The entity constructor does not copy the password, so an instance built from a stored user
	 * carries null here. A value only appears through setPassword.
	 */
	private String password;
	private String promotionCode;
	private Integer employeeType;
	private Long officeId;
	private String idCard;
	private String openId;
	private String weixinId;
	private Integer isSystem;
	private Integer nstatus;
	private Long offlineTime;
	private Long updateTime;
	/**
	 * Null until setRoleList or copyRoleList supplies a list.
	 */
	private List<PlatformRoleView> roleList;

	public PlatformUserVO() {
	}

	/**
	 * super(entity) runs first for the inherited fields. A null entity throws NullPointerException
	 * at the first getter call.
	 */
	public PlatformUserVO(PlatformUserEntity entity) {
		super(entity);
		this.corpId = entity.getCorpId();
		this.createTime = entity.getCreateTime();
		this.createUserId = entity.getCreateUserId();
		this.createUserType = entity.getCreateUserType();
		this.deleteTime = entity.getDeleteTime();
		this.lastLoginTime = entity.getLastLoginTime();
		this.loginCount = entity.getLoginCount();
		this.name = entity.getName();
		this.nickName = entity.getNickName();
		this.no = entity.getNo();
		this.mobile = entity.getMobile();
		this.telephone = entity.getTelephone();
		this.email = entity.getEmail();
		this.promotionCode = entity.getPromotionCode();
		this.employeeType = entity.getEmployeeType();
		this.officeId = entity.getOfficeId();
		this.idCard = entity.getIdCard();
		this.openId = entity.getOpenId();
		this.weixinId = entity.getWeixinId();
		this.isSystem = entity.getIsSystem();
		this.nstatus = entity.getNstatus();
		this.offlineTime = entity.getOfflineTime();
		this.updateTime = entity.getUpdateTime();
	}

	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

	public Integer getCreateUserType() {
		return createUserType;
	}

	public void setCreateUserType(Integer createUserType) {
		this.createUserType = createUserType;
	}

	public Long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Long deleteTime) {
		this.deleteTime = deleteTime;
	}

	public Long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Long getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(Long loginCount) {
		this.loginCount = loginCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPromotionCode() {
		return promotionCode;
	}

	public void setPromotionCode(String promotionCode) {
		this.promotionCode = promotionCode;
	}

	public Integer getEmployeeType() {
		return employeeType;
	}

	public void setEmployeeType(Integer employeeType) {
		this.employeeType = employeeType;
	}

	public Long getOfficeId() {
		return officeId;
	}

	public void setOfficeId(Long officeId) {
		this.officeId = officeId;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	public Integer getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(Integer isSystem) {
		this.isSystem = isSystem;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	public Long getOfflineTime() {
		return offlineTime;
	}

	public void setOfflineTime(Long offlineTime) {
		this.offlineTime = offlineTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public List<PlatformRoleView> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<PlatformRoleView> roleList) {
		this.roleList = roleList;
	}

	/**
	 * Appends one PlatformRoleView per role, in input order, to whatever list is already held. A
	 * null input leaves roleList unchanged. An empty input still creates an empty roleList when
	 * none existed. Nothing is deduplicated: calling twice with the same two roles gives four
	 * entries.
	 */
	public void copyRoleList(List<PlatformRoleEntity> roles) {
		if (roles == null) return;
		// The list is created lazily so that a list given earlier through setRoleList is extended
		// rather than replaced. Such a list is appended to in place, so it must accept add.
		if (this.roleList == null) this.roleList = Lists.newArrayList();
		for (PlatformRoleEntity role : roles) {
			// Each role is wrapped in a new view built by PlatformRoleView's entity constructor.
			this.roleList.add(new PlatformRoleView(role));
		}
	}
}
