/*
 * Maps one platform user row. The fields declared here are added to whatever OrgUserEntity maps:
 * names, staff number, contact details, password, promotion code, employee type, office, identity
 * card, two account ids, a system flag, status, and offline and update times. Every field is a
 * boxed or String column read through its getter, so a NULL column comes back as null.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Platform user
 */
@Entity
@Table(name = "t_platform_user")
public class PlatformUserEntity extends OrgUserEntity {

	private String name;
	private String nickName;
	private String no;
	private String mobile;
	private String telephone;
	private String email;
	/**
	 * The password is an ordinary String column mapped like any other. This entity applies no
	 * hashing or masking of its own, so whatever the setter receives is what gets written.
	 */
	private String password;
	private String promotionCode;
	private Integer employeeType;
	private Long officeId;
	/**
	 * The identity card number is stored as plain text in its own column.
	 */
	private String idCard;
	/**
	 * openId and weixinId are separate columns, and nothing here ties one to the other.
	 */
	private String openId;
	private String weixinId;
	/**
	 * This flag is Integer rather than Boolean, so callers must compare numeric codes and handle
	 * null.
	 */
	private Integer isSystem;
	private Integer nstatus;
	/**
	 * offlineTime and updateTime are raw Long values with no unit fixed here. Nothing in this
	 * entity sets updateTime on save, so it changes only when its setter is called.
	 */
	private Long offlineTime;
	private Long updateTime;

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "nick_name")
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Column(name = "no")
	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	@Column(name = "mobile")
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Column(name = "telephone")
	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	@Column(name = "email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "password")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Column(name = "promotion_code")
	public String getPromotionCode() {
		return promotionCode;
	}

	public void setPromotionCode(String promotionCode) {
		this.promotionCode = promotionCode;
	}

	@Column(name = "employee_type")
	public Integer getEmployeeType() {
		return employeeType;
	}

	public void setEmployeeType(Integer employeeType) {
		this.employeeType = employeeType;
	}

	@Column(name = "office_id")
	public Long getOfficeId() {
		return officeId;
	}

	public void setOfficeId(Long officeId) {
		this.officeId = officeId;
	}

	@Column(name = "id_card")
	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	@Column(name = "open_id")
	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	@Column(name = "weixin_id")
	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	@Column(name = "is_system")
	public Integer getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(Integer isSystem) {
		this.isSystem = isSystem;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	@Column(name = "offline_time")
	public Long getOfflineTime() {
		return offlineTime;
	}

	public void setOfflineTime(Long offlineTime) {
		this.offlineTime = offlineTime;
	}

	@Column(name = "update_time")
	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
}
