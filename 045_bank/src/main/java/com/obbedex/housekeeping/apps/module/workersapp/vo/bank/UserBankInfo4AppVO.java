/*
 * Carries one user's bank-card record between the workers app and the persistence entity. The
 * entity constructor copies every field in, and toEntity builds a new entity from all nine fields.
 * update writes only the editable subset onto an entity that already exists. Getters and setters
 * expose each field for binding.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.bank;

import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;

public class UserBankInfo4AppVO {
	private Long id;

	private Long userId;

	private Integer userType;

	private String bankName;

	private String cardNo;

	private String idCard;

	private String reserveMobile;

	private Integer noPasswordPay;

	private String userName;

	public UserBankInfo4AppVO() {
	}

	/**
	 * Copies all nine fields one to one, so the VO mirrors the stored record. The argument must be
	 * non-null, or the first getter call throws NullPointerException.
	 */
	public UserBankInfo4AppVO(UserBankInfoEntity userBankInfoEntity) {
		this.id = userBankInfoEntity.getId();
		this.userId = userBankInfoEntity.getUserId();
		this.userType = userBankInfoEntity.getUserType();
		this.bankName = userBankInfoEntity.getBankName();
		this.cardNo = userBankInfoEntity.getCardNo();
		this.idCard = userBankInfoEntity.getIdCard();
		this.reserveMobile = userBankInfoEntity.getReserveMobile();
		this.noPasswordPay = userBankInfoEntity.getNoPasswordPay();
		this.userName = userBankInfoEntity.getUserName();
	}

	/**
	 * Writes five fields onto the given entity and leaves id, userId, userType and cardNo as they
	 * were, so a changed card number in this VO is never applied here. Any of the five fields that
	 * is null in the VO overwrites the entity value with null.
	 */
	public void update(UserBankInfoEntity userBankInfoEntity) {
		userBankInfoEntity.setBankName(bankName);
		userBankInfoEntity.setIdCard(idCard);
		userBankInfoEntity.setUserName(userName);
		userBankInfoEntity.setReserveMobile(reserveMobile);
		userBankInfoEntity.setNoPasswordPay(noPasswordPay);
	}

	/**
	 * Unlike update, this copies id and cardNo too, so the new entity carries whatever id the VO
	 * holds, null included.
	 */
	public UserBankInfoEntity toEntity() {
		UserBankInfoEntity userBankInfoEntity = new UserBankInfoEntity();
		userBankInfoEntity.setId(id);
		userBankInfoEntity.setUserId(userId);
		userBankInfoEntity.setUserType(userType);
		userBankInfoEntity.setBankName(bankName);
		userBankInfoEntity.setCardNo(cardNo);
		userBankInfoEntity.setIdCard(idCard);
		userBankInfoEntity.setReserveMobile(reserveMobile);
		userBankInfoEntity.setNoPasswordPay(noPasswordPay);
		userBankInfoEntity.setUserName(userName);

		return userBankInfoEntity;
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

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getReserveMobile() {
		return reserveMobile;
	}

	public void setReserveMobile(String reserveMobile) {
		this.reserveMobile = reserveMobile;
	}

	public Integer getNoPasswordPay() {
		return noPasswordPay;
	}

	public void setNoPasswordPay(Integer noPasswordPay) {
		this.noPasswordPay = noPasswordPay;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
