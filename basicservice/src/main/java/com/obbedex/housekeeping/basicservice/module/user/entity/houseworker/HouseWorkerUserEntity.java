/*
 * Maps t_user_houseworker, a house worker account, adding worker fields to the shared user columns
 * of OrgUserEntity. It holds contact and WeChat ids, job data such as skill level, category, chief
 * flag and divided ratio, ID card data, sex, home place and coordinates, work and user states,
 * induction and offline times, and a distance value. All fields are boxed, so any can be null.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.houseworker;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * House worker
 */
@Entity
@Table(name = "t_user_houseworker")
public class HouseWorkerUserEntity extends OrgUserEntity {

	private String mobile;
	private String nickName;
	/**
	 * The column is open_id here but openid in t_org_user_wechat, so SQL that spans both tables
	 * must use each table's own name.
	 */
	private String openId;
	private String weixinId;
	private String jobName;
	private Integer skillsLevel;
	/**
	 * A single String, so a worker has one category value per row.
	 */
	private String category;
	private Integer chief;
	/**
	 * Integer with no scale fixed here; readers must apply it the same way its writer intends.
	 */
	private Integer dividedRatio;
	private Integer employeeType;
	private String idCard;
	private String idCardAddress;
	private Integer sex;
	private String country;
	private String province;
	private String city;
	private String district;
	private String homeAddress;
	/**
	 * homeLat and homeLng are whole numbers in a Long, so fractional degrees must be scaled by the
	 * writer and reader alike.
	 */
	private Long homeLat;
	private Long homeLng;
	/**
	 * isWork and userState are separate Integer columns, so one can change without the other.
	 */
	private Integer isWork;
	private Integer userState;
	private Long inductionTime;
	private Long offlineTime;
	private Double distance;

	@Column(name = "mobile")
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Column(name = "nick_name")
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Column(name = "open_id")
	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	@Column(name = "weixin_id")
	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	@Column(name = "job_name")
	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	@Column(name = "skills_level")
	public Integer getSkillsLevel() {
		return skillsLevel;
	}

	public void setSkillsLevel(Integer skillsLevel) {
		this.skillsLevel = skillsLevel;
	}

	@Column(name = "category")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Column(name = "chief")
	public Integer getChief() {
		return chief;
	}

	public void setChief(Integer chief) {
		this.chief = chief;
	}

	@Column(name = "divided_ratio")
	public Integer getDividedRatio() {
		return dividedRatio;
	}

	public void setDividedRatio(Integer dividedRatio) {
		this.dividedRatio = dividedRatio;
	}

	@Column(name = "employee_type")
	public Integer getEmployeeType() {
		return employeeType;
	}

	public void setEmployeeType(Integer employeeType) {
		this.employeeType = employeeType;
	}

	@Column(name = "id_card")
	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	@Column(name = "id_card_address")
	public String getIdCardAddress() {
		return idCardAddress;
	}

	public void setIdCardAddress(String idCardAddress) {
		this.idCardAddress = idCardAddress;
	}

	@Column(name = "sex")
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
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

	@Column(name = "home_address")
	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	@Column(name = "home_lat")
	public Long getHomeLat() {
		return homeLat;
	}

	public void setHomeLat(Long homeLat) {
		this.homeLat = homeLat;
	}

	@Column(name = "home_lng")
	public Long getHomeLng() {
		return homeLng;
	}

	public void setHomeLng(Long homeLng) {
		this.homeLng = homeLng;
	}

	@Column(name = "is_work")
	public Integer getIsWork() {
		return isWork;
	}

	public void setIsWork(Integer isWork) {
		this.isWork = isWork;
	}

	@Column(name = "user_state")
	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	@Column(name = "induction_time")
	public Long getInductionTime() {
		return inductionTime;
	}

	public void setInductionTime(Long inductionTime) {
		this.inductionTime = inductionTime;
	}

	@Column(name = "offline_time")
	public Long getOfflineTime() {
		return offlineTime;
	}

	public void setOfflineTime(Long offlineTime) {
		this.offlineTime = offlineTime;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}
}
