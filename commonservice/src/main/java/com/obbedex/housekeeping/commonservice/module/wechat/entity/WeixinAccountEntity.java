/*
 * Persists each WeChat account the platform manages as a row of t_weixin_account, with its id
 * inherited from AutoIdEntity. A row holds credentials (secret, token, aesKey), display data
 * (name, principal name, icon and QR links, secure domain), a link to an organisation through
 * orgId and orgType, and a set of Integer type codes and flags. Every column uses a wrapper type,
 * so a value that was never filled reads as null rather than zero.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * WeChat official account or third-party component account known to the platform.
 */
@Entity
@Table(name = "t_weixin_account")
public class WeixinAccountEntity extends AutoIdEntity {

	/**
	 * The menu and tip template entities carry a field with the same name and role, so changing
	 * how this value is formed affects their rows too.
	 */
	private String weixinId;
	private String originId;
	private String secret;
	private String token;
	private String aesKey;
	private String name;
	private String principalName;
	private String iconUrl;
	private String qrurl;
	private String secureDomain;
	private String desc1;
	private Long orgId;
	/**
	 * orgType, type, nstatus and the two typeInfo fields are Integer codes whose values are not
	 * defined in this class; null means the value was never set.
	 */
	private Integer orgType;
	private Integer type;
	private Integer nstatus;
	private Integer serviceTypeInfo;
	private Integer verifyTypeInfo;
	/**
	 * The isOpen flags are stored as Integer, not boolean, so any stored number and null are all
	 * possible values and callers must choose how to read them.
	 */
	private Integer isOpenStore;
	private Integer isOpenScan;
	private Integer isOpenPay;
	private Integer isOpenCard;
	private Integer isOpenShake;

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAesKey() {
		return aesKey;
	}

	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrincipalName() {
		return principalName;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getQrurl() {
		return qrurl;
	}

	public void setQrurl(String qrurl) {
		this.qrurl = qrurl;
	}

	public String getSecureDomain() {
		return secureDomain;
	}

	public void setSecureDomain(String secureDomain) {
		this.secureDomain = secureDomain;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	public Integer getServiceTypeInfo() {
		return serviceTypeInfo;
	}

	public void setServiceTypeInfo(Integer serviceTypeInfo) {
		this.serviceTypeInfo = serviceTypeInfo;
	}

	public Integer getVerifyTypeInfo() {
		return verifyTypeInfo;
	}

	public void setVerifyTypeInfo(Integer verifyTypeInfo) {
		this.verifyTypeInfo = verifyTypeInfo;
	}

	public Integer getIsOpenStore() {
		return isOpenStore;
	}

	public void setIsOpenStore(Integer isOpenStore) {
		this.isOpenStore = isOpenStore;
	}

	public Integer getIsOpenScan() {
		return isOpenScan;
	}

	public void setIsOpenScan(Integer isOpenScan) {
		this.isOpenScan = isOpenScan;
	}

	public Integer getIsOpenPay() {
		return isOpenPay;
	}

	public void setIsOpenPay(Integer isOpenPay) {
		this.isOpenPay = isOpenPay;
	}

	public Integer getIsOpenCard() {
		return isOpenCard;
	}

	public void setIsOpenCard(Integer isOpenCard) {
		this.isOpenCard = isOpenCard;
	}

	public Integer getIsOpenShake() {
		return isOpenShake;
	}

	public void setIsOpenShake(Integer isOpenShake) {
		this.isOpenShake = isOpenShake;
	}
}
