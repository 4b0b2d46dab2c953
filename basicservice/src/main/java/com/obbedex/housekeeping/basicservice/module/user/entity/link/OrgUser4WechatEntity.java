/*
 * Maps t_org_user_wechat, a user of an org known by WeChat, adding to the shared OrgUserEntity
 * columns. It holds the WeChat ids, nick name, sex and region, an avatar URL, a member phone and
 * three more phones, a test flag, the last IP, the bound sales user and binding time, a user
 * state, a consumer type and a description field.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.link;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Wechat user of an org
 */
@Entity
@Table(name = "t_org_user_wechat")
public class OrgUser4WechatEntity extends OrgUserEntity {

	private String weixinId;
	/**
	 * The column is openid here, without the underscore used in t_user_houseworker.
	 */
	private String openId;
	/**
	 * Property and column are both unionid in lowercase, so JPQL must write unionid, not unionId.
	 */
	private String unionid;
	private String nickName;
	private Integer sex;
	private String country;
	private String province;
	private String city;
	/**
	 * A separate column from the inherited headImage; setting one leaves the other unchanged.
	 */
	private String headimgurl;
	/**
	 * memberTel and telephone to telephone3 are four separate phone columns, so a search by phone
	 * must check each one.
	 */
	private String memberTel;
	private String telephone;
	private String telephone2;
	private String telephone3;
	/**
	 * Integer flag, so readers compare it with the value its writer uses and must not unbox a
	 * null.
	 */
	private Integer isTest;
	/**
	 * A String, so both IPv4 and IPv6 text forms fit without conversion.
	 */
	private String lastIp;
	/**
	 * salesUserId, salesUserType and bindSalesTime together record the bound sales user and when
	 * the binding was made; updating one without the others leaves them out of step.
	 */
	private Long salesUserId;
	private Integer salesUserType;
	private Long bindSalesTime;
	/**
	 * userState and consumerType are separate Integer columns, with no allowed values fixed in
	 * this class.
	 */
	private Integer userState;
	private Integer consumerType;
	/**
	 * Same desc1 name as in OrgUser4TelEntity, its own column in this table.
	 */
	private String desc1;

	@Column(name = "weixin_id")
	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	/**
	 * Keep this string as openid: it is the exact column name in t_org_user_wechat.
	 */
	@Column(name = "openid")
	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	@Column(name = "unionid")
	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	@Column(name = "nick_name")
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	@Column(name = "headimgurl")
	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	@Column(name = "member_tel")
	public String getMemberTel() {
		return memberTel;
	}

	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}

	@Column(name = "telephone")
	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	@Column(name = "telephone2")
	public String getTelephone2() {
		return telephone2;
	}

	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}

	@Column(name = "telephone3")
	public String getTelephone3() {
		return telephone3;
	}

	public void setTelephone3(String telephone3) {
		this.telephone3 = telephone3;
	}

	@Column(name = "is_test")
	public Integer getIsTest() {
		return isTest;
	}

	public void setIsTest(Integer isTest) {
		this.isTest = isTest;
	}

	@Column(name = "last_ip")
	public String getLastIp() {
		return lastIp;
	}

	public void setLastIp(String lastIp) {
		this.lastIp = lastIp;
	}

	@Column(name = "sales_user_id")
	public Long getSalesUserId() {
		return salesUserId;
	}

	public void setSalesUserId(Long salesUserId) {
		this.salesUserId = salesUserId;
	}

	@Column(name = "sales_user_type")
	public Integer getSalesUserType() {
		return salesUserType;
	}

	public void setSalesUserType(Integer salesUserType) {
		this.salesUserType = salesUserType;
	}

	@Column(name = "bind_sales_time")
	public Long getBindSalesTime() {
		return bindSalesTime;
	}

	public void setBindSalesTime(Long bindSalesTime) {
		this.bindSalesTime = bindSalesTime;
	}

	@Column(name = "user_state")
	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	@Column(name = "consumer_type")
	public Integer getConsumerType() {
		return consumerType;
	}

	public void setConsumerType(Integer consumerType) {
		this.consumerType = consumerType;
	}

	/**
	 * Keep this string in step with the column name in t_org_user_wechat, or the mapping breaks.
	 */
	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
}
