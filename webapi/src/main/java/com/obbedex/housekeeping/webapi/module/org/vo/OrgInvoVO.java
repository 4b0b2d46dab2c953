/*
 * Plain bean describing an organization: name, code, type, title, address and place fields,
 * coordinates, contact and image links, shop and WeChat app ids, status, and the organization it
 * is tied to. It has no entity constructor or conversion, so callers fill it through setters. Its
 * fields are protected so subclasses can read and write them directly.
 */
package com.obbedex.housekeeping.webapi.module.org.vo;


public class OrgInvoVO {
	/**
	 * Every field is a boxed type, so one that was never set stays null rather than zero or false.
	 * A reader can therefore tell an unset value apart from a real zero.
	 */
	protected Long id;
	protected String name;
	protected String code;
	protected Integer type;
	protected String title;
	protected String sniper;
	protected String province;
	protected String city;
	protected String district;
	protected String community;
	protected String address;
	/**
	 * lat and lng are held as separate Double values with no range check; either can be null on
	 * its own.
	 */
	protected Double lat;
	protected Double lng;
	protected String linkTelephone;
	protected String headImg;
	protected String logoUrl;
	protected String eshopUrl;
	protected String wechatAppId;
	protected String desc1;
	protected Integer nstatus;
	/**
	 * orgId, orgType and orgName are stored apart from id and name, and nothing here keeps the two
	 * sets consistent.
	 */
	protected Long orgId;
	protected Integer orgType;
	protected Integer selfType;
	protected String orgName;

	/**
	 * Leaves all fields null. The setters store values as given, with no trimming or validation,
	 * so setNstatus(null) or setLat(null) clears a value.
	 */
	public OrgInvoVO() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSniper() {
		return sniper;
	}

	public void setSniper(String sniper) {
		this.sniper = sniper;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public String getLinkTelephone() {
		return linkTelephone;
	}

	public void setLinkTelephone(String linkTelephone) {
		this.linkTelephone = linkTelephone;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getEshopUrl() {
		return eshopUrl;
	}

	public void setEshopUrl(String eshopUrl) {
		this.eshopUrl = eshopUrl;
	}

	public String getWechatAppId() {
		return wechatAppId;
	}

	public void setWechatAppId(String wechatAppId) {
		this.wechatAppId = wechatAppId;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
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

	public Integer getSelfType() {
		return selfType;
	}

	public void setSelfType(Integer selfType) {
		this.selfType = selfType;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
