/*
 * Moves a customer address between UserAddressEntity and the WeChat shop. For output, the entity
 * constructor copies the stored address, and then copyLinkOrg and copyPayTypeList add data from
 * other entities. For input, toEntity builds a new entity and update applies the VO's non-null
 * fields onto an existing one. Because toEntity reuses update, both paths treat nulls the same
 * way.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.user;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import java.util.List;

/**
 * A customer's address in the WeChat shop, with the pay types offered there.
 */
public class WechatUserAddressVO {
	private Long id;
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
	private Integer isDefault;
	private Long linkOrgId;
	private Integer linkOrgType;
	private String linkOrgName;
	/**
	 * Null until copyPayTypeList runs; neither constructor fills it.
	 */
	private List<Integer> payTypeList;

	public WechatUserAddressVO() {
	}

	/**
	 * Copies the address and the stored linkOrgName but not the pay types, which need
	 * copyPayTypeList afterwards.
	 */
	public WechatUserAddressVO(UserAddressEntity entity) {
		this.id = entity.getId();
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
		this.isDefault = entity.getIsDefault();
		this.linkOrgId = entity.getLinkOrgId();
		this.linkOrgType = entity.getLinkOrgType();
		this.linkOrgName = entity.getLinkOrgName();
	}

	/**
	 * Replaces the linkOrgName taken from the address entity with the org's name; a null org keeps
	 * the earlier value.
	 */
	public void copyLinkOrg(OrgInfoEntity org) {
		if (org != null) {
			this.linkOrgName = org.getName();
		}
	}

	/**
	 * A new list is assigned on every call, so a null input yields an empty list rather than null,
	 * and entries from earlier calls are dropped. Pay types keep the links' order, duplicates
	 * included.
	 */
	public void copyPayTypeList(List<OrgPayTypeLinkEntity> list) {
		this.payTypeList = Lists.newArrayList();
		if (list == null) {
			return;
		}
		for (OrgPayTypeLinkEntity link : list) {
			this.payTypeList.add(link.getPayType());
		}
	}

	/**
	 * isDefault starts at 0, and update overrides it only when this VO sets one. linkOrgId and
	 * linkOrgType are set after update and only here, so update alone never changes an address's
	 * link org. The id is not copied.
	 */
	public UserAddressEntity toEntity() {
		UserAddressEntity entity = new UserAddressEntity();
		entity.setIsDefault(0);
		update(entity);
		entity.setLinkOrgId(linkOrgId);
		entity.setLinkOrgType(linkOrgType);
		return entity;
	}

	/** Copies the fields given in this VO onto the entity. */
	public void update(UserAddressEntity entity) {
		if (userName != null) entity.setUserName(userName);
		if (tel != null) entity.setTel(tel);
		if (country != null) entity.setCountry(country);
		if (province != null) entity.setProvince(province);
		if (city != null) entity.setCity(city);
		if (district != null) entity.setDistrict(district);
		if (community != null) entity.setCommunity(community);
		if (address != null) entity.setAddress(address);
		if (lat != null) entity.setLat(lat);
		if (lng != null) entity.setLng(lng);
		if (isDefault != null) entity.setIsDefault(isDefault);
		entity.setUpdateTime(System.currentTimeMillis());
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public Long getLinkOrgId() {
		return linkOrgId;
	}

	public void setLinkOrgId(Long linkOrgId) {
		this.linkOrgId = linkOrgId;
	}

	public Integer getLinkOrgType() {
		return linkOrgType;
	}

	public void setLinkOrgType(Integer linkOrgType) {
		this.linkOrgType = linkOrgType;
	}

	public String getLinkOrgName() {
		return linkOrgName;
	}

	public void setLinkOrgName(String linkOrgName) {
		this.linkOrgName = linkOrgName;
	}

	public List<Integer> getPayTypeList() {
		return payTypeList;
	}

	public void setPayTypeList(List<Integer> payTypeList) {
		this.payTypeList = payTypeList;
	}
}
