/*
 * Maps a business-partner record between BPartnersInfoEntity and the shared org view fields of
 * OrgInvoVO, converting coordinates between the entity's scaled integers and the view's decimal
 * values. The entity constructor also stamps selfType with the businessPartners index, which the
 * no-argument constructor leaves unset.
 */
package com.obbedex.housekeeping.webapi.module.org.vo;

import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;

public class BPartnersInfoVO extends OrgInvoVO {

    public BPartnersInfoVO() {
    }

    public BPartnersInfoVO(BPartnersInfoEntity entity) {
        this.id = entity.getId();
        this.address = entity.getAddress();
        this.name = entity.getName();
        this.type = entity.getType();
        this.code = entity.getCode();
        this.province = entity.getProvince();
        this.city = entity.getCity();
        this.district = entity.getDistrict();
        this.title = entity.getTitle();
        this.sniper = entity.getSniper();
        this.community = entity.getCommunity();
        this.desc1 = entity.getDesc1();
        this.nstatus = entity.getNstatus();
        this.logoUrl = entity.getLogoUrl();
        this.eshopUrl = entity.getEshopUrl();
        // Dividing by GeoUtils.SCALE turns the stored integer into a decimal coordinate, and the
        // 1.0 factor forces floating division so the fraction survives. A null stored value
        // becomes 0, so a missing coordinate reads as 0 rather than null.
        this.lat = entity.getLat() == null ? 0 : entity.getLat() * 1.0 / GeoUtils.SCALE;
        this.lng = entity.getLng() == null ? 0 : entity.getLng() * 1.0 / GeoUtils.SCALE;
        this.headImg = entity.getHeadImg();
        this.wechatAppId = entity.getWechatAppId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.selfType = OrgTypeEnum.businessPartners.getIndex();
    }

    public BPartnersInfoEntity toEntity() {
        BPartnersInfoEntity entity = new BPartnersInfoEntity();
        entity.setId(getId());
        entity.setAddress(address);
        entity.setName(name);
        // Null type here and null nstatus below are written to the entity as 0 instead of null.
        entity.setType(type == null ? 0 : type);
        entity.setCode(code);
        entity.setProvince(province);
        entity.setCity(city);
        entity.setDistrict(district);
        entity.setTitle(title);
        entity.setSniper(sniper);
        entity.setCommunity(community);
        entity.setDesc1(desc1);
        entity.setNstatus(nstatus == null ? 0 : nstatus);
        entity.setLogoUrl(logoUrl);
        entity.setEshopUrl(eshopUrl);
        // Math.round reverses the division done in the constructor, to the nearest scaled unit,
        // and a null coordinate again maps to 0.
        entity.setLat(lat == null ? 0 : Math.round(lat * GeoUtils.SCALE));
        entity.setLng(lng == null ? 0 : Math.round(lng * GeoUtils.SCALE));
        entity.setHeadImg(headImg);
        entity.setWechatAppId(wechatAppId);
        entity.setOrgId(orgId);
        entity.setOrgType(orgType);
        return entity;
    }
}
