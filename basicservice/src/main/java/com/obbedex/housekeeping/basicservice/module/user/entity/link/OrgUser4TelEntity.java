/*
 * Maps t_org_user_tel, a user of an org known by telephone, adding to the shared OrgUserEntity
 * columns. It holds the main tel, surname, sex, a user code, five extra link phone slots, consumer
 * type, source, a delete flag, a user state and a description field.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.link;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Telephone user of an org
 */
@Entity
@Table(name = "t_org_user_tel")
public class OrgUser4TelEntity extends OrgUserEntity {

	private String tel;
	/**
	 * Surname is its own column beside the inherited userName.
	 */
	private String surname;
	private Integer sex;
	private String userCode;
	/**
	 * Five fixed slots, linkTel1 to linkTel5, each its own column; a sixth number needs a new
	 * field and column, and a search over all numbers must check every slot.
	 */
	private String linkTel1;
	private String linkTel2;
	private String linkTel3;
	private String linkTel4;
	private String linkTel5;
	private Integer consumerType;
	/**
	 * A String, unlike the Integer type codes in this class.
	 */
	private String fromType;
	/**
	 * An Integer flag kept beside the inherited deleteTime; the two are separate columns and
	 * neither is set from the other here.
	 */
	private Integer isDelete;
	private Integer userState;
	/**
	 * Named desc1 so the property does not clash with the SQL keyword desc; the column keeps the
	 * same name.
	 */
	private String desc1;

	@Column(name = "tel")
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Column(name = "surname")
	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	@Column(name = "sex")
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	@Column(name = "user_code")
	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	@Column(name = "link_tel1")
	public String getLinkTel1() {
		return linkTel1;
	}

	public void setLinkTel1(String linkTel1) {
		this.linkTel1 = linkTel1;
	}

	@Column(name = "link_tel2")
	public String getLinkTel2() {
		return linkTel2;
	}

	public void setLinkTel2(String linkTel2) {
		this.linkTel2 = linkTel2;
	}

	@Column(name = "link_tel3")
	public String getLinkTel3() {
		return linkTel3;
	}

	public void setLinkTel3(String linkTel3) {
		this.linkTel3 = linkTel3;
	}

	@Column(name = "link_tel4")
	public String getLinkTel4() {
		return linkTel4;
	}

	public void setLinkTel4(String linkTel4) {
		this.linkTel4 = linkTel4;
	}

	@Column(name = "link_tel5")
	public String getLinkTel5() {
		return linkTel5;
	}

	public void setLinkTel5(String linkTel5) {
		this.linkTel5 = linkTel5;
	}

	@Column(name = "consumer_type")
	public Integer getConsumerType() {
		return consumerType;
	}

	public void setConsumerType(Integer consumerType) {
		this.consumerType = consumerType;
	}

	@Column(name = "from_type")
	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	@Column(name = "is_delete")
	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	@Column(name = "user_state")
	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
}
