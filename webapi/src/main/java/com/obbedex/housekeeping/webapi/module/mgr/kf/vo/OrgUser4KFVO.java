/*
 * Builds a flat view of an organisation user for the kf management module from one of two entity
 * kinds: a phone-based user or a WeChat-based user. The entity constructor checks the runtime
 * subtype and passes it to the matching private copy method, which fills inherited fields and the
 * fields declared here. Callers can then enrich the view in any order with copyWechatAccountInfo,
 * copyUserAddressList and setCreatorUser, each of which ignores null input. Fields that neither
 * copy method fills, such as country, province and city, stay null unless set through their
 * setters.
 */
package com.obbedex.housekeeping.webapi.module.mgr.kf.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;

import java.util.List;

public class OrgUser4KFVO extends OrgUserVO{
    	/**
    	 * Both copy methods set this to the same enum index as selfType, so the two match unless a
    	 * setter changes one of them later.
    	 */
    	private Integer userType;
    	private Integer consumerType;

    	private String country;
    	private String province;
    	private String city;
    	private Long createTime;
    	private String linkTel1;
    	private String linkTel2;
    	private String linkTel3;
    	private String linkTel4;
    	private String linkTel5;
    	
    	//member id
    	private String userCode;
    	private Integer sex;
    	private String headimgurl;
    	//账号id
    	private String weixinId;
    	private String openId;
    	private String wechatAppName;
    	
    	/**
    	 * Package-private, so code in the same package can read it directly. Either setCreatorUser
    	 * overload fills it.
    	 */
    	OrgUserVO creatorUser;
    	
    	/**
    	 * The entity constructor starts this as an empty list, but the no-argument constructor
    	 * leaves it null. copyUserAddressList creates it lazily in that case.
    	 */
    	List<UserAddressVO> userAddress;
    
    
    /**
     * Leaves every field null, including userAddress.
     */
    public OrgUser4KFVO() {
    	
    }
    
    /**
     * Maps a phone-based user. tel comes from getTel, all five link numbers are copied, and
     * userCode is set only on this path. weixinId and openId stay unset.
     */
    private void copy1(OrgUser4TelEntity user)
    {
    	this.id = user.getId();
    	this.userType = UserTypeEnum.telUser4Org.getIndex();
    	this.selfType = UserTypeEnum.telUser4Org.getIndex();
    	this.orgId = user.getOrgId();
    	this.orgType = user.getOrgType();
    	this.consumerType = user.getConsumerType();
    	this.createTime = user.getCreateTime();
    	this.userName = user.getUserName();
    	this.userCode = user.getUserCode();
    	this.sex = user.getSex();
    	this.headimgurl = user.getHeadImage();
    	this.tel = user.getTel();
       	this.linkTel1 = user.getLinkTel1();
    	this.linkTel2 = user.getLinkTel2();
    	this.linkTel3 = user.getLinkTel3();
    	this.linkTel4 = user.getLinkTel4();
    	this.linkTel5 = user.getLinkTel5();
    	this.desc1 = user.getDesc1();
    }
    
    /**
     * Maps a WeChat-based user. tel comes from the member phone, and only linkTel1 to linkTel3 are
     * filled, from the telephone fields. linkTel4, linkTel5 and userCode stay unset.
     */
    private void copy2(OrgUser4WechatEntity user)
    {
    	this.id = user.getId();
    	this.userType = UserTypeEnum.wechatUser4Org.getIndex();
    	this.selfType = UserTypeEnum.wechatUser4Org.getIndex();
    	this.orgId = user.getOrgId();
    	this.orgType = user.getOrgType();
    	this.consumerType = user.getConsumerType();
    	this.createTime = user.getCreateTime();
    	this.userName = user.getUserName();
    	this.sex = user.getSex();
    	this.headimgurl = user.getHeadImage();
    	this.tel = user.getMemberTel();
       	this.linkTel1 = user.getTelephone();
    	this.linkTel2 = user.getTelephone2();
    	this.linkTel3 = user.getTelephone3();
    	this.weixinId = user.getWeixinId();
    	this.openId = user.getOpenId();
    	this.desc1 = user.getDesc1();
    }
 
    public OrgUser4KFVO(OrgUserEntity user) {
        // Created before the type check, so every instance built here has a non-null address list,
        // even when neither branch matches.
        this.userAddress = Lists.newArrayList();

        if (user instanceof OrgUser4TelEntity) {
        	OrgUser4TelEntity teluser = (OrgUser4TelEntity) user;
        	copy1(teluser);
        } else if (user instanceof OrgUser4WechatEntity) {
        	OrgUser4WechatEntity wechatuser = (OrgUser4WechatEntity) user;
        	copy2(wechatuser);
        }
    }
    
    
    public void copyWechatAccountInfo(WeixinAccountEntity accountEntity) {
    
    	// A null account keeps any earlier wechatAppName.
    	if (accountEntity == null) return;
    	
    	this.wechatAppName = accountEntity.getName();
    	
    }
    
    /**
     * Appends rather than replaces, so two calls with two addresses each leave four entries. A
     * null or empty list returns before touching the field, so a null field stays null.
     */
    public void copyUserAddressList(List<UserAddressEntity> addressentityList) {
    	
    	if (addressentityList == null) return;
    	
    	if (addressentityList.size() < 1) return;
    	
    	if (this.userAddress == null)
    	{
    	  this.userAddress = Lists.newArrayList();
    	}
    	
    	for (UserAddressEntity addressitem : addressentityList) {
    		UserAddressVO useraddressvo = new UserAddressVO(addressitem); 
    		
    		this.userAddress.add(useraddressvo);
    	}
    }
    
    /**
     * Unlike the VO overload, a null entity is ignored and the existing creatorUser is kept rather
     * than cleared.
     */
    public void setCreatorUser(OrgUserEntity user) {
    	if (user == null) return;
    	
    	this.creatorUser = new OrgUserVO(user);
    }

	public Integer getUserType() {
		return userType;
	}


	public void setUserType(Integer userType) {
		this.userType = userType;
	}


	public Integer getConsumerType() {
		return consumerType;
	}


	public void setConsumerType(Integer consumerType) {
		this.consumerType = consumerType;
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


	public Long getCreateTime() {
		return createTime;
	}


	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}


	public String getLinkTel1() {
		return linkTel1;
	}


	public void setLinkTel1(String linkTel1) {
		this.linkTel1 = linkTel1;
	}


	public String getLinkTel2() {
		return linkTel2;
	}


	public void setLinkTel2(String linkTel2) {
		this.linkTel2 = linkTel2;
	}


	public String getLinkTel3() {
		return linkTel3;
	}


	public void setLinkTel3(String linkTel3) {
		this.linkTel3 = linkTel3;
	}


	public String getLinkTel4() {
		return linkTel4;
	}


	public void setLinkTel4(String linkTel4) {
		this.linkTel4 = linkTel4;
	}


	public String getLinkTel5() {
		return linkTel5;
	}


	public void setLinkTel5(String linkTel5) {
		this.linkTel5 = linkTel5;
	}


	public String getUserCode() {
		return userCode;
	}


	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}


	public Integer getSex() {
		return sex;
	}


	public void setSex(Integer sex) {
		this.sex = sex;
	}


	public String getHeadimgurl() {
		return headimgurl;
	}


	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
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


	public String getWechatAppName() {
		return wechatAppName;
	}


	public void setWechatAppName(String wechatAppName) {
		this.wechatAppName = wechatAppName;
	}


	public OrgUserVO getCreatorUser() {
		return creatorUser;
	}


	/**
	 * Assigns as given, so passing null clears the creator.
	 */
	public void setCreatorUser(OrgUserVO creatorUser) {
		this.creatorUser = creatorUser;
	}


	public List<UserAddressVO> getUserAddress() {
		return userAddress;
	}


	public void setUserAddress(List<UserAddressVO> userAddress) {
		this.userAddress = userAddress;
	}
}
