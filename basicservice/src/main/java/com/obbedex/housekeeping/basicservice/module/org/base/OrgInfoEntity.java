/*
 * Declares, as a JPA mapped superclass, the columns that concrete entities inherit, so each
 * subclass's own table must contain all of them. The class adds no table or query of its own and
 * has no logic. Each field is a wrapper value stored and returned as set by a getter/setter pair,
 * with the column name on the getter. Changing a column name or type here changes the mapping of
 * every subclass at once.
 */
package com.obbedex.housekeeping.basicservice.module.org.base;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Columns shared by every organisation table (corp, shop, business partner).
 */
@MappedSuperclass
public abstract class OrgInfoEntity extends AutoIdEntity {

	private String name;
	private String code;
	/**
	 * type and orgType are two independent Integer fields, and nothing here ties one to the other.
	 */
	private Integer type;
	private String title;
	private String sniper;
	private String province;
	private String city;
	private String district;
	private String community;
	private String address;
	/**
	 * lat and lng are Long rather than floating point, so coordinates are stored as whole numbers.
	 * This class does no conversion, so any scaling is done by the code that sets and reads them.
	 */
	private Long lat;
	private Long lng;
	private String linkTelephone;
	private String headImg;
	private String logoUrl;
	private String eshopUrl;
	private String wechatAppId;
	private String desc1;
	/**
	 * nstatus is an Integer code. Null and every number pass through unchecked.
	 */
	private Integer nstatus;
	/**
	 * orgId and orgType together name another organisation row by id and kind. They are plain
	 * values, not a JPA relation, so nothing here loads or checks the row they point at.
	 */
	private Long orgId;
	private Integer orgType;

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "code")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "type")
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "sniper")
	public String getSniper() {
		return sniper;
	}

	public void setSniper(String sniper) {
		this.sniper = sniper;
	}

	@Column(name = "province")
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	@Column(name = "city")
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Column(name = "district")
	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Column(name = "community")
	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	@Column(name = "address")
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Column(name = "lat")
	public Long getLat() {
		return lat;
	}

	public void setLat(Long lat) {
		this.lat = lat;
	}

	@Column(name = "lng")
	public Long getLng() {
		return lng;
	}

	public void setLng(Long lng) {
		this.lng = lng;
	}

	@Column(name = "link_telephone")
	public String getLinkTelephone() {
		return linkTelephone;
	}

	public void setLinkTelephone(String linkTelephone) {
		this.linkTelephone = linkTelephone;
	}

	@Column(name = "head_img")
	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	@Column(name = "logo_url")
	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Column(name = "eshop_url")
	public String getEshopUrl() {
		return eshopUrl;
	}

	public void setEshopUrl(String eshopUrl) {
		this.eshopUrl = eshopUrl;
	}

	/**
	 * The column is wechat_appid while the property is wechatAppId. This explicit name is what
	 * fixes the mapping, and without it JPA's default naming would decide the column name.
	 */
	@Column(name = "wechat_appid")
	public String getWechatAppId() {
		return wechatAppId;
	}

	public void setWechatAppId(String wechatAppId) {
		this.wechatAppId = wechatAppId;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}
}
