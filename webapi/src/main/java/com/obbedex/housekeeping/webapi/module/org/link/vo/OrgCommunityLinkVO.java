/*
 * Maps a link between an organization (orgId, orgType, corpId) and a place, from country down to
 * community, between OrgCommunityLinkEntity and the web layer. Data comes in through the
 * constructor or setters. It goes out either as a whole new entity from toEntity or as a merge
 * into a loaded entity through update.
 */
package com.obbedex.housekeeping.webapi.module.org.link.vo;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;

public class OrgCommunityLinkVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private Long corpId;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;

	public OrgCommunityLinkVO() {
	}

	/**
	 * Copies all nine entity fields unchanged; a null entity throws NullPointerException.
	 */
	public OrgCommunityLinkVO(OrgCommunityLinkEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.corpId = entity.getCorpId();
		this.country = entity.getCountry();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.district = entity.getDistrict();
		this.community = entity.getCommunity();
	}

	/**
	 * Sets every field on a new entity, nulls included, so it suits creating a record. For editing
	 * an existing one, update keeps the stored values that the edit leaves out.
	 */
	public OrgCommunityLinkEntity toEntity() {
		OrgCommunityLinkEntity entity = new OrgCommunityLinkEntity();
		entity.setId(this.id);
		entity.setOrgId(this.orgId);
		entity.setOrgType(this.orgType);
		entity.setCorpId(this.corpId);
		entity.setCountry(this.country);
		entity.setProvince(this.province);
		entity.setCity(this.city);
		entity.setDistrict(this.district);
		entity.setCommunity(this.community);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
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

	/** Writes the fields sent with an edit onto the stored record; absent fields are kept. */
	public void update(OrgCommunityLinkEntity entity) {
		// Merges only the five place fields; id, orgId, orgType and corpId on the entity stay as
		// they were even when set on this VO. Example: an edit carrying district and community
		// changes those two and leaves country, province and city.
		if (this.country != null) entity.setCountry(this.country);
		if (this.province != null) entity.setProvince(this.province);
		if (this.city != null) entity.setCity(this.city);
		if (this.district != null) entity.setDistrict(this.district);
		if (this.community != null) entity.setCommunity(this.community);
	}
}
