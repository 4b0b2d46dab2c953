/*
 * Maps a customer user between OrgUser4TelEntity and a view that extends OrgUserVO. The entity
 * constructor lets the superclass copy the shared fields, then copies desc1 and nineteen of its
 * own scalar fields. toEntity writes those values plus the inherited id, org, name, head image and
 * tel into a new entity. updateOrgUser writes only the editable subset onto an entity that is
 * already stored. Related data is attached afterwards through copyUserAddressList, copyCreatorUser
 * and the setters, and none of the three conversions touches it.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import java.util.List;
import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public class OrgUser4TelVO extends OrgUserVO {
	private Long corpId;
	private Long createTime;
	private Long createUserId;
	private Integer createUserType;
	private Long deleteTime;
	private Long lastLoginTime;
	private Long loginCount;
	private String surname;
	private Integer sex;
	private String userCode;
	private String linkTel1;
	private String linkTel2;
	private String linkTel3;
	private String linkTel4;
	private String linkTel5;
	private Integer consumerType;
	private String fromType;
	private Integer isDelete;
	private Integer userState;
	/**
	 * The three WeChat fields are set only through their setters; no method here reads them from
	 * an entity or writes them to one.
	 */
	private String wechatAppId;
	private String wechatOpenId;
	private String wechatNickName;
	/**
	 * Null until copyUserAddressList receives a non-null list or the setter is called; unlike the
	 * two lists below, it has no empty default.
	 */
	private List<UserAddressVO> userAddress;
	private OrgUserVO creatorUser;
	/**
	 * Starts as an empty list so callers can read or add to it without a null check, unless a
	 * setter later stores null.
	 */
	private List<FamilyUserLinkVO> familyUser = Lists.newArrayList();
	private List<ContactUserLinkVO> contactUser = Lists.newArrayList();

	public OrgUser4TelVO() {
	}

	/**
	 * The cast sends the call to the OrgUser4TelEntity constructor; without it, this(user) would
	 * resolve to this same constructor, which Java rejects as recursive. A user of any other
	 * runtime OrgUserEntity subtype makes the cast throw ClassCastException.
	 */
	public OrgUser4TelVO(OrgUserEntity user) {
		this((OrgUser4TelEntity) user);
	}

	public OrgUser4TelVO(OrgUser4TelEntity entity) {
		// desc1 is assigned from the entity after super(entity) returns, so this value replaces
		// anything the superclass set for it.
		super(entity);
		this.desc1 = entity.getDesc1();
		this.corpId = entity.getCorpId();
		this.createTime = entity.getCreateTime();
		this.createUserId = entity.getCreateUserId();
		this.createUserType = entity.getCreateUserType();
		this.deleteTime = entity.getDeleteTime();
		this.lastLoginTime = entity.getLastLoginTime();
		this.loginCount = entity.getLoginCount();
		this.surname = entity.getSurname();
		this.sex = entity.getSex();
		this.userCode = entity.getUserCode();
		this.linkTel1 = entity.getLinkTel1();
		this.linkTel2 = entity.getLinkTel2();
		this.linkTel3 = entity.getLinkTel3();
		this.linkTel4 = entity.getLinkTel4();
		this.linkTel5 = entity.getLinkTel5();
		this.consumerType = entity.getConsumerType();
		this.fromType = entity.getFromType();
		this.isDelete = entity.getIsDelete();
		this.userState = entity.getUserState();
	}

	/**
	 * Reads the inherited values through their getters, so an override of getId or getTel changes
	 * what is written. Produces a new entity on each call. The WeChat fields, creatorUser and the
	 * three lists have no counterpart here and are dropped.
	 */
	public OrgUser4TelEntity toEntity() {
		OrgUser4TelEntity entity = new OrgUser4TelEntity();
		entity.setId(getId());
		entity.setOrgId(getOrgId());
		entity.setOrgType(getOrgType());
		entity.setUserName(getUserName());
		entity.setHeadImage(getHeadImage());
		entity.setTel(getTel());
		entity.setDesc1(getDesc1());
		entity.setCorpId(this.corpId);
		entity.setCreateTime(this.createTime);
		entity.setCreateUserId(this.createUserId);
		entity.setCreateUserType(this.createUserType);
		entity.setDeleteTime(this.deleteTime);
		entity.setLastLoginTime(this.lastLoginTime);
		entity.setLoginCount(this.loginCount);
		entity.setSurname(this.surname);
		entity.setSex(this.sex);
		entity.setUserCode(this.userCode);
		entity.setLinkTel1(this.linkTel1);
		entity.setLinkTel2(this.linkTel2);
		entity.setLinkTel3(this.linkTel3);
		entity.setLinkTel4(this.linkTel4);
		entity.setLinkTel5(this.linkTel5);
		entity.setConsumerType(this.consumerType);
		entity.setFromType(this.fromType);
		entity.setIsDelete(this.isDelete);
		entity.setUserState(this.userState);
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

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getLinkTel1() {
		return linkTel1;
	}

	public void setLinkTel1(String linkTel1) {
		this.linkTel1 = linkTel1;
	}

	public String getLinkTel2() {
		return linkTel2;
	}

	public void setLinkTel2(String linkTel2) {
		this.linkTel2 = linkTel2;
	}

	public String getLinkTel3() {
		return linkTel3;
	}

	public void setLinkTel3(String linkTel3) {
		this.linkTel3 = linkTel3;
	}

	public String getLinkTel4() {
		return linkTel4;
	}

	public void setLinkTel4(String linkTel4) {
		this.linkTel4 = linkTel4;
	}

	public String getLinkTel5() {
		return linkTel5;
	}

	public void setLinkTel5(String linkTel5) {
		this.linkTel5 = linkTel5;
	}

	public Integer getConsumerType() {
		return consumerType;
	}

	public void setConsumerType(Integer consumerType) {
		this.consumerType = consumerType;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	public String getWechatAppId() {
		return wechatAppId;
	}

	public void setWechatAppId(String wechatAppId) {
		this.wechatAppId = wechatAppId;
	}

	public String getWechatOpenId() {
		return wechatOpenId;
	}

	public void setWechatOpenId(String wechatOpenId) {
		this.wechatOpenId = wechatOpenId;
	}

	public String getWechatNickName() {
		return wechatNickName;
	}

	public void setWechatNickName(String wechatNickName) {
		this.wechatNickName = wechatNickName;
	}

	public List<UserAddressVO> getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(List<UserAddressVO> userAddress) {
		this.userAddress = userAddress;
	}

	public OrgUserVO getCreatorUser() {
		return creatorUser;
	}

	public void setCreatorUser(OrgUserVO creatorUser) {
		this.creatorUser = creatorUser;
	}

	public List<FamilyUserLinkVO> getFamilyUser() {
		return familyUser;
	}

	public void setFamilyUser(List<FamilyUserLinkVO> familyUser) {
		this.familyUser = familyUser;
	}

	public List<ContactUserLinkVO> getContactUser() {
		return contactUser;
	}

	public void setContactUser(List<ContactUserLinkVO> contactUser) {
		this.contactUser = contactUser;
	}

	/**
	 * A null list leaves any earlier userAddress untouched. Any non-null list, even an empty one,
	 * replaces it with a fresh list holding one UserAddressVO per entry in the same order, so two
	 * entities give a two-element list. A null element throws NullPointerException inside the
	 * UserAddressVO constructor.
	 */
	public void copyUserAddressList(List<UserAddressEntity> list) {
		if (list == null) return;
		this.userAddress = Lists.newArrayList();
		for (UserAddressEntity address : list) {
			this.userAddress.add(new UserAddressVO(address));
		}
	}

	/**
	 * A null creator is ignored and the previous creatorUser is kept; otherwise a new OrgUserVO is
	 * built from it.
	 */
	public void copyCreatorUser(OrgUserEntity user) {
		if (user == null) return;
		this.creatorUser = new OrgUserVO(user);
	}

	/** Writes the edited customer fields onto the stored user; tel and org are kept. */
	public void updateOrgUser(OrgUser4TelEntity entity) {
		// Each value is written even when it is null, so a field the caller left out of the edit
		// reaches the entity as null rather than being skipped. userName and desc1 are read from
		// the inherited fields.
		entity.setUserName(this.userName);
		entity.setSurname(this.surname);
		entity.setSex(this.sex);
		entity.setLinkTel1(this.linkTel1);
		entity.setLinkTel2(this.linkTel2);
		entity.setLinkTel3(this.linkTel3);
		entity.setLinkTel4(this.linkTel4);
		entity.setLinkTel5(this.linkTel5);
		entity.setConsumerType(this.consumerType);
		entity.setDesc1(this.desc1);
	}
}
