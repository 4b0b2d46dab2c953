/*
 * Maps one row of t_user_address, an address owned by a user of a corp. It holds the contact name
 * and phone, the place split from country down to a free-text address, coordinates, an org and BP
 * link, several area figures, flags for default, delete and modify, a status and create and update
 * times. Every value is a boxed type, so any of them can be null and must be checked before
 * unboxing. Columns are bound by the @Column on each getter except the two link names.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.address;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User address
 */
@Entity
@Table(name = "t_user_address")
public class UserAddressEntity extends AutoIdEntity {

	private Long corpId;
	private Long userId;
	/**
	 * Needed beside userId to say which user table the owner id points into.
	 */
	private Integer userType;
	private String userName;
	private String tel;
	private String title;
	/**
	 * The place is split into separate columns, so a search by city or district can match one
	 * column instead of parsing the address text.
	 */
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;
	private String sniper;
	private String address;
	/**
	 * Like lat, lng is a whole number in a Long, so any fractional part must be scaled in by the
	 * writer and scaled out by the reader in the same way.
	 */
	private Long lat;
	private Long lng;
	/**
	 * Integer flag, not a Boolean, so code should compare it with the value its writer uses, not
	 * test it for truth.
	 */
	private Integer isDefault;
	private Long linkOrgId;
	private Integer linkOrgType;
	private Long linkbpId;
	private String linkOrgName;
	private String linkBPName;
	/**
	 * The four area figures are whole numbers in a Long, with no unit fixed in this class.
	 */
	private Long settlementArea;
	private Long constructionArea;
	private Long givenArea;
	private Long buildPrivateArea;
	/**
	 * canDelete and canModify are Integer flags kept on the row, and this class does not enforce
	 * them; any check must be made by the code that deletes or edits.
	 */
	private Integer canDelete;
	private Integer canModify;
	private Integer nstatus;
	private Long createTime;
	private Long updateTime;
	private Integer serviceTime4Jz;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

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

	@Column(name = "user_name")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "tel")
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	@Column(name = "sniper")
	public String getSniper() {
		return sniper;
	}

	public void setSniper(String sniper) {
		this.sniper = sniper;
	}

	@Column(name = "address")
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Column(name = "lat")
	public Long getLat() {
		return lat;
	}

	public void setLat(Long lat) {
		this.lat = lat;
	}

	@Column(name = "lng")
	public Long getLng() {
		return lng;
	}

	public void setLng(Long lng) {
		this.lng = lng;
	}

	@Column(name = "is_default")
	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	@Column(name = "link_org_id")
	public Long getLinkOrgId() {
		return linkOrgId;
	}

	public void setLinkOrgId(Long linkOrgId) {
		this.linkOrgId = linkOrgId;
	}

	@Column(name = "link_org_type")
	public Integer getLinkOrgType() {
		return linkOrgType;
	}

	public void setLinkOrgType(Integer linkOrgType) {
		this.linkOrgType = linkOrgType;
	}

	/**
	 * The column is link_bp_id while the property is linkbpId, so a JPQL query must use linkbpId
	 * and native SQL must use link_bp_id.
	 */
	@Column(name = "link_bp_id")
	public Long getLinkbpId() {
		return linkbpId;
	}

	public void setLinkbpId(Long linkbpId) {
		this.linkbpId = linkbpId;
	}

	public String getLinkOrgName() {
		return linkOrgName;
	}

	public void setLinkOrgName(String linkOrgName) {
		this.linkOrgName = linkOrgName;
	}

	public String getLinkBPName() {
		return linkBPName;
	}

	public void setLinkBPName(String linkBPName) {
		this.linkBPName = linkBPName;
	}

	@Column(name = "settlement_area")
	public Long getSettlementArea() {
		return settlementArea;
	}

	public void setSettlementArea(Long settlementArea) {
		this.settlementArea = settlementArea;
	}

	@Column(name = "construction_area")
	public Long getConstructionArea() {
		return constructionArea;
	}

	public void setConstructionArea(Long constructionArea) {
		this.constructionArea = constructionArea;
	}

	@Column(name = "given_area")
	public Long getGivenArea() {
		return givenArea;
	}

	public void setGivenArea(Long givenArea) {
		this.givenArea = givenArea;
	}

	@Column(name = "build_private_area")
	public Long getBuildPrivateArea() {
		return buildPrivateArea;
	}

	public void setBuildPrivateArea(Long buildPrivateArea) {
		this.buildPrivateArea = buildPrivateArea;
	}

	@Column(name = "can_delete")
	public Integer getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(Integer canDelete) {
		this.canDelete = canDelete;
	}

	@Column(name = "can_modify")
	public Integer getCanModify() {
		return canModify;
	}

	public void setCanModify(Integer canModify) {
		this.canModify = canModify;
	}

	/**
	 * Spelled nstatus in both the property and the column.
	 */
	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Column(name = "update_time")
	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Keep this string as it is: it is the exact column name, and changing it breaks the mapping
	 * to t_user_address.
	 */
	@Column(name = "service_time4_jz")
	public Integer getServiceTime4Jz() {
		return serviceTime4Jz;
	}

	public void setServiceTime4Jz(Integer serviceTime4Jz) {
		this.serviceTime4Jz = serviceTime4Jz;
	}
}
