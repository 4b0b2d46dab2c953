/*
 * Carries a user's bank card record to the web layer. The entity constructor copies all thirteen
 * fields one for one from a UserBankInfoEntity. The no-argument constructor and the setters let an
 * instance be built empty and filled field by field. No method here writes back to an entity, so
 * data only flows from entity to view.
 */
package com.obbedex.housekeeping.webapi.module.user.bank.vo;

import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;

public class UserBankInfoVO {
	private Long id;
	private Long userId;
	private Integer userType;
	private String userName;
	private String bankName;
	private String cardNo;
	private String reserveMobile;
	private String idCardNo;
	private String idCardImg1;
	private String idCardImg2;
	/**
	 * Kept as the Long the entity returns with no conversion, so any time unit is the entity's
	 * own.
	 */
	private Long idCardInvalideDate;
	private Integer noPasswordPay;
	private Integer nstate;

	/**
	 * Leaves every field null so the instance can be filled through its setters.
	 */
	public UserBankInfoVO() {
	}

	/**
	 * Reads each getter of the entity once, so a null entity throws NullPointerException at the
	 * first line. Null values inside the entity are copied as null, not replaced by defaults.
	 */
	public UserBankInfoVO(UserBankInfoEntity entity) {
		this.id = entity.getId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.userName = entity.getUserName();
		this.bankName = entity.getBankName();
		this.cardNo = entity.getCardNo();
		this.reserveMobile = entity.getReserveMobile();
		this.idCardNo = entity.getIdCardNo();
		this.idCardImg1 = entity.getIdCardImg1();
		this.idCardImg2 = entity.getIdCardImg2();
		this.idCardInvalideDate = entity.getIdCardInvalideDate();
		// Copied as the raw Integer code; this class gives the values no meaning and checks no
		// range.
		this.noPasswordPay = entity.getNoPasswordPay();
		this.nstate = entity.getNstate();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getReserveMobile() {
		return reserveMobile;
	}

	public void setReserveMobile(String reserveMobile) {
		this.reserveMobile = reserveMobile;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getIdCardImg1() {
		return idCardImg1;
	}

	public void setIdCardImg1(String idCardImg1) {
		this.idCardImg1 = idCardImg1;
	}

	public String getIdCardImg2() {
		return idCardImg2;
	}

	public void setIdCardImg2(String idCardImg2) {
		this.idCardImg2 = idCardImg2;
	}

	public Long getIdCardInvalideDate() {
		return idCardInvalideDate;
	}

	public void setIdCardInvalideDate(Long idCardInvalideDate) {
		this.idCardInvalideDate = idCardInvalideDate;
	}

	public Integer getNoPasswordPay() {
		return noPasswordPay;
	}

	public void setNoPasswordPay(Integer noPasswordPay) {
		this.noPasswordPay = noPasswordPay;
	}

	public Integer getNstate() {
		return nstate;
	}

	public void setNstate(Integer nstate) {
		this.nstate = nstate;
	}
}
