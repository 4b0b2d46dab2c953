/*
 * Persistent shop record mapped to table t_org_shop. It adds to the inherited organisation fields
 * a parent corporation id, a hotline, opening and closing time values, a pin flag and the bound
 * shop-chief account. Column mappings sit on the getters, not on the fields. The distance value
 * has no column mapping: ShopServiceImpl sets it during nearby-shop searches.
 */
package com.obbedex.housekeeping.basicservice.module.org.shop.entity;

import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnore;

@Entity
@Table(name = "t_org_shop")
public class ShopInfoEntity extends OrgInfoEntity{
	
	private Long corpId;			//企业组织ID

	private String hotline;
	
	private Integer officeTime;
	
	private Integer closeTime;	
	
	private Integer suggest; 		//是否为置顶店铺：1：是，0：否。
	//店铺店长绑定账户	
	private Long shopChiefUserId;
	/**
	 * Type code of the bound chief account, stored next to its user id and name.
	 */
	private Integer shopChiefUserType;
	private String shopChiefUserName;
	@JsonIgnore
	private Double distance;
	

	/**
	 * corp_id is declared not null in the mapping, so a shop needs its corporation id before it is
	 * stored.
	 */
	@Column(name = "corp_id", nullable = false)
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "suggest")
	public Integer getSuggest() {
		return suggest;
	}

	public void setSuggest(Integer suggest) {
		this.suggest = suggest;
	}

	/**
	 * The three shopchief_* columns together record the single account bound as the shop's chief.
	 */
	@Column(name = "shopchief_userid")
	public Long getShopChiefUserId() {
		return shopChiefUserId;
	}

	public void setShopChiefUserId(Long shopChiefUserId) {
		this.shopChiefUserId = shopChiefUserId;
	}

	@Column(name = "shopchief_usertype")
	public Integer getShopChiefUserType() {
		return shopChiefUserType;
	}

	public void setShopChiefUserType(Integer shopChiefUserType) {
		this.shopChiefUserType = shopChiefUserType;
	}

	@Column(name = "shopchief_username", length=64)
	public String getShopChiefUserName() {
		return shopChiefUserName;
	}

	public void setShopChiefUserName(String shopChiefUserName) {
		this.shopChiefUserName = shopChiefUserName;
	}

	@Column(name = "hotline", length=64)
	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	@Column(name = "office_time", length=64)
	public Integer getOfficeTime() {
		return officeTime;
	}

	public void setOfficeTime(Integer officeTime) {
		this.officeTime = officeTime;
	}

	@Column(name = "close_time", length=64)
	public Integer getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(Integer closeTime) {
		this.closeTime = closeTime;
	}

	@JsonIgnore
	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}
	
}
