/*
 * Maps a shop record between ShopInfoEntity and the org view fields of OrgInvoVO, plus shop-only
 * fields: a suggest flag, the shop chief's id, type and name, a hotline and opening hours. The
 * entity constructor copies all of these in, toEntity writes all of them into a new entity, and
 * update writes only the fields a shop edit may change onto a loaded entity. Both constructors set
 * selfType to the shop index, so a view created with no entity also reports itself as a shop.
 */
package com.obbedex.housekeeping.webapi.module.org.vo;

import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;

public class ShopInfoVO extends OrgInvoVO {
    private Integer suggest;//是否建议
    private Long shopChiefUserId;//店长id
    private Integer shopChiefUserType;//0.兼容老版本的 外送员 1.外送员自己 2.商家自己的user
    private String shopChiefUserName;//店长名称
    //热线
    private String hotline;
    //营业开始时间
    private Integer officeTime;
    //营业结束时间
    private Integer closeTime;

    /**
     * Tags the view as a shop even when it is filled later through setters, so selfType matches
     * what the entity constructor sets.
     */
    public ShopInfoVO() {
        selfType = OrgTypeEnum.shop.getIndex();
    }

    /**
     * Reads the entity without a null check, so null throws NullPointerException; lat and lng
     * become decimals by dividing by GeoUtils.SCALE, and a null stored coordinate reads as 0.
     */
    public ShopInfoVO(ShopInfoEntity entity) {
        this.id = entity.getId();
        this.address = entity.getAddress();
        this.name = entity.getName();
        this.type = entity.getType();
        this.logoUrl = entity.getLogoUrl();
        this.eshopUrl = entity.getEshopUrl();
        this.lat = entity.getLat() == null ? 0 : entity.getLat() * 1.0 / GeoUtils.SCALE;
        this.lng = entity.getLng() == null ? 0 : entity.getLng() * 1.0 / GeoUtils.SCALE;
        this.headImg = entity.getHeadImg();
        this.wechatAppId = entity.getWechatAppId();
        this.code = entity.getCode();
        this.province = entity.getProvince();
        this.city = entity.getCity();
        this.district = entity.getDistrict();
        this.title = entity.getTitle();
        this.sniper = entity.getSniper();
        this.community = entity.getCommunity();
        this.desc1 = entity.getDesc1();
        this.nstatus = entity.getNstatus();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.suggest = entity.getSuggest();
        this.shopChiefUserId = entity.getShopChiefUserId();
        this.shopChiefUserType = entity.getShopChiefUserType();
        this.shopChiefUserName = entity.getShopChiefUserName();
        this.hotline = entity.getHotline();
        this.officeTime = entity.getOfficeTime();
        this.closeTime = entity.getCloseTime();
        this.selfType = OrgTypeEnum.shop.getIndex();
    }

    /**
     * Unlike BPartnersInfoVO, null type and nstatus pass through as null instead of 0; only lat
     * and lng get a default, 0, when missing, and they are multiplied by GeoUtils.SCALE and
     * rounded back to the stored integer form.
     */
    public ShopInfoEntity toEntity() {
        ShopInfoEntity entity = new ShopInfoEntity();
        entity.setId(this.id);
        entity.setAddress(this.address);
        entity.setName(this.name);
        entity.setType(this.type);
        entity.setLogoUrl(this.logoUrl);
        entity.setEshopUrl(this.eshopUrl);
        entity.setLat(this.lat == null ? 0 : Math.round(this.lat * GeoUtils.SCALE));
        entity.setLng(this.lng == null ? 0 : Math.round(this.lng * GeoUtils.SCALE));
        entity.setHeadImg(this.headImg);
        entity.setWechatAppId(this.wechatAppId);
        entity.setCode(this.code);
        entity.setProvince(this.province);
        entity.setCity(this.city);
        entity.setDistrict(this.district);
        entity.setTitle(this.title);
        entity.setSniper(this.sniper);
        entity.setCommunity(this.community);
        entity.setDesc1(this.desc1);
        entity.setNstatus(this.nstatus);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setSuggest(this.suggest);
        entity.setShopChiefUserId(this.shopChiefUserId);
        entity.setShopChiefUserType(this.shopChiefUserType);
        entity.setShopChiefUserName(this.shopChiefUserName);
        entity.setHotline(this.hotline);
        entity.setOfficeTime(this.officeTime);
        entity.setCloseTime(this.closeTime);
        return entity;
    }

    /**
     * The target must not be null, since there is no null check here. Values are copied including
     * nulls, so an omitted value clears the matching entity field, and lat and lng fall back to 0.
     */
    public void update(ShopInfoEntity entity) {
        //不修改归属
        entity.setType(this.type);
        entity.setLogoUrl(this.logoUrl);
        entity.setEshopUrl(this.eshopUrl);
        entity.setLat(this.lat == null ? 0 : Math.round(this.lat * GeoUtils.SCALE));
        entity.setLng(this.lng == null ? 0 : Math.round(this.lng * GeoUtils.SCALE));
        entity.setHeadImg(this.headImg);
        entity.setWechatAppId(this.wechatAppId);
        entity.setCode(this.code);
        entity.setProvince(this.province);
        entity.setCity(this.city);
        entity.setDistrict(this.district);
        entity.setTitle(this.title);
        entity.setSniper(this.sniper);
        entity.setCommunity(this.community);
        entity.setAddress(this.address);
        entity.setDesc1(this.desc1);
        // nstatus and suggest are writable through this path, so a shop edit can change them,
        // unlike CorpInfoView.update, which leaves nstatus alone.
        entity.setNstatus(this.nstatus);
        entity.setSuggest(this.suggest);
        entity.setHotline(this.hotline);
        entity.setOfficeTime(this.officeTime);
        entity.setCloseTime(this.closeTime);
    }

    public Integer getSuggest() {
        return suggest;
    }

    public void setSuggest(Integer suggest) {
        this.suggest = suggest;
    }

    public Long getShopChiefUserId() {
        return shopChiefUserId;
    }

    public void setShopChiefUserId(Long shopChiefUserId) {
        this.shopChiefUserId = shopChiefUserId;
    }

    public Integer getShopChiefUserType() {
        return shopChiefUserType;
    }

    public void setShopChiefUserType(Integer shopChiefUserType) {
        this.shopChiefUserType = shopChiefUserType;
    }

    public String getShopChiefUserName() {
        return shopChiefUserName;
    }

    public void setShopChiefUserName(String shopChiefUserName) {
        this.shopChiefUserName = shopChiefUserName;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public Integer getOfficeTime() {
        return officeTime;
    }

    public void setOfficeTime(Integer officeTime) {
        this.officeTime = officeTime;
    }

    public Integer getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Integer closeTime) {
        this.closeTime = closeTime;
    }
}
