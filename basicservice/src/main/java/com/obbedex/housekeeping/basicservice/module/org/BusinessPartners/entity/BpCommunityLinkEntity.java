/*
 * Maps a row of t_bp_community_link that ties one bpId to one community, given as country,
 * province, city, district and community strings. Getters carry the column names, and the class
 * only stores values. A bpId that covers several communities needs one row for each, and nothing
 * here stops two rows from naming the same place.
 */
package com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A residential community served by a business partner.
 */
@Entity
@Table(name = "t_bp_community_link")
public class BpCommunityLinkEntity extends AutoIdEntity {

	/**
	 * bpId is a plain Long, not a JPA relation, so no join or cascade follows from it.
	 */
	private Long bpId;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;

	@Column(name = "bp_id")
	public Long getBpId() {
		return bpId;
	}

	public void setBpId(Long bpId) {
		this.bpId = bpId;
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
}
