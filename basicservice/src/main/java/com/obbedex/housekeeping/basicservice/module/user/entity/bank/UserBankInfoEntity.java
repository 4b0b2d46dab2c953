/*
 * Maps one row of t_user_bank_info, the bank card record of a user. It holds the owner's id and
 * type, the card and bank details, a reserve mobile, ID card data with two image fields and a
 * date, a no-password-pay flag and a state. Each column is bound by the @Column on its getter.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.bank;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User bank card info
 */
@Entity
@Table(name = "t_user_bank_info")
public class UserBankInfoEntity extends AutoIdEntity {

	private Long userId;
	private Integer userType;
	private String userName;
	private String bankName;
	/**
	 * Kept as a String, so leading zeros and long digit runs are stored exactly instead of being
	 * lost or overflowed in a numeric type.
	 */
	private String cardNo;
	private String reserveMobile;
	private String idCardNo;
	/**
	 * Two fields, idCardImg1 and idCardImg2, hold two separate image values with no other link
	 * between them here.
	 */
	private String idCardImg1;
	private String idCardImg2;
	/**
	 * The property and column keep the spelling Invalide; renaming the Java property would change
	 * the name JPQL queries must use.
	 */
	private Long idCardInvalideDate;
	/**
	 * Integer flag, so callers compare it with the value the writer uses and must not unbox a
	 * null.
	 */
	private Integer noPasswordPay;
	/**
	 * nstate has no set of allowed values in this class; any integer, or null, is accepted.
	 */
	private Integer nstate;

	@Column(name = "user_id")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_type")
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Column(name = "user_name")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "bank_name")
	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	@Column(name = "card_no")
	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	@Column(name = "reserve_mobile")
	public String getReserveMobile() {
		return reserveMobile;
	}

	public void setReserveMobile(String reserveMobile) {
		this.reserveMobile = reserveMobile;
	}

	@Column(name = "id_card_no")
	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	@Column(name = "id_card_img1")
	public String getIdCardImg1() {
		return idCardImg1;
	}

	public void setIdCardImg1(String idCardImg1) {
		this.idCardImg1 = idCardImg1;
	}

	@Column(name = "id_card_img2")
	public String getIdCardImg2() {
		return idCardImg2;
	}

	public void setIdCardImg2(String idCardImg2) {
		this.idCardImg2 = idCardImg2;
	}

	@Column(name = "id_card_invalide_date")
	public Long getIdCardInvalideDate() {
		return idCardInvalideDate;
	}

	public void setIdCardInvalideDate(Long idCardInvalideDate) {
		this.idCardInvalideDate = idCardInvalideDate;
	}

	@Column(name = "no_password_pay")
	public Integer getNoPasswordPay() {
		return noPasswordPay;
	}

	public void setNoPasswordPay(Integer noPasswordPay) {
		this.noPasswordPay = noPasswordPay;
	}

	@Column(name = "nstate")
	public Integer getNstate() {
		return nstate;
	}

	public void setNstate(Integer nstate) {
		this.nstate = nstate;
	}
}
