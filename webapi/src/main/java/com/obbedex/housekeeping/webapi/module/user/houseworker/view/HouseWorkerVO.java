/*
 * Maps a house worker between its stored entity and the web layer in three ways. The entity
 * constructor fills the inherited user fields through super and then copies the worker's own
 * fields. toEntity builds a fresh entity from every field, including the id. updateEntity copies
 * only non-null fields onto an entity the caller already loaded, so an edit touches nothing it did
 * not send. skillsName is only ever set through its setter and takes part in none of these
 * conversions.
 */
package com.obbedex.housekeeping.webapi.module.user.houseworker.view;

import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;

/**
 * Inherits id, orgId, orgType, userName and headImage from OrgUserVO. toEntity reads them through
 * getters, while updateEntity reads userName and headImage directly as fields.
 */
public class HouseWorkerVO extends OrgUserVO {
	private Long corpId;
	private Long createTime;
	private Long createUserId;
	private Integer createUserType;
	private Long deleteTime;
	private Long lastLoginTime;
	private Long loginCount;
	private String mobile;
	private String nickName;
	private String openId;
	private String weixinId;
	private String jobName;
	private Integer skillsLevel;
	private String category;
	private Integer chief;
	private Integer dividedRatio;
	private Integer employeeType;
	private String idCard;
	private String country;
	private String province;
	private String city;
	private String district;
	private String homeAddress;
	/**
	 * homeLat and homeLng are whole Long values, passed through unchanged in both directions; no
	 * scaling happens in this class.
	 */
	private Long homeLat;
	private Long homeLng;
	private Integer isWork;
	private Integer userState;
	private Long inductionTime;
	private Long offlineTime;
	/**
	 * The only Double field. It is copied from and to the entity like the others, but updateEntity
	 * leaves it out, so an edit cannot change it.
	 */
	private Double distance;
	/**
	 * Display-only: it is not read from the entity and not written by toEntity or updateEntity, so
	 * it is null unless a caller sets it.
	 */
	private String skillsName;

	/**
	 * Leaves every field null, including the inherited ones.
	 */
	public HouseWorkerVO() {
	}

	/**
	 * super(entity) runs first and fills the inherited user fields. The remaining lines copy every
	 * worker field except skillsName. A null entity fails with NullPointerException at the first
	 * getter call.
	 */
	public HouseWorkerVO(HouseWorkerUserEntity entity) {
		super(entity);
		this.corpId = entity.getCorpId();
		this.createTime = entity.getCreateTime();
		this.createUserId = entity.getCreateUserId();
		this.createUserType = entity.getCreateUserType();
		this.deleteTime = entity.getDeleteTime();
		this.lastLoginTime = entity.getLastLoginTime();
		this.loginCount = entity.getLoginCount();
		this.mobile = entity.getMobile();
		this.nickName = entity.getNickName();
		this.openId = entity.getOpenId();
		this.weixinId = entity.getWeixinId();
		this.jobName = entity.getJobName();
		this.skillsLevel = entity.getSkillsLevel();
		this.category = entity.getCategory();
		this.chief = entity.getChief();
		this.dividedRatio = entity.getDividedRatio();
		this.employeeType = entity.getEmployeeType();
		this.idCard = entity.getIdCard();
		this.country = entity.getCountry();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.district = entity.getDistrict();
		this.homeAddress = entity.getHomeAddress();
		this.homeLat = entity.getHomeLat();
		this.homeLng = entity.getHomeLng();
		this.isWork = entity.getIsWork();
		this.userState = entity.getUserState();
		this.inductionTime = entity.getInductionTime();
		this.offlineTime = entity.getOfflineTime();
		this.distance = entity.getDistance();
	}

	/**
	 * Returns a new entity on each call and does not modify any stored instance.
	 */
	public HouseWorkerUserEntity toEntity() {
		HouseWorkerUserEntity entity = new HouseWorkerUserEntity();
		// The id travels with the entity. A VO built from a stored worker therefore yields an
		// entity for that same record, while a VO from a request with no id yields one whose id is
		// null.
		entity.setId(getId());
		entity.setOrgId(getOrgId());
		entity.setOrgType(getOrgType());
		entity.setUserName(getUserName());
		entity.setHeadImage(getHeadImage());
		entity.setCorpId(this.corpId);
		entity.setCreateTime(this.createTime);
		entity.setCreateUserId(this.createUserId);
		entity.setCreateUserType(this.createUserType);
		entity.setDeleteTime(this.deleteTime);
		entity.setLastLoginTime(this.lastLoginTime);
		entity.setLoginCount(this.loginCount);
		entity.setMobile(this.mobile);
		entity.setNickName(this.nickName);
		entity.setOpenId(this.openId);
		entity.setWeixinId(this.weixinId);
		entity.setJobName(this.jobName);
		entity.setSkillsLevel(this.skillsLevel);
		entity.setCategory(this.category);
		entity.setChief(this.chief);
		entity.setDividedRatio(this.dividedRatio);
		entity.setEmployeeType(this.employeeType);
		entity.setIdCard(this.idCard);
		entity.setCountry(this.country);
		entity.setProvince(this.province);
		entity.setCity(this.city);
		entity.setDistrict(this.district);
		entity.setHomeAddress(this.homeAddress);
		entity.setHomeLat(this.homeLat);
		entity.setHomeLng(this.homeLng);
		entity.setIsWork(this.isWork);
		entity.setUserState(this.userState);
		entity.setInductionTime(this.inductionTime);
		entity.setOfflineTime(this.offlineTime);
		// distance is written back, but skillsName has no setter call here, so it is lost in this
		// direction.
		entity.setDistance(this.distance);
		return entity;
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Integer getSkillsLevel() {
		return skillsLevel;
	}

	public void setSkillsLevel(Integer skillsLevel) {
		this.skillsLevel = skillsLevel;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getChief() {
		return chief;
	}

	public void setChief(Integer chief) {
		this.chief = chief;
	}

	public Integer getDividedRatio() {
		return dividedRatio;
	}

	public void setDividedRatio(Integer dividedRatio) {
		this.dividedRatio = dividedRatio;
	}

	public Integer getEmployeeType() {
		return employeeType;
	}

	public void setEmployeeType(Integer employeeType) {
		this.employeeType = employeeType;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public Long getHomeLat() {
		return homeLat;
	}

	public void setHomeLat(Long homeLat) {
		this.homeLat = homeLat;
	}

	public Long getHomeLng() {
		return homeLng;
	}

	public void setHomeLng(Long homeLng) {
		this.homeLng = homeLng;
	}

	public Integer getIsWork() {
		return isWork;
	}

	public void setIsWork(Integer isWork) {
		this.isWork = isWork;
	}

	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	public Long getInductionTime() {
		return inductionTime;
	}

	public void setInductionTime(Long inductionTime) {
		this.inductionTime = inductionTime;
	}

	public Long getOfflineTime() {
		return offlineTime;
	}

	public void setOfflineTime(Long offlineTime) {
		this.offlineTime = offlineTime;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public String getSkillsName() {
		return skillsName;
	}

	public void setSkillsName(String skillsName) {
		this.skillsName = skillsName;
	}

	/** Writes the fields sent with an edit onto the stored worker; absent fields are kept. */
	public void updateEntity(HouseWorkerUserEntity entity) {
		// Each field is checked on its own and only against null, so an empty string or 0 still
		// overwrites. Example: a VO whose only set field is mobile changes the mobile and leaves
		// every other field as loaded. userName and headImage are read straight from the inherited
		// fields.
		if (this.userName != null) entity.setUserName(this.userName);
		if (this.headImage != null) entity.setHeadImage(this.headImage);
		// corpId, the creation fields, deleteTime, lastLoginTime, loginCount and distance have no
		// line in this method, so it never changes them, even when the request carries them.
		if (this.mobile != null) entity.setMobile(this.mobile);
		if (this.nickName != null) entity.setNickName(this.nickName);
		if (this.openId != null) entity.setOpenId(this.openId);
		if (this.weixinId != null) entity.setWeixinId(this.weixinId);
		if (this.jobName != null) entity.setJobName(this.jobName);
		if (this.skillsLevel != null) entity.setSkillsLevel(this.skillsLevel);
		if (this.category != null) entity.setCategory(this.category);
		if (this.chief != null) entity.setChief(this.chief);
		if (this.dividedRatio != null) entity.setDividedRatio(this.dividedRatio);
		if (this.employeeType != null) entity.setEmployeeType(this.employeeType);
		if (this.idCard != null) entity.setIdCard(this.idCard);
		if (this.country != null) entity.setCountry(this.country);
		if (this.province != null) entity.setProvince(this.province);
		if (this.city != null) entity.setCity(this.city);
		if (this.district != null) entity.setDistrict(this.district);
		if (this.homeAddress != null) entity.setHomeAddress(this.homeAddress);
		// Latitude and longitude are checked separately, so sending only one moves only that
		// coordinate.
		if (this.homeLat != null) entity.setHomeLat(this.homeLat);
		if (this.homeLng != null) entity.setHomeLng(this.homeLng);
		if (this.isWork != null) entity.setIsWork(this.isWork);
		// A userState or isWork of 0 is non-null and is written; only a missing value keeps the
		// stored one.
		if (this.userState != null) entity.setUserState(this.userState);
		if (this.inductionTime != null) entity.setInductionTime(this.inductionTime);
		// The entity id is never touched, so the caller decides which record changes by choosing
		// which entity to pass in.
		if (this.offlineTime != null) entity.setOfflineTime(this.offlineTime);
	}
}
