/*
 * Maps one salesman record under a corp id. It holds the user id and type, display name, phone, a
 * code, a commission ratio, a cash-withdrawal flag, a linked id, status, description and creation
 * time. It shares corpId, userId, userType and tel with SalesmanFetchLogEntity, but no JPA
 * relation joins the two tables, so they match by value only.
 */
package com.obbedex.housekeeping.basicservice.module.sales.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Salesman info
 */
@Entity
@Table(name = "t_sales_user_info")
public class SalesUserInfoEntity extends AutoIdEntity {

	private Long corpId;
	private Long userId;
	private Integer userType;
	private String userName;
	private String tel;
	/**
	 * The code is a plain String column, and no uniqueness is declared for it in this mapping.
	 */
	private String code;
	private Integer commissionRatio;
	/**
	 * This flag is kept as Integer rather than Boolean, so callers must compare numeric values and
	 * handle null.
	 */
	private Integer isCanFetchCash;
	/**
	 * The field linkbpId maps to the column link_bp_id. JPQL queries use linkbpId while native SQL
	 * uses link_bp_id.
	 */
	private Long linkbpId;
	private Integer nstatus;
	private String desc1;
	private Long createTime;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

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

	@Column(name = "tel")
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Column(name = "code")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "commission_ratio")
	public Integer getCommissionRatio() {
		return commissionRatio;
	}

	public void setCommissionRatio(Integer commissionRatio) {
		this.commissionRatio = commissionRatio;
	}

	@Column(name = "is_can_fetch_cash")
	public Integer getIsCanFetchCash() {
		return isCanFetchCash;
	}

	public void setIsCanFetchCash(Integer isCanFetchCash) {
		this.isCanFetchCash = isCanFetchCash;
	}

	@Column(name = "link_bp_id")
	public Long getLinkbpId() {
		return linkbpId;
	}

	public void setLinkbpId(Long linkbpId) {
		this.linkbpId = linkbpId;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
