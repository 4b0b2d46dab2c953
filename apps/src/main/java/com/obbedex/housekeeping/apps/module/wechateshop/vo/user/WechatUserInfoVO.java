/*
 * Builds the WeChat shop user's profile in steps: the entity constructor copies the account
 * fields, copyUserAddress2 attaches already built WechatUserAddressVO entries, and copyWalletInfo
 * adds points and converted balances. userToken, isSalesman, salesCode and salesmanQrUrl are left
 * to their setters. The copy methods can be called in any order, since each writes only its own
 * fields.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.user;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import java.util.List;

/**
 * The WeChat shop user's profile with addresses and wallet; money in yuan.
 */
public class WechatUserInfoVO {
	private Long id;
	private String weixinId;
	private String nickName;
	private String headimgurl;
	private Integer sex;
	private String country;
	private String province;
	private String city;
	private String memberTel;
	/**
	 * No constructor or copy method sets it; only setUserToken does.
	 */
	private String userToken;
	private Integer isTest;
	private Integer isSalesman;
	private String salesCode;
	private String salesmanQrUrl;
	/**
	 * Copied from the wallet without scaling, unlike costMoney and giftMoney.
	 */
	private Long points;
	private Double costMoney;
	private Double giftMoney;
	private List<WechatUserAddressVO> addressList;

	public WechatUserInfoVO() {
	}

	/**
	 * Copies ten account fields. Everything else, including the address list and the wallet
	 * values, stays null until a copy method or setter fills it.
	 */
	public WechatUserInfoVO(OrgUser4WechatEntity entity) {
		this.id = entity.getId();
		this.weixinId = entity.getWeixinId();
		this.nickName = entity.getNickName();
		this.headimgurl = entity.getHeadimgurl();
		this.sex = entity.getSex();
		this.country = entity.getCountry();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.memberTel = entity.getMemberTel();
		this.isTest = entity.getIsTest();
	}

	/**
	 * Stores the given list by reference with no copy or null check, so later changes to that list
	 * show through getAddressList.
	 */
	public void copyUserAddress2(List<WechatUserAddressVO> list) {
		this.addressList = list;
	}

	/**
	 * A null wallet returns early and leaves points and both balances as they were, which is null
	 * after the entity constructor.
	 */
	public void copyWalletInfo(UserWalletInfoEntity wallet) {
		if (wallet == null) {
			return;
		}
		this.points = wallet.getPoints();
		// Divides the stored amounts by 100 to give yuan, so 12345 becomes 123.45. The d suffix
		// forces floating division, so 5 gives 0.05 instead of 0. A null amount stays null rather
		// than becoming 0.
		this.costMoney = wallet.getCostMoney() == null ? null : wallet.getCostMoney() / 100d;
		this.giftMoney = wallet.getGiftMoney() == null ? null : wallet.getGiftMoney() / 100d;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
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

	public String getMemberTel() {
		return memberTel;
	}

	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public Integer getIsTest() {
		return isTest;
	}

	public void setIsTest(Integer isTest) {
		this.isTest = isTest;
	}

	public Integer getIsSalesman() {
		return isSalesman;
	}

	public void setIsSalesman(Integer isSalesman) {
		this.isSalesman = isSalesman;
	}

	public String getSalesCode() {
		return salesCode;
	}

	public void setSalesCode(String salesCode) {
		this.salesCode = salesCode;
	}

	public String getSalesmanQrUrl() {
		return salesmanQrUrl;
	}

	public void setSalesmanQrUrl(String salesmanQrUrl) {
		this.salesmanQrUrl = salesmanQrUrl;
	}

	public Long getPoints() {
		return points;
	}

	public void setPoints(Long points) {
		this.points = points;
	}

	public Double getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(Double costMoney) {
		this.costMoney = costMoney;
	}

	public Double getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(Double giftMoney) {
		this.giftMoney = giftMoney;
	}

	public List<WechatUserAddressVO> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<WechatUserAddressVO> addressList) {
		this.addressList = addressList;
	}
}
