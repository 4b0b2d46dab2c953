/*
 * Builds a customer-service view of an organisation user from one of two entity subtypes. The
 * constructor checks the runtime type and hands off to copy1 for phone-type users or copy2 for
 * wechat-type users. Each fills the inherited fields (id, orgId, orgType, userName, tel, desc1,
 * selfType) and this class's own fields, and sets userType to the matching enum index. Once built,
 * the caller can add the wechat app name with copyWechatAccountInfo and the creator with
 * setCreatorUser. Both of those skip null input.
 */
package com.obbedex.housekeeping.webapi.module.mgr.kf.vo;

import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUserVO;

/**
 * @note 用户ui信息（客服系统）
 * 支持同时返回其它类型的用户
 */
public class OrgUser4KFVO extends OrgUserVO
{
    //用户类型
    private Integer userType;
    //用户消费类型
    private Integer consumerType;

    //国家
    private String country;
    //省份
    private String province;
    // 城市
    private String city;
    // 创建时间
    private Long createTime;
    //私人电话1
    private String linkTel1;
    //私人电话2
    private String linkTel2;
    //私人电话3
    private String linkTel3;
    //私人电话4
    private String linkTel4;
    //私人电话5
    private String linkTel5;

    //用户码
    private String userCode;

    //性别
    private Integer sex;
    //头像图片地址
    private String headimgurl;

    // 微信号
    private String weixinId;
    //微信openid
    private String openId;
    //微信app名字
    private String wechatAppName;


    /**
     * Null until one of the two setCreatorUser overloads stores a value. It has package access, so
     * classes in the same package can also reach it directly.
     */
    OrgUserVO creatorUser;
    
    /**
     * Leaves every field null, including userType and selfType.
     */
    public OrgUser4KFVO()
    {

    }

    /**
     * Maps a phone-type org user. It copies userCode and all five linkTel fields from the entity's
     * getters of the same names, and sets no wechat fields, so weixinId, openId and wechatAppName
     * stay null.
     */
    private void copy1(OrgUser4TelEntity stuff)
    {
        id = stuff.getId();
        userType = UserTypeEnum.telUser4Org.getIndex();

        orgId = stuff.getOrgId();
        orgType = stuff.getOrgType();
        consumerType = stuff.getConsumerType();
        createTime = stuff.getCreateTime();
        userName = stuff.getUserName();
        userCode = stuff.getUserCode();
        sex = stuff.getSex();
        headimgurl = stuff.getHeadImage();
        tel = stuff.getTel();
        linkTel1 = stuff.getLinkTel1();
        linkTel2 = stuff.getLinkTel2();
            linkTel3 = stuff.getLinkTel3();
        linkTel4 = stuff.getLinkTel4();
        linkTel5 = stuff.getLinkTel5();
        desc1 = stuff.getDesc1();
        // selfType (inherited) gets the same index as userType, so readers of either the base view
        // or this view see the same user type.
        selfType = UserTypeEnum.telUser4Org.getIndex();
    }

    /**
     * Maps a wechat-type org user. Both userType and selfType get the wechatUser4Org index.
     * No userCode is copied.
     */
    private void copy2(OrgUser4WechatEntity stuff)
    {
        id = stuff.getId();
        userType = UserTypeEnum.wechatUser4Org.getIndex();

        orgId = stuff.getOrgId();
        orgType = stuff.getOrgType();
        consumerType = stuff.getConsumerType();
        createTime = stuff.getCreateTime();
        userName = stuff.getUserName();
        sex = stuff.getSex();
        headimgurl = stuff.getHeadImage();
        // The member phone fills tel, and linkTel1 and linkTel2 take the entity's first and second
        // telephone. linkTel4 and linkTel5 stay null.
        tel = stuff.getMemberTel();
        linkTel1 = stuff.getTelephone();
        linkTel2 = stuff.getTelephone2();
        linkTel3 = stuff.getTelephone3();
        // Only this branch fills weixinId and openId; a phone-type user keeps both null.
        weixinId = stuff.getWeixinId();
        openId = stuff.getOpenId();
        desc1 = stuff.getDesc1();
        selfType = UserTypeEnum.wechatUser4Org.getIndex();
    }

    /**
     * The tel subtype is tested first, and each branch returns once it has copied. If the argument
     * is null or is neither subtype, instanceof is false for both checks, nothing is copied, and
     * the object stays as empty as the no-arg constructor leaves it.
     */
    public OrgUser4KFVO(OrgUserEntity stuff1)
    {
        if(stuff1 instanceof OrgUser4TelEntity)
        {
            OrgUser4TelEntity stuff = (OrgUser4TelEntity) stuff1;
            copy1(stuff);
            return;
        }

        if(stuff1 instanceof OrgUser4WechatEntity)
        {
            OrgUser4WechatEntity stuff = (OrgUser4WechatEntity) stuff1;
            copy2(stuff);
            return;
        }
    }


    /**
     * Copies only the account's name into wechatAppName. A null account leaves any earlier value
     * in place instead of clearing it.
     */
    public void copyWechatAccountInfo(WeixinAccountEntity accountEntity)
    {
        if(accountEntity == null)
            return;
        wechatAppName = accountEntity.getName();
    }

    /**
     * Wraps the entity in a new OrgUserVO. A null entity keeps the current creatorUser, unlike the
     * VO overload below, which stores null as given.
     */
    public void setCreatorUser(OrgUserEntity userEntiy) {
        if(userEntiy == null)
            return;
        creatorUser = new OrgUserVO(userEntiy);
    }

    //用户类型
    public Integer getUserType() {
        return userType;
    }
    public void setUserType(Integer userType) {
        this.userType = userType;
    }
    //用户消费类型
    public Integer getConsumerType() {
        return consumerType;
    }
    public void setConsumerType(Integer consumerType) {
        this.consumerType = consumerType;
    }
    //国家
    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    //省份
    public String getProvince() {
        return province;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    // 城市
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    // 创建时间
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    //私人电话1
    public String getLinkTel1() {
        return linkTel1;
    }
    public void setLinkTel1(String linkTel1) {
        this.linkTel1 = linkTel1;
    }
    //私人电话2
    public String getLinkTel2() {
        return linkTel2;
    }
    public void setLinkTel2(String linkTel2) {
        this.linkTel2 = linkTel2;
    }
    //私人电话3
    public String getLinkTel3() {
        return linkTel3;
    }
    public void setLinkTel3(String linkTel3) {
        this.linkTel3 = linkTel3;
    }
    //私人电话4
    public String getLinkTel4() {
        return linkTel4;
    }
    public void setLinkTel4(String linkTel4) {
        this.linkTel4 = linkTel4;
    }
    //私人电话5
    public String getLinkTel5() {
        return linkTel5;
    }
    public void setLinkTel5(String linkTel5) {
        this.linkTel5 = linkTel5;
    }
    //用户码
    public String getUserCode() {
        return userCode;
    }
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
    //性别
    public Integer getSex() {
        return sex;
    }
    public void setSex(Integer sex) {
        this.sex = sex;
    }
    //头像图片地址
    public String getHeadimgurl() {
        return headimgurl;
    }
    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
    //微信号
    public String getWeixinId() {
        return weixinId;
    }
    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }
    //微信openid
    public String getOpenId() {
        return openId;
    }
    public void setOpenId(String openId) {
        this.openId = openId;
    }
    //微信app名字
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
     * Stores the argument exactly as passed, null included, with no conversion.
     */
    public void setCreatorUser(OrgUserVO creatorUser) {
        this.creatorUser = creatorUser;
    }
}
