/*
 * Carries a phone customer between OrgUser4TelEntity and the workers' app. The entity constructor
 * and toEntity cover only the eight scalar fields. The userAddress, contactUser and familyUser
 * lists stay null until set and are never converted here; UserAddressVO and ContactUserLinkVO each
 * have their own toEntity for their entries.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.user;

import com.obbedex.housekeeping.apps.module.workersapp.vo.ContactUserLinkVO;
import com.obbedex.housekeeping.apps.module.workersapp.vo.FamilyUserLinkVO;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import java.util.List;

/**
 * A phone customer in the workers' app with addresses, contacts and family.
 */
public class OrgUser4TelAppVO {
	private Long id;
	private String userName;
	private String tel;
	private String surname;
	private Integer sex;
	private String linkTel1;
	private Integer consumerType;
	private String desc1;
	/**
	 * Holds the workers'-app UserAddressVO from this package, not the WeChat shop's
	 * WechatUserAddressVO.
	 */
	private List<UserAddressVO> userAddress;
	private List<ContactUserLinkVO> contactUser;
	private List<FamilyUserLinkVO> familyUser;

	public OrgUser4TelAppVO() {
	}

	/**
	 * Copies eight fields from the entity and leaves the three lists null for the caller to set.
	 */
	public OrgUser4TelAppVO(OrgUser4TelEntity entity) {
		this.id = entity.getId();
		this.userName = entity.getUserName();
		this.tel = entity.getTel();
		this.surname = entity.getSurname();
		this.sex = entity.getSex();
		this.linkTel1 = entity.getLinkTel1();
		this.consumerType = entity.getConsumerType();
		this.desc1 = entity.getDesc1();
	}

	/**
	 * Writes all eight scalars into a new entity, id and nulls included, so a null field here
	 * becomes null on the entity rather than being skipped. The lists are not carried over.
	 */
	public OrgUser4TelEntity toEntity() {
		OrgUser4TelEntity entity = new OrgUser4TelEntity();
		entity.setId(id);
		entity.setUserName(userName);
		entity.setTel(tel);
		entity.setSurname(surname);
		entity.setSex(sex);
		entity.setLinkTel1(linkTel1);
		entity.setConsumerType(consumerType);
		entity.setDesc1(desc1);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public String getLinkTel1() {
		return linkTel1;
	}

	public void setLinkTel1(String linkTel1) {
		this.linkTel1 = linkTel1;
	}

	public Integer getConsumerType() {
		return consumerType;
	}

	public void setConsumerType(Integer consumerType) {
		this.consumerType = consumerType;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public List<UserAddressVO> getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(List<UserAddressVO> userAddress) {
		this.userAddress = userAddress;
	}

	public List<ContactUserLinkVO> getContactUser() {
		return contactUser;
	}

	public void setContactUser(List<ContactUserLinkVO> contactUser) {
		this.contactUser = contactUser;
	}

	public List<FamilyUserLinkVO> getFamilyUser() {
		return familyUser;
	}

	public void setFamilyUser(List<FamilyUserLinkVO> familyUser) {
		this.familyUser = familyUser;
	}
}
