/*
 * Builds the view of a customer user that carries WeChat account fields, from OrgUser4WechatEntity
 * on top of the OrgUserVO base fields. The entity constructor copies desc1 and the entity's own
 * scalar fields. The app name, wallet, address list and salesman are added afterwards by the copy
 * methods; each turns one entity into its own view and ignores null. isBindTelUser and isSalesman
 * have no source in any method here. Data flows one way, from entities into the view, and nothing
 * writes back to an entity.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import java.util.List;
import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.UserWalletInfoVO;
import com.obbedex.housekeeping.webapi.module.sales.vo.SalesUserInfoVO;

public class OrgUser4WechatVO extends OrgUserVO {
	private Long corpId;
	private Long createTime;
	private Long createUserId;
	private Integer createUserType;
	private Long deleteTime;
	private Long lastLoginTime;
	private Long loginCount;
	private String weixinId;
	private String openId;
	private String unionid;
	private String nickName;
	private Integer sex;
	private String country;
	private String province;
	private String city;
	private String headimgurl;
	private String memberTel;
	private String telephone;
	private String telephone2;
	private String telephone3;
	private Integer isTest;
	private String lastIp;
	private Long salesUserId;
	private Integer salesUserType;
	private Long bindSalesTime;
	private Integer userState;
	private Integer consumerType;
	private String wechatAppName;
	/**
	 * Null until copyWalletInfo gets a non-null wallet or the setter is used.
	 */
	private UserWalletInfoVO walletInfo;
	/**
	 * Null until copyUserAddressList gets a non-null list; there is no empty default.
	 */
	private List<UserAddressVO> userAddress;
	/**
	 * Neither flag is derived from other fields here; both stay null unless a caller sets them.
	 */
	private Integer isBindTelUser;
	private Integer isSalesman;
	/**
	 * Filled by copySalesman, which does not touch isSalesman; a caller that sets one must set the
	 * other itself.
	 */
	private SalesUserInfoVO salesmanInfo;

	public OrgUser4WechatVO() {
	}

	/**
	 * The cast selects the OrgUser4WechatEntity constructor instead of calling this one again. A
	 * user of any other runtime type makes the cast throw ClassCastException.
	 */
	public OrgUser4WechatVO(OrgUserEntity user) {
		this((OrgUser4WechatEntity) user);
	}

	/**
	 * Every getter is read unconditionally, so null values are copied as null and openId, unionid
	 * and nickName arrive exactly as stored.
	 */
	public OrgUser4WechatVO(OrgUser4WechatEntity entity) {
		super(entity);
		// Assigned after super(entity) returns, so this value replaces whatever the superclass may
		// have set for desc1.
		this.desc1 = entity.getDesc1();
		this.corpId = entity.getCorpId();
		this.createTime = entity.getCreateTime();
		this.createUserId = entity.getCreateUserId();
		this.createUserType = entity.getCreateUserType();
		this.deleteTime = entity.getDeleteTime();
		this.lastLoginTime = entity.getLastLoginTime();
		this.loginCount = entity.getLoginCount();
		this.weixinId = entity.getWeixinId();
		this.openId = entity.getOpenId();
		this.unionid = entity.getUnionid();
		this.nickName = entity.getNickName();
		this.sex = entity.getSex();
		this.country = entity.getCountry();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.headimgurl = entity.getHeadimgurl();
		this.memberTel = entity.getMemberTel();
		this.telephone = entity.getTelephone();
		this.telephone2 = entity.getTelephone2();
		this.telephone3 = entity.getTelephone3();
		this.isTest = entity.getIsTest();
		this.lastIp = entity.getLastIp();
		this.salesUserId = entity.getSalesUserId();
		this.salesUserType = entity.getSalesUserType();
		this.bindSalesTime = entity.getBindSalesTime();
		this.userState = entity.getUserState();
		this.consumerType = entity.getConsumerType();
	}


	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

	public Integer getCreateUserType() {
		return createUserType;
	}

	public void setCreateUserType(Integer createUserType) {
		this.createUserType = createUserType;
	}

	public Long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Long deleteTime) {
		this.deleteTime = deleteTime;
	}

	public Long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Long getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(Long loginCount) {
		this.loginCount = loginCount;
	}

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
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

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getMemberTel() {
		return memberTel;
	}

	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephone2() {
		return telephone2;
	}

	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}

	public String getTelephone3() {
		return telephone3;
	}

	public void setTelephone3(String telephone3) {
		this.telephone3 = telephone3;
	}

	public Integer getIsTest() {
		return isTest;
	}

	public void setIsTest(Integer isTest) {
		this.isTest = isTest;
	}

	public String getLastIp() {
		return lastIp;
	}

	public void setLastIp(String lastIp) {
		this.lastIp = lastIp;
	}

	public Long getSalesUserId() {
		return salesUserId;
	}

	public void setSalesUserId(Long salesUserId) {
		this.salesUserId = salesUserId;
	}

	public Integer getSalesUserType() {
		return salesUserType;
	}

	public void setSalesUserType(Integer salesUserType) {
		this.salesUserType = salesUserType;
	}

	public Long getBindSalesTime() {
		return bindSalesTime;
	}

	public void setBindSalesTime(Long bindSalesTime) {
		this.bindSalesTime = bindSalesTime;
	}

	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	public Integer getConsumerType() {
		return consumerType;
	}

	public void setConsumerType(Integer consumerType) {
		this.consumerType = consumerType;
	}

	public String getWechatAppName() {
		return wechatAppName;
	}

	public void setWechatAppName(String wechatAppName) {
		this.wechatAppName = wechatAppName;
	}

	public UserWalletInfoVO getWalletInfo() {
		return walletInfo;
	}

	public void setWalletInfo(UserWalletInfoVO walletInfo) {
		this.walletInfo = walletInfo;
	}

	public List<UserAddressVO> getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(List<UserAddressVO> userAddress) {
		this.userAddress = userAddress;
	}

	public Integer getIsBindTelUser() {
		return isBindTelUser;
	}

	public void setIsBindTelUser(Integer isBindTelUser) {
		this.isBindTelUser = isBindTelUser;
	}

	public Integer getIsSalesman() {
		return isSalesman;
	}

	public void setIsSalesman(Integer isSalesman) {
		this.isSalesman = isSalesman;
	}

	public SalesUserInfoVO getSalesmanInfo() {
		return salesmanInfo;
	}

	public void setSalesmanInfo(SalesUserInfoVO salesmanInfo) {
		this.salesmanInfo = salesmanInfo;
	}

	/**
	 * Takes only the account's name. A null account keeps the earlier wechatAppName, so a null
	 * call after a real account does not clear it.
	 */
	public void copyWechatAccountInfo(WeixinAccountEntity accountEntity) {
		if (accountEntity == null) return;
		this.wechatAppName = accountEntity.getName();
	}

	/**
	 * Wraps the wallet in a new UserWalletInfoVO; a null wallet leaves walletInfo unchanged.
	 */
	public void copyWalletInfo(UserWalletInfoEntity wallet) {
		if (wallet == null) return;
		this.walletInfo = new UserWalletInfoVO(wallet);
	}

	/**
	 * A null list keeps the current userAddress. Any other list, including an empty one, replaces
	 * it with a fresh list of converted entries in input order, so three entities give three
	 * views. A null element fails inside the UserAddressVO constructor.
	 */
	public void copyUserAddressList(List<UserAddressEntity> list) {
		if (list == null) return;
		this.userAddress = Lists.newArrayList();
		for (UserAddressEntity address : list) {
			this.userAddress.add(new UserAddressVO(address));
		}
	}

	/**
	 * Builds the salesman view only when an entity is given. With null, salesmanInfo keeps its
	 * previous value, which is null on a new instance.
	 */
	public void copySalesman(SalesUserInfoEntity salesman) {
		if (salesman == null) return;
		this.salesmanInfo = new SalesUserInfoVO(salesman);
	}
}
