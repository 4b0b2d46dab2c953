/*
 * Carries a shop's listing data to the WeChat shop side. The entity constructor pulls every field
 * out of a ShopInfoEntity in one pass, while the no-argument constructor and the setters let the
 * object be filled field by field instead. No value is converted, checked or derived here, so
 * coordinates, opening times and distance leave exactly as the entity holds them.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.org;

import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;

/**
 * A shop as listed in the WeChat shop.
 */
public class Shop4WechatVO {
	private Long id;
	private String name;
	private String title;
	private String province;
	private String city;
	private String district;
	private String community;
	private String address;
	/**
	 * Long values copied straight from the entity with no scaling, so their unit is whatever
	 * ShopInfoEntity uses.
	 */
	private Long lat;
	private Long lng;
	private String linkTelephone;
	private String headImg;
	private String logoUrl;
	private String hotline;
	/**
	 * Copied as an Integer with no unit change; closeTime below is handled the same way.
	 */
	private Integer officeTime;
	private Integer closeTime;
	/**
	 * Not computed in this class; the value is whatever the entity's getDistance returns, and it
	 * stays null when the entity has none.
	 */
	private Double distance;

	/**
	 * Leaves every field null until the setters fill them.
	 */
	public Shop4WechatVO() {
	}

	/**
	 * A null entity fails with NullPointerException at the first getter. The fields are Long,
	 * Integer, Double and String, all immutable, so later changes to the entity's fields do not
	 * reach this object.
	 */
	public Shop4WechatVO(ShopInfoEntity entity) {
		this.id = entity.getId();
		this.name = entity.getName();
		this.title = entity.getTitle();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.district = entity.getDistrict();
		this.community = entity.getCommunity();
		this.address = entity.getAddress();
		this.lat = entity.getLat();
		this.lng = entity.getLng();
		this.linkTelephone = entity.getLinkTelephone();
		this.headImg = entity.getHeadImg();
		this.logoUrl = entity.getLogoUrl();
		this.hotline = entity.getHotline();
		this.officeTime = entity.getOfficeTime();
		this.closeTime = entity.getCloseTime();
		this.distance = entity.getDistance();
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public Long getLat() {
		return lat;
	}

	public void setLat(Long lat) {
		this.lat = lat;
	}

	public Long getLng() {
		return lng;
	}

	public void setLng(Long lng) {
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

	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	public Integer getOfficeTime() {
		return officeTime;
	}

	public void setOfficeTime(Integer officeTime) {
		this.officeTime = officeTime;
	}

	public Integer getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(Integer closeTime) {
		this.closeTime = closeTime;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}
}
