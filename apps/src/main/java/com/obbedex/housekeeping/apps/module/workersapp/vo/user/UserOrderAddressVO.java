/*
 * Applies a worker's address and area corrections for a service order onto a UserAddressEntity.
 * updateAddress writes only the fields this VO has set and converts areas from m² doubles to
 * rounded hundredths. It then recomputes the settlement area from the entity's three area values.
 * toEntity runs the same steps on a fresh entity.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.user;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;

/**
 * Address and areas (m²) of a service order, as corrected by the worker.
 */
public class UserOrderAddressVO {
	/**
	 * Neither toEntity nor updateAddress writes this value to the entity.
	 */
	private Long houseWorkerOrderId;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;
	private String address;
	private Long lat;
	private Long lng;
	private Double buildPrivateArea;
	private Double constructionArea;
	private Double givenArea;

	/**
	 * Fields this VO leaves null stay null on the new entity, so the settlement sum is set here
	 * only when all three areas are given.
	 */
	public UserAddressEntity toEntity() {
		UserAddressEntity entity = new UserAddressEntity();
		updateAddress(entity);
		return entity;
	}

	/** Copies the fields given in this VO onto the entity; areas are kept in hundredths of m². */
	public void updateAddress(UserAddressEntity entity) {
		if (country != null) entity.setCountry(country);
		if (province != null) entity.setProvince(province);
		if (city != null) entity.setCity(city);
		if (district != null) entity.setDistrict(district);
		if (community != null) entity.setCommunity(community);
		if (address != null) entity.setAddress(address);
		if (lat != null) entity.setLat(lat);
		if (lng != null) entity.setLng(lng);
		// Math.round on a double returns a long; for example, 85.456 × 100 = 8545.6 rounds to
		// 8546.
		if (buildPrivateArea != null) entity.setBuildPrivateArea(Math.round(buildPrivateArea * 100));
		if (constructionArea != null) entity.setConstructionArea(Math.round(constructionArea * 100));
		if (givenArea != null) entity.setGivenArea(Math.round(givenArea * 100));
		// Recomputed only when this call changed at least one area and all three stored areas are
		// non-null afterwards, so one new area combines with the two already stored. Example: with
		// stored construction 10000 and given 500, a new buildPrivateArea of 20.5 becomes 2050,
		// and the settlement is 12550. If no area is given, the stored settlement is left as it
		// was.
		if ((buildPrivateArea != null || constructionArea != null || givenArea != null)
				&& entity.getConstructionArea() != null && entity.getBuildPrivateArea() != null && entity.getGivenArea() != null)
			entity.setSettlementArea(entity.getConstructionArea() + entity.getBuildPrivateArea() + entity.getGivenArea());
	}

	public Long getHouseWorkerOrderId() {
		return houseWorkerOrderId;
	}

	public void setHouseWorkerOrderId(Long houseWorkerOrderId) {
		this.houseWorkerOrderId = houseWorkerOrderId;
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

	public Double getBuildPrivateArea() {
		return buildPrivateArea;
	}

	public void setBuildPrivateArea(Double buildPrivateArea) {
		this.buildPrivateArea = buildPrivateArea;
	}

	public Double getConstructionArea() {
		return constructionArea;
	}

	public void setConstructionArea(Double constructionArea) {
		this.constructionArea = constructionArea;
	}

	public Double getGivenArea() {
		return givenArea;
	}

	public void setGivenArea(Double givenArea) {
		this.givenArea = givenArea;
	}
}
