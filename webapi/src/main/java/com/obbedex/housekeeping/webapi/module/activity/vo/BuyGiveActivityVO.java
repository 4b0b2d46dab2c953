/*
 * Holds a buy-give activity for the web layer by adding the bought goods, its count and a list of
 * reward-goods links to the fields inherited from ActivityBaseInfoVO. Both constructors stamp
 * selfType with the buy-give index. The entity constructor copies fields in, toEntity writes them
 * out to a new entity, and update applies only the editable subset onto a stored entity. The
 * reward list is filled separately through copyGoodsList, because neither constructor nor toEntity
 * touches it.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;

import java.util.List;

public class BuyGiveActivityVO extends ActivityBaseInfoVO{

    private Integer buyGoodsType;

    private Long buyGoodsId;

    private String buyGoodsName;

    private Integer buyCount;

    /**
     * Stays null until copyGoodsList gets a non-empty list or the setter is called.
     */
    private List<ActiveRewardGoodsLinkVO> goodsList;

    public BuyGiveActivityVO(){
        this.selfType = ActivityTypeEnum.buygive.getIndex();
    }

    /**
     * Copies the state, title, time window and bought-goods fields, while buyGoodsName and
     * goodsList stay null. A null entity throws NullPointerException.
     */
    public BuyGiveActivityVO(BuyGiveActivityEntity entity){
        this.selfType = ActivityTypeEnum.buygive.getIndex();

        this.id = entity.getId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.nstate = entity.getNstate();
        this.title = entity.getTitle();

        this.buyGoodsType = entity.getBuyGoodsType();
        this.buyGoodsId = entity.getBuyGoodsId();
        this.buyCount = entity.getBuyCount();
        this.desc1 = entity.getDesc1();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
    }

    public BuyGiveActivityEntity toEntity(){
        BuyGiveActivityEntity entity = new BuyGiveActivityEntity();
        entity.setId(this.id);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setNstate(this.nstate);
        entity.setTitle(this.title);

        entity.setBuyGoodsType(this.buyGoodsType);
        entity.setBuyGoodsId(this.buyGoodsId);
        entity.setBuyCount(this.buyCount);
        entity.setDesc1(this.desc1);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        return entity;
    }

    /**
     * Updates the state, count, description and time window in place, and leaves the id, org,
     * title and bought goods as stored.
     */
    public void update(BuyGiveActivityEntity entity){
        if (entity == null ) return;
        entity.setNstate(this.nstate);
        // Only a positive count replaces the stored one, so null, 0 or -1 keep the existing
        // buyCount. For example, 3 overwrites it but 0 does not.
        if (this.buyCount != null && this.buyCount > 0){
            entity.setBuyCount(this.buyCount);
        }
        // Unlike buyCount, these three are copied even when null.
        entity.setDesc1(this.desc1);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
    }

    /**
     * Appends one link VO per entity, so calling it twice with the same list yields duplicates. A
     * null or empty list leaves goodsList untouched, and it may still be null.
     */
    public void copyGoodsList(List<ActivityRewardGoodsLinkEntity> lists){
        if (lists == null || lists .isEmpty()){
            return;
        }
        if (this.goodsList == null){
            this.goodsList = Lists.newArrayList();
        }
        for(ActivityRewardGoodsLinkEntity link : lists){
            this.goodsList.add(new ActiveRewardGoodsLinkVO(link));
        }
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Integer getNstate() {
        return nstate;
    }

    @Override
    public void setNstate(Integer nstate) {
        this.nstate = nstate;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getBuyGoodsType() {
        return buyGoodsType;
    }

    public void setBuyGoodsType(Integer buyGoodsType) {
        this.buyGoodsType = buyGoodsType;
    }

    public Long getBuyGoodsId() {
        return buyGoodsId;
    }

    public void setBuyGoodsId(Long buyGoodsId) {
        this.buyGoodsId = buyGoodsId;
    }

    public String getBuyGoodsName() {
        return buyGoodsName;
    }

    public void setBuyGoodsName(String buyGoodsName) {
        this.buyGoodsName = buyGoodsName;
    }

    public Integer getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(Integer buyCount) {
        this.buyCount = buyCount;
    }

    @Override
    public String getDesc1() {
        return desc1;
    }

    @Override
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public List<ActiveRewardGoodsLinkVO> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<ActiveRewardGoodsLinkVO> goodsList) {
        this.goodsList = goodsList;
    }
}
