/*
 * Moves a link record that ties a bpId to a place, from country down to community, between the
 * stored entity and the web layer. The constructor reads an entity, toEntity builds a new one from
 * every field, and update merges an edit into an entity that already exists.
 */
package com.obbedex.housekeeping.webapi.module.org.bp.vo;

import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BpCommunityLinkEntity;

public class BpCommunityLinkVO {
	private Long id;
	private Long bpId;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;

	public BpCommunityLinkVO() {
	}

	public BpCommunityLinkVO(BpCommunityLinkEntity entity) {
		this.id = entity.getId();
		this.bpId = entity.getBpId();
		this.country = entity.getCountry();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.district = entity.getDistrict();
		this.community = entity.getCommunity();
	}

	/**
	 * Copies id and bpId too, so a VO without an id gives an entity with a null id. The result is
	 * a fresh object, not tied to any stored record.
	 */
	public BpCommunityLinkEntity toEntity() {
		BpCommunityLinkEntity entity = new BpCommunityLinkEntity();
		entity.setId(this.id);
		entity.setBpId(this.bpId);
		entity.setCountry(this.country);
		entity.setProvince(this.province);
		entity.setCity(this.city);
		entity.setDistrict(this.district);
		entity.setCommunity(this.community);
		return entity;
	}

	/** Writes the fields sent with an edit onto the stored record; absent fields are kept. */
	public void update(BpCommunityLinkEntity entity) {
		// Only the five place fields are merged; id and bpId on the entity are never touched here.
		// A non-null empty string still overwrites. Example: an edit with only city set changes
		// city and keeps the other four.
		if (this.country != null) entity.setCountry(this.country);
		if (this.province != null) entity.setProvince(this.province);
		if (this.city != null) entity.setCity(this.city);
		if (this.district != null) entity.setDistrict(this.district);
		if (this.community != null) entity.setCommunity(this.community);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getBpId() {
		return bpId;
	}

	public void setBpId(Long bpId) {
		this.bpId = bpId;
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
}
