/*
 * JPA entity mapped to table t_weixin_auth_link. Each row ties a component app id and a WeChat app
 * id to a corp id. It also holds the authorization code with its expiry, the refresh token, the
 * function info string and the authorization time, behind plain getters and setters.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Authorisation of an official account to a third-party component.
 */
@Entity
@Table(name = "t_weixin_auth_link")
public class WeixinAuthLinkEntity extends AutoIdEntity {

	private String componetAppId;
	private String weixinAppId;
	private Long corpId;
	private String openAuthCode;
	/**
	 * Long rather than long, so a row saved without a code expiry reads back as null instead of 0.
	 */
	private Long openAuthCodeExpiredTime;
	private String refreshToken;
	private String funcInfo;
	/**
	 * Also a wrapper, so an unset authorization time is null; nothing here converts or checks the
	 * time values.
	 */
	private Long authTime;

	public String getComponetAppId() {
		return componetAppId;
	}

	public void setComponetAppId(String componetAppId) {
		this.componetAppId = componetAppId;
	}

	public String getWeixinAppId() {
		return weixinAppId;
	}

	public void setWeixinAppId(String weixinAppId) {
		this.weixinAppId = weixinAppId;
	}

	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	public String getOpenAuthCode() {
		return openAuthCode;
	}

	public void setOpenAuthCode(String openAuthCode) {
		this.openAuthCode = openAuthCode;
	}

	public Long getOpenAuthCodeExpiredTime() {
		return openAuthCodeExpiredTime;
	}

	public void setOpenAuthCodeExpiredTime(Long openAuthCodeExpiredTime) {
		this.openAuthCodeExpiredTime = openAuthCodeExpiredTime;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getFuncInfo() {
		return funcInfo;
	}

	public void setFuncInfo(String funcInfo) {
		this.funcInfo = funcInfo;
	}

	public Long getAuthTime() {
		return authTime;
	}

	public void setAuthTime(Long authTime) {
		this.authTime = authTime;
	}
}
