/*
 * Maps one area row for a salesman, keyed by user id and user type. The address is split into
 * separate text levels from country down to unit. Each level is its own nullable String column, so
 * a row can leave the finer levels null.
 */
package com.obbedex.housekeeping.basicservice.module.sales.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Area a salesman serves
 */
@Entity
@Table(name = "t_salesman_area_link")
public class SalesmanAreaLinkEntity extends AutoIdEntity {

	/**
	 * userId together with userType identifies the salesman. There is no JPA relation to
	 * SalesUserInfoEntity, so the link holds by value only.
	 */
	private Long userId;
	private Integer userType;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;
	/**
	 * Buildings and unit are free text. Nothing here checks that they belong to the community or
	 * the higher levels above them.
	 */
	private String buildings;
	private String unit;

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

	@Column(name = "country")
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	@Column(name = "buildings")
	public String getBuildings() {
		return buildings;
	}

	public void setBuildings(String buildings) {
		this.buildings = buildings;
	}

	@Column(name = "unit")
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
