/*
 * Moves a phone customer's address between UserAddressEntity and the workers' app as a full copy
 * in both directions: the entity constructor reads eighteen fields, and toEntity writes the same
 * eighteen into a new entity. Areas stay in the entity's stored unit, which UserOrderAddressVO
 * shows to be hundredths of a square metre, so 12050 here means 120.50 m². Unlike
 * UserOrderAddressVO, this class does no rounding and computes no settlement sum.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.user;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;

/**
 * A phone customer's address in the workers' app.
 */
public class UserAddressVO {
	private Long id;
	private Long userId;
	private Integer userType;
	private String userName;
	private String tel;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;
	private String address;
	private Long lat;
	private Long lng;
	/**
	 * Taken as stored. UserOrderAddressVO sets it as the sum of the three areas, but this class
	 * neither checks nor recomputes that sum, so a value set by the caller goes to the entity
	 * unchanged.
	 */
	private Long settlementArea;
	private Long constructionArea;
	private Long givenArea;
	private Long buildPrivateArea;
	/**
	 * Copied out and back unchanged, so toEntity passes the caller's createTime, null included, to
	 * the new entity.
	 */
	private Long createTime;

	public UserAddressVO() {
	}

	/**
	 * Unlike WechatUserAddressVO, this copy includes userId, userType, the four areas and
	 * createTime. A null entity fails at the first getter.
	 */
	public UserAddressVO(UserAddressEntity entity) {
		this.id = entity.getId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.userName = entity.getUserName();
		this.tel = entity.getTel();
		this.country = entity.getCountry();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.district = entity.getDistrict();
		this.community = entity.getCommunity();
		this.address = entity.getAddress();
		this.lat = entity.getLat();
		this.lng = entity.getLng();
		this.settlementArea = entity.getSettlementArea();
		this.constructionArea = entity.getConstructionArea();
		this.givenArea = entity.getGivenArea();
		this.buildPrivateArea = entity.getBuildPrivateArea();
		this.createTime = entity.getCreateTime();
	}

	/**
	 * Sets every field, nulls included, unlike the skip-null updates of WechatUserAddressVO and
	 * UserOrderAddressVO, and it stamps no updateTime. For example, an address with only tel set
	 * produces an entity whose other seventeen fields are null.
	 */
	public UserAddressEntity toEntity() {
		UserAddressEntity entity = new UserAddressEntity();
		entity.setId(id);
		entity.setUserId(userId);
		entity.setUserType(userType);
		entity.setUserName(userName);
		entity.setTel(tel);
		entity.setCountry(country);
		entity.setProvince(province);
		entity.setCity(city);
		entity.setDistrict(district);
		entity.setCommunity(community);
		entity.setAddress(address);
		entity.setLat(lat);
		entity.setLng(lng);
		entity.setSettlementArea(settlementArea);
		entity.setConstructionArea(constructionArea);
		entity.setGivenArea(givenArea);
		entity.setBuildPrivateArea(buildPrivateArea);
		entity.setCreateTime(createTime);
		return entity;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public Long getSettlementArea() {
		return settlementArea;
	}

	public void setSettlementArea(Long settlementArea) {
		this.settlementArea = settlementArea;
	}

	public Long getConstructionArea() {
		return constructionArea;
	}

	public void setConstructionArea(Long constructionArea) {
		this.constructionArea = constructionArea;
	}

	public Long getGivenArea() {
		return givenArea;
	}

	public void setGivenArea(Long givenArea) {
		this.givenArea = givenArea;
	}

	public Long getBuildPrivateArea() {
		return buildPrivateArea;
	}

	public void setBuildPrivateArea(Long buildPrivateArea) {
		this.buildPrivateArea = buildPrivateArea;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
