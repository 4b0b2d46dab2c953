/*
 * Maps an area assignment for a user, given by userId and userType, down to country, province,
 * city, district, community, buildings and unit. It moves these between SalesmanAreaLinkEntity and
 * the web layer. The constructor reads an entity, toEntity builds a new one from every field, and
 * update merges an edit into an entity already loaded.
 */
package com.obbedex.housekeeping.webapi.module.sales.vo;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanAreaLinkEntity;

public class SalesmanAreaLinkVO {
	private Long id;
	private Long userId;
	private Integer userType;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;
	private String buildings;
	private String unit;

	public SalesmanAreaLinkVO() {
	}

	/**
	 * Copies all ten entity fields unchanged; a null entity throws NullPointerException.
	 */
	public SalesmanAreaLinkVO(SalesmanAreaLinkEntity entity) {
		this.id = entity.getId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.country = entity.getCountry();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.district = entity.getDistrict();
		this.community = entity.getCommunity();
		this.buildings = entity.getBuildings();
		this.unit = entity.getUnit();
	}

	/**
	 * Sets every field, id and nulls included, on a fresh entity. A VO with only some fields set
	 * therefore yields an entity whose other fields are null. To edit a stored record, update
	 * keeps the values the edit leaves out.
	 */
	public SalesmanAreaLinkEntity toEntity() {
		SalesmanAreaLinkEntity entity = new SalesmanAreaLinkEntity();
		entity.setId(this.id);
		entity.setUserId(this.userId);
		entity.setUserType(this.userType);
		entity.setCountry(this.country);
		entity.setProvince(this.province);
		entity.setCity(this.city);
		entity.setDistrict(this.district);
		entity.setCommunity(this.community);
		entity.setBuildings(this.buildings);
		entity.setUnit(this.unit);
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

	public String getBuildings() {
		return buildings;
	}

	public void setBuildings(String buildings) {
		this.buildings = buildings;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/** Writes the fields sent with an edit onto the stored record; absent fields are kept. */
	public void update(SalesmanAreaLinkEntity entity) {
		// Merges nine fields, including userId and userType, so an edit can change which user the
		// area is tied to; only id is never written here. A non-null empty string still
		// overwrites. Example: an edit with userId and unit set changes those two and keeps the
		// other seven.
		if (this.userId != null) entity.setUserId(this.userId);
		if (this.userType != null) entity.setUserType(this.userType);
		if (this.country != null) entity.setCountry(this.country);
		if (this.province != null) entity.setProvince(this.province);
		if (this.city != null) entity.setCity(this.city);
		if (this.district != null) entity.setDistrict(this.district);
		if (this.community != null) entity.setCommunity(this.community);
		if (this.buildings != null) entity.setBuildings(this.buildings);
		if (this.unit != null) entity.setUnit(this.unit);
	}
}
