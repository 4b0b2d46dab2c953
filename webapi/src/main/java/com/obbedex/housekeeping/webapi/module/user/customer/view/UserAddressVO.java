/*
 * Converts a user's address between UserAddressEntity, which stores coordinates and areas as
 * scaled whole numbers, and a view that holds them as decimals. The entity constructor divides the
 * coordinates by GeoUtils.SCALE and the four areas by 100. toEntity and updateAddress multiply
 * back and round to the nearest whole number. toEntity copies every stored field into a new
 * entity. updateAddress first trims the address parts through correctAddress, then writes only the
 * user-editable fields onto an existing entity.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.webapi.module.user.address.vo.AddressWorkerLinkVO;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import java.util.List;
import org.apache.commons.lang3.StringUtils;

public class UserAddressVO {
	private Long id;
	private Long corpId;
	private Long userId;
	private Integer userType;
	private String userName;
	private String tel;
	private String title;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;
	private String sniper;
	private String address;
	/**
	 * Holds the decimal form of the entity's scaled value; null stays null in both directions.
	 */
	private Double lat;
	private Double lng;
	private Integer isDefault;
	private Long linkOrgId;
	private Integer linkOrgType;
	private Long linkbpId;
	private String linkOrgName;
	private String linkBPName;
	/**
	 * The four areas carry two decimals: the entity keeps them multiplied by 100, so a stored
	 * 12050 reads here as 120.5.
	 */
	private Double settlementArea;
	private Double constructionArea;
	private Double givenArea;
	private Double buildPrivateArea;
	private Integer canDelete;
	private Integer canModify;
	private Integer nstatus;
	private Long createTime;
	private Long updateTime;
	private Integer serviceTime4Jz;
	/**
	 * Has no entity counterpart: no constructor or conversion reads or writes it, so it is filled
	 * only through its setter.
	 */
	private List<AddressWorkerLinkVO> workerLinkList;

	public UserAddressVO() {
	}

	/**
	 * A null entity throws NullPointerException at the first getter call. Each nullable numeric
	 * field is checked before scaling, so null stays null instead of becoming 0.
	 */
	public UserAddressVO(UserAddressEntity entity) {
		this.id = entity.getId();
		this.corpId = entity.getCorpId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.userName = entity.getUserName();
		this.tel = entity.getTel();
		this.title = entity.getTitle();
		this.country = entity.getCountry();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.district = entity.getDistrict();
		this.community = entity.getCommunity();
		this.sniper = entity.getSniper();
		this.address = entity.getAddress();
		// Multiplying by 1.0 makes the division floating point; whole-number division would cut
		// off the fraction before it reached the view.
		this.lat = entity.getLat() == null ? null : entity.getLat() * 1.0 / GeoUtils.SCALE;
		this.lng = entity.getLng() == null ? null : entity.getLng() * 1.0 / GeoUtils.SCALE;
		this.isDefault = entity.getIsDefault();
		this.linkOrgId = entity.getLinkOrgId();
		this.linkOrgType = entity.getLinkOrgType();
		this.linkbpId = entity.getLinkbpId();
		this.linkOrgName = entity.getLinkOrgName();
		this.linkBPName = entity.getLinkBPName();
		// For example, a stored settlementArea of 8575 becomes 8575 * 1.0 / 100 = 85.75.
		this.settlementArea = entity.getSettlementArea() == null ? null : entity.getSettlementArea() * 1.0 / 100;
		this.constructionArea = entity.getConstructionArea() == null ? null : entity.getConstructionArea() * 1.0 / 100;
		this.givenArea = entity.getGivenArea() == null ? null : entity.getGivenArea() * 1.0 / 100;
		this.buildPrivateArea = entity.getBuildPrivateArea() == null ? null : entity.getBuildPrivateArea() * 1.0 / 100;
		this.canDelete = entity.getCanDelete();
		this.canModify = entity.getCanModify();
		this.nstatus = entity.getNstatus();
		this.createTime = entity.getCreateTime();
		this.updateTime = entity.getUpdateTime();
		this.serviceTime4Jz = entity.getServiceTime4Jz();
	}

	/**
	 * Builds a new entity on every call and writes every stored field, including id, corpId and
	 * the timestamps exactly as held here; workerLinkList is not carried over.
	 */
	public UserAddressEntity toEntity() {
		UserAddressEntity entity = new UserAddressEntity();
		entity.setId(this.id);
		entity.setCorpId(this.corpId);
		entity.setUserId(this.userId);
		entity.setUserType(this.userType);
		entity.setUserName(this.userName);
		entity.setTel(this.tel);
		entity.setTitle(this.title);
		entity.setCountry(this.country);
		entity.setProvince(this.province);
		entity.setCity(this.city);
		entity.setDistrict(this.district);
		entity.setCommunity(this.community);
		entity.setSniper(this.sniper);
		entity.setAddress(this.address);
		// Math.round takes the nearest whole number rather than truncating, because the product of
		// a decimal and the scale is often a hair below the exact value.
		entity.setLat(this.lat == null ? null : Math.round(this.lat * GeoUtils.SCALE));
		entity.setLng(this.lng == null ? null : Math.round(this.lng * GeoUtils.SCALE));
		entity.setIsDefault(this.isDefault);
		entity.setLinkOrgId(this.linkOrgId);
		entity.setLinkOrgType(this.linkOrgType);
		entity.setLinkbpId(this.linkbpId);
		entity.setLinkOrgName(this.linkOrgName);
		entity.setLinkBPName(this.linkBPName);
		// For example, 0.29 * 100 is 28.999999999999996 in double arithmetic, and Math.round gives
		// 29 where a plain cast would give 28. Digits past the second decimal are lost: 120.504 is
		// stored as 12050.
		entity.setSettlementArea(this.settlementArea == null ? null : Math.round(this.settlementArea * 100));
		entity.setConstructionArea(this.constructionArea == null ? null : Math.round(this.constructionArea * 100));
		entity.setGivenArea(this.givenArea == null ? null : Math.round(this.givenArea * 100));
		entity.setBuildPrivateArea(this.buildPrivateArea == null ? null : Math.round(this.buildPrivateArea * 100));
		entity.setCanDelete(this.canDelete);
		entity.setCanModify(this.canModify);
		entity.setNstatus(this.nstatus);
		entity.setCreateTime(this.createTime);
		entity.setUpdateTime(this.updateTime);
		entity.setServiceTime4Jz(this.serviceTime4Jz);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getSniper() {
		return sniper;
	}

	public void setSniper(String sniper) {
		this.sniper = sniper;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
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

	public Double getSettlementArea() {
		return settlementArea;
	}

	public void setSettlementArea(Double settlementArea) {
		this.settlementArea = settlementArea;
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

	public Double getBuildPrivateArea() {
		return buildPrivateArea;
	}

	public void setBuildPrivateArea(Double buildPrivateArea) {
		this.buildPrivateArea = buildPrivateArea;
	}

	public Integer getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(Integer canDelete) {
		this.canDelete = canDelete;
	}

	public Integer getCanModify() {
		return canModify;
	}

	public void setCanModify(Integer canModify) {
		this.canModify = canModify;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getServiceTime4Jz() {
		return serviceTime4Jz;
	}

	public void setServiceTime4Jz(Integer serviceTime4Jz) {
		this.serviceTime4Jz = serviceTime4Jz;
	}

	public List<AddressWorkerLinkVO> getWorkerLinkList() {
		return workerLinkList;
	}

	public void setWorkerLinkList(List<AddressWorkerLinkVO> workerLinkList) {
		this.workerLinkList = workerLinkList;
	}

	/** Trims the address parts as typed, so empty parts show as empty. */
	public void correctAddress() {
		// trimToEmpty turns null into an empty string and strips leading and trailing whitespace,
		// so " Room 3 " becomes "Room 3". Only these five parts are trimmed; title, sniper,
		// userName and tel are left as they are.
		this.province = StringUtils.trimToEmpty(this.province);
		this.city = StringUtils.trimToEmpty(this.city);
		this.district = StringUtils.trimToEmpty(this.district);
		this.community = StringUtils.trimToEmpty(this.community);
		this.address = StringUtils.trimToEmpty(this.address);
	}

	/** Writes the user-edited address fields onto an existing address. */
	public void updateAddress(UserAddressEntity entity) {
		// Trimming runs first and changes this view's own fields too, not only what is written to
		// the entity.
		correctAddress();
		// The entity keeps its stored id, owner, country, linked organisation fields, canDelete,
		// canModify, nstatus, timestamps and serviceTime4Jz. A null in any written field is passed
		// to the setter as null rather than skipped.
		entity.setUserName(this.userName);
		entity.setTel(this.tel);
		entity.setTitle(this.title);
		entity.setProvince(this.province);
		entity.setCity(this.city);
		entity.setDistrict(this.district);
		entity.setCommunity(this.community);
		entity.setSniper(this.sniper);
		entity.setAddress(this.address);
		// Uses the same round-to-nearest scaling as toEntity, so both paths store identical values
		// for the same input.
		entity.setLat(this.lat == null ? null : Math.round(this.lat * GeoUtils.SCALE));
		entity.setLng(this.lng == null ? null : Math.round(this.lng * GeoUtils.SCALE));
		entity.setIsDefault(this.isDefault);
		entity.setSettlementArea(this.settlementArea == null ? null : Math.round(this.settlementArea * 100));
		entity.setConstructionArea(this.constructionArea == null ? null : Math.round(this.constructionArea * 100));
		entity.setGivenArea(this.givenArea == null ? null : Math.round(this.givenArea * 100));
		entity.setBuildPrivateArea(this.buildPrivateArea == null ? null : Math.round(this.buildPrivateArea * 100));
	}
}
