/*
 * Maps a t_org_community_link row that places one organisation, named by orgId and orgType and
 * scoped by corpId, in one community. The community is described by five location strings, from
 * country down to community. The class has no logic: each value is stored and returned as set by a
 * getter/setter pair with the column name on the getter, and none of the ids is a JPA relation.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Links an organisation (e.g. a business partner) to a residential community it serves.
 */
@Entity
@Table(name = "t_org_community_link")
public class OrgCommunityLinkEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	/**
	 * corpId is kept on the row beside orgId, so rows can be filtered by corp without going
	 * through the organisation. The class does not check that the two agree.
	 */
	private Long corpId;
	/**
	 * The five location levels are independent strings, and an empty or null level is stored as
	 * given. An organisation that serves several communities needs one row for each.
	 */
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;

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

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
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
