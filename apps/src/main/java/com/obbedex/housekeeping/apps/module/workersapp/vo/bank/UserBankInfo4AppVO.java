/*
 * Carries a user's bank card and identity card details between the app layer and the stored
 * UserBankInfoEntity. The constructor copies each field out of an entity, toEntity builds a fresh
 * entity from the held values, and update writes an editable subset onto an entity the caller
 * already holds. Getters and setters let values be filled or read one at a time between these
 * conversions.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.bank;

import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;

public class UserBankInfo4AppVO {

    /**
     * 主键id
     */
    private Long id;

    /**
     * 用户/老板id
     */
    private Long userId;

    /**
     * 用户类型
     */
    private Integer userType;

    /**
     * 银行名称
     */
    private String bankName;

    /**
     * 银行卡号
     */
    private String cardNo;

    /**
     * 身份证号码
     */
    private String idCardNo;

    /**
     * 身份证有效期
     */
    private Long idCardInvalideDate;

    /**
     * 身份证有效 图片  正
     */
    private String idCardImg1;

    /**
     * 身份证有效图片 反
     */
    private String idCardImg2;

    /**
     * 银行预留手机号
     */
    private String reserveMobile;

    /**
     * 免密支付
     */
    private Integer noPasswordPay;

    /**
     * 持卡人名字
     */
    private String userName;
    /**
     * 银行卡状态
     */
    private Integer nstate;

    /**
     * Leaves every field null, so values must arrive through the setters before toEntity or update
     * is called, or those calls pass the nulls on to the entity.
     */
    public UserBankInfo4AppVO() {
    }

    /**
     * Copies all thirteen fields one to one from the entity, nstate included; a null entity throws
     * NullPointerException on the first getter call.
     */
    public UserBankInfo4AppVO(UserBankInfoEntity userBankInfoEntity) {
        this.id = userBankInfoEntity.getId();
        this.userId = userBankInfoEntity.getUserId();
        this.userType = userBankInfoEntity.getUserType();
        this.bankName = userBankInfoEntity.getBankName();
        this.cardNo = userBankInfoEntity.getCardNo();
        this.idCardNo = userBankInfoEntity.getIdCardNo();
        this.idCardInvalideDate = userBankInfoEntity.getIdCardInvalideDate();
        this.idCardImg1 = userBankInfoEntity.getIdCardImg1();
        this.idCardImg2 = userBankInfoEntity.getIdCardImg2();
        this.reserveMobile = userBankInfoEntity.getReserveMobile();
        this.noPasswordPay = userBankInfoEntity.getNoPasswordPay();
        this.userName = userBankInfoEntity.getUserName();
        this.nstate = userBankInfoEntity.getNstate();
    }

    /**
     * Overwrites only the bank name, identity card number, its validity value, both identity card
     * images, holder name, reserved mobile and no-password-pay flag, so id, userId, userType,
     * cardNo and nstate on the entity keep their current values. Null fields here are written as
     * null rather than skipped, so every editable field should be filled before calling.
     */
    public void update(UserBankInfoEntity userBankInfoEntity) {
        userBankInfoEntity.setBankName(bankName);
        userBankInfoEntity.setIdCardNo(idCardNo);
        userBankInfoEntity.setIdCardInvalideDate(idCardInvalideDate);
        userBankInfoEntity.setIdCardImg1(idCardImg1);
        userBankInfoEntity.setIdCardImg2(idCardImg2);
        userBankInfoEntity.setUserName(userName);
        userBankInfoEntity.setReserveMobile(reserveMobile);
        userBankInfoEntity.setNoPasswordPay(noPasswordPay);
    }

    /**
     * Returns a new entity instead of changing an existing one, and unlike update it also sets id,
     * userId, userType and cardNo from the values held here.
     */
    public UserBankInfoEntity toEntity() {
        UserBankInfoEntity userBankInfoVO = new UserBankInfoEntity();
        userBankInfoVO.setId(id);
        userBankInfoVO.setUserId(userId);
        userBankInfoVO.setUserType(userType);
        userBankInfoVO.setBankName(bankName);
        userBankInfoVO.setCardNo(cardNo);
        userBankInfoVO.setIdCardNo(idCardNo);
        userBankInfoVO.setIdCardInvalideDate(idCardInvalideDate);
        userBankInfoVO.setIdCardImg1(idCardImg1);
        userBankInfoVO.setIdCardImg2(idCardImg2);
        userBankInfoVO.setReserveMobile(reserveMobile);
        userBankInfoVO.setNoPasswordPay(noPasswordPay);
        userBankInfoVO.setUserName(userName);
        return userBankInfoVO;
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

    /**
     * The card number reaches an entity only through toEntity, since update never writes it.
     */
    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    /**
     * The validity value stays a Long through every conversion, with no date parsing or unit
     * change in this class.
     */
    public Long getIdCardInvalideDate() {
        return idCardInvalideDate;
    }

    public void setIdCardInvalideDate(Long idCardInvalideDate) {
        this.idCardInvalideDate = idCardInvalideDate;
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
