/*
 * Maps a company record between CorpInfoEntity and the org view fields of OrgInvoVO, plus
 * company-only fields such as shop name, hotline and opening hours. The entity constructor fills
 * the view and stamps selfType with the corp index; toEntity builds a new entity, and update
 * overwrites one that is already loaded. The three paths do not carry the same fields: nstatus is
 * only read in, name and id are not touched by update, and telephone, community, orgId and orgType
 * are mapped by none of them.
 */
package com.obbedex.housekeeping.webapi.module.org.vo;

import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;

public class CorpInfoView extends OrgInvoVO {
    /**
     * eshopName is copied on all three mapping paths, while the name field from OrgInvoVO is left
     * out of update.
     */
    private String eshopName;
    //商城电话
    private String telephone;
    //热线
    private String hotline;
    //营业开始时间
    private Integer officeTime;
    //营业结束时间
    private Integer closeTime;

    //自定义样板
    private Integer customRole;

    public CorpInfoView() {
    }

    /**
     * Reads every value from the entity with no null check, so a null argument throws
     * NullPointerException; lat and lng are divided by GeoUtils.SCALE, with a null becoming 0.
     */
    public CorpInfoView(CorpInfoEntity entity) {
        this.id = entity.getId();
        this.name = entity.getName();
        this.eshopName = entity.getEshopName();
        this.code = entity.getCode();
        this.logoUrl = entity.getLogoUrl();
        this.type = entity.getType();
        this.desc1 = entity.getDesc1();
        this.address = entity.getAddress();
        this.lat = entity.getLat() == null ? 0 : entity.getLat() * 1.0 / GeoUtils.SCALE;
        this.lng = entity.getLng() == null ? 0 : entity.getLng() * 1.0 / GeoUtils.SCALE;
        this.province = entity.getProvince();
        this.city = entity.getCity();
        this.district = entity.getDistrict();
        this.title = entity.getTitle();
        this.sniper = entity.getSniper();
        this.headImg = entity.getHeadImg();
        this.hotline = entity.getHotline();
        this.officeTime = entity.getOfficeTime();
        this.closeTime = entity.getCloseTime();
        this.customRole = entity.getCustomRole();
        this.nstatus = entity.getNstatus();
        this.eshopUrl = entity.getEshopUrl();
        this.wechatAppId = entity.getWechatAppId();
        this.selfType = OrgTypeEnum.corp.getIndex();
    }

    /**
     * Builds a new entity from the view; coordinates are multiplied back by GeoUtils.SCALE and
     * rounded with Math.round to the nearest scaled unit, and a null coordinate is stored as 0.
     * nstatus is not set on this path.
     */
    public CorpInfoEntity toEntity() {
        CorpInfoEntity entity = new CorpInfoEntity();
        entity.setId(this.id);
        entity.setName(this.name);
        entity.setEshopName(this.eshopName);
        entity.setCode(this.code);
        entity.setType(this.type);
        entity.setLogoUrl(this.logoUrl);
        entity.setDesc1(this.desc1);
        entity.setEshopUrl(this.eshopUrl);
        entity.setWechatAppId(this.wechatAppId);
        entity.setAddress(this.address);
        entity.setLat(this.lat == null ? 0 : Math.round(this.lat * GeoUtils.SCALE));
        entity.setLng(this.lng == null ? 0 : Math.round(this.lng * GeoUtils.SCALE));
        entity.setProvince(this.province);
        entity.setCity(this.city);
        entity.setDistrict(this.district);
        entity.setTitle(this.title);
        entity.setSniper(this.sniper);
        entity.setHeadImg(this.headImg);
        entity.setHotline(this.hotline);
        entity.setOfficeTime(this.officeTime);
        entity.setCloseTime(this.closeTime);
        entity.setCustomRole(this.customRole);
        return entity;
    }

    /**
     * A null target is skipped. The copy is a full overwrite, so a null in the view, such as a
     * hotline left out of a request, clears that field on the entity, except lat and lng, which
     * become 0.
     */
    public void update(CorpInfoEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setEshopName(this.eshopName);
        entity.setCode(this.code);
        entity.setType(this.type);
        entity.setLogoUrl(this.logoUrl);
        entity.setDesc1(this.desc1);
        entity.setEshopUrl(this.eshopUrl);
        entity.setWechatAppId(this.wechatAppId);
        entity.setAddress(this.address);
        entity.setLat(this.lat == null ? 0 : Math.round(this.lat * GeoUtils.SCALE));
        entity.setLng(this.lng == null ? 0 : Math.round(this.lng * GeoUtils.SCALE));
        entity.setProvince(this.province);
        entity.setCity(this.city);
        entity.setDistrict(this.district);
        entity.setTitle(this.title);
        entity.setSniper(this.sniper);
        entity.setHeadImg(this.headImg);
        entity.setHotline(this.hotline);
        entity.setOfficeTime(this.officeTime);
        entity.setCloseTime(this.closeTime);
        entity.setCustomRole(this.customRole);
    }


    public String getEshopName() {
        return eshopName;
    }

    public void setEshopName(String eshopName) {
        this.eshopName = eshopName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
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

    public Integer getCustomRole() {
        return customRole;
    }

    public void setCustomRole(Integer customRole) {
        this.customRole = customRole;
    }
}
