/*
 * Carries a banner activity between the web layer and BannerActivityEntity. The entity constructor
 * copies every field in, toEntity builds a fresh entity from all fields, and update writes onto an
 * existing entity. The org fields orgId and orgType, inherited from BaseVO, pass through the
 * constructor and toEntity but are left alone by update, so an edit keeps the stored record's id
 * and org.
 */
package com.obbedex.housekeeping.webbase.module.activity.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;

public class BannerActivityVO extends BaseVO{
    private Long id;
    private String desc1;
    private String imgUrl;
    private String jumpUrl;
    private Long jumpGoodsId;
    private Integer jumpGoodsType;
    private Integer sort;
    private Integer nstate;
    private Long startTime;
    private Integer endTime;

    /**
     * Leaves every field null; values then come from the setters.
     */
    public BannerActivityVO(){}
    /**
     * Copies all fields from the entity, including the org fields held by BaseVO; a null entity
     * throws NullPointerException at the first getter.
     */
    public BannerActivityVO(BannerActivityEntity entity){
        this.id = entity.getId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.desc1 = entity.getDesc1();
        this.imgUrl = entity.getImgUrl();
        this.jumpUrl = entity.getJumpUrl();
        this.jumpGoodsId = entity.getJumpGoodsId();
        this.jumpGoodsType = entity.getJumpGoodsType();
        this.nstate = entity.getNstate();
        this.sort = entity.getSort();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
    }

    /**
     * Builds a new entity from all fields, id included, so a VO without an id yields an entity
     * with a null id; values are copied field by field with no validation.
     */
    public BannerActivityEntity toEntity(){
        BannerActivityEntity entity = new BannerActivityEntity();
        entity.setId(this.id);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setDesc1(this.desc1);
        entity.setImgUrl(this.imgUrl);
        entity.setJumpUrl(this.jumpUrl);
        entity.setJumpGoodsId(jumpGoodsId);
        entity.setJumpGoodsType(jumpGoodsType);
        entity.setNstate(this.nstate);
        entity.setSort(this.sort);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);

        return entity;
    }

    /**
     * Overwrites only the content fields of an existing entity; id, orgId and orgType stay as
     * stored. Null values in this VO are written as nulls, so a partly filled VO clears the fields
     * it leaves unset.
     */
    public void update(BannerActivityEntity entity){
        entity.setDesc1(this.desc1);
        entity.setImgUrl(this.imgUrl);
        entity.setJumpUrl(this.jumpUrl);
        entity.setJumpGoodsId(jumpGoodsId);
        entity.setJumpGoodsType(jumpGoodsType);
        entity.setNstate(this.nstate);
        entity.setSort(this.sort);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public Long getJumpGoodsId() {
        return jumpGoodsId;
    }

    public void setJumpGoodsId(Long jumpGoodsId) {
        this.jumpGoodsId = jumpGoodsId;
    }

    public Integer getJumpGoodsType() {
        return jumpGoodsType;
    }

    public void setJumpGoodsType(Integer jumpGoodsType) {
        this.jumpGoodsType = jumpGoodsType;
    }

    public Integer getNstate() {
        return nstate;
    }

    public void setNstate(Integer nstate) {
        this.nstate = nstate;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

}
