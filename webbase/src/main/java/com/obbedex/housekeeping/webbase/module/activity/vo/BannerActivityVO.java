/*
 * Carries a banner activity between BannerActivityEntity and callers, copying the same set of
 * fields in both directions. The constructor fills the view from an entity, and toEntity builds a
 * fresh entity that includes id and the orgId and orgType inherited from BaseVO. The update method
 * writes onto an existing entity but leaves its id and organisation untouched. No conversion or
 * validation is applied, so values pass through as they are, nulls included.
 */
package com.obbedex.housekeeping.webbase.module.activity.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;

public class BannerActivityVO extends BaseVO {

    //编号
    private Long id;
    //描述
    private String desc1;
    //图片链接
    private String imgUrl;
    //跳转链接
    private String jumpUrl;
    //跳转商品id
    private Long jumpGoodsId;

    private Integer jumpGoodsType;
    //数据状态
    private Integer nstate;

    private Integer sort;
    //开始时间
    private Long startTime;
    //结束时间
    private Long endTime;

    public BannerActivityVO() {

    }

    /**
     * Reads every field straight from the entity, so model must be non-null: a null argument
     * throws NullPointerException at the first getter call. Fields that are null on the entity
     * stay null here.
     */
    public BannerActivityVO(BannerActivityEntity model) {

        this.id = model.getId();
        // orgId and orgType are fields inherited from BaseVO; they are filled here so that
        // toEntity can write them back.
        this.orgId = model.getOrgId();
        this.orgType = model.getOrgType();
        this.desc1 = model.getDesc1();
        this.imgUrl = model.getImgUrl();
        this.jumpUrl = model.getJumpUrl();
        this.jumpGoodsId = model.getJumpGoodsId();
        this.jumpGoodsType = model.getJumpGoodsType();
        this.nstate = model.getNstate();
        this.sort = model.getSort();
        this.startTime = model.getStartTime();
        this.endTime = model.getEndTime();
    }

    /**
     * Returns a new entity on each call. Because id is copied too, a view built from an existing
     * entity produces an entity that carries that same id, while a view with a null id yields an
     * entity without one.
     */
    public BannerActivityEntity toEntity(){

        BannerActivityEntity bannerActivityEntity = new BannerActivityEntity();
        bannerActivityEntity.setId(this.id);
        bannerActivityEntity.setOrgId(this.orgId);
        bannerActivityEntity.setOrgType(this.orgType);
        bannerActivityEntity.setDesc1(this.desc1);
        bannerActivityEntity.setImgUrl(this.imgUrl);
        bannerActivityEntity.setJumpUrl(this.jumpUrl);
        bannerActivityEntity.setJumpGoodsId(this.jumpGoodsId);
        bannerActivityEntity.setJumpGoodsType(this.jumpGoodsType);
        bannerActivityEntity.setNstate(this.nstate);
        bannerActivityEntity.setSort(this.sort);
        bannerActivityEntity.setStartTime(this.startTime);
        bannerActivityEntity.setEndTime(this.endTime);

        return bannerActivityEntity;
    }

    /**
     * Overwrites the editable fields of an entity the caller already holds, for example one loaded
     * by id before saving. A null field in this view replaces the stored value with null rather
     * than keeping the old one.
     */
    public void update(BannerActivityEntity bannerActivityEntity){

        // id, orgId and orgType are not written, so the entity keeps its identity and owning
        // organisation whatever values this view carries.
        bannerActivityEntity.setDesc1(this.desc1);
        bannerActivityEntity.setImgUrl(this.imgUrl);
        bannerActivityEntity.setJumpUrl(this.jumpUrl);
        bannerActivityEntity.setJumpGoodsId(this.jumpGoodsId);
        bannerActivityEntity.setJumpGoodsType(this.jumpGoodsType);
        bannerActivityEntity.setNstate(this.nstate);
        bannerActivityEntity.setSort(this.sort);
        bannerActivityEntity.setStartTime(this.startTime);
        bannerActivityEntity.setEndTime(this.endTime);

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

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
