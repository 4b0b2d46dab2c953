/*
 * Carries one reward-goods link of an activity between its persistence entity and the web layer.
 * The entity constructor copies fields in, toEntity builds a fresh entity from them, and update
 * writes only the give count onto an entity that is already stored.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;

public class ActiveRewardGoodsLinkVO {
    private Long id;

    private Long activeId;

    private Integer activityType;

    private Integer giveGoodsType;

    private Long giveGoodsId;

    /**
     * This class never reads this field from the entity or writes it to one; only its setter
     * assigns it.
     */
    private String giveGoodsName;

    private Integer giveCount;

    public ActiveRewardGoodsLinkVO(){}

    /**
     * Expects a non-null entity, because a null one throws NullPointerException on the first
     * getter call.
     */
    public ActiveRewardGoodsLinkVO(ActivityRewardGoodsLinkEntity entity){
        this.id = entity.getId();
        this.activeId = entity.getActiveId();
        this.activityType = entity.getActivityType();
        this.giveGoodsType = entity.getGiveGoodsType();
        this.giveGoodsId = entity.getGiveGoodsId();
        this.giveCount = entity.getGiveCount();
    }

    /**
     * Builds a new entity on each call, and the goods name is not part of it.
     */
    public ActivityRewardGoodsLinkEntity toEntity(){
        ActivityRewardGoodsLinkEntity entity = new ActivityRewardGoodsLinkEntity();
        entity.setId(this.id);
        entity.setActiveId(this.activeId);
        entity.setActivityType(this.activityType);
        entity.setGiveGoodsType(this.giveGoodsType);
        entity.setGiveGoodsId(this.giveGoodsId);
        entity.setGiveCount(this.giveCount);
        return entity;
    }

    /**
     * Edits the given entity in place and changes only giveCount, so the id, activity and goods
     * fields stay as stored. A null giveCount is copied as null, and a null entity is ignored.
     */
    public void update(ActivityRewardGoodsLinkEntity entity){
        if (entity == null) return;
        entity.setGiveCount(this.giveCount);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getActiveId() {
        return activeId;
    }

    public void setActiveId(Long activeId) {
        this.activeId = activeId;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public Integer getGiveGoodsType() {
        return giveGoodsType;
    }

    public void setGiveGoodsType(Integer giveGoodsType) {
        this.giveGoodsType = giveGoodsType;
    }

    public Long getGiveGoodsId() {
        return giveGoodsId;
    }

    public void setGiveGoodsId(Long giveGoodsId) {
        this.giveGoodsId = giveGoodsId;
    }

    public String getGiveGoodsName() {
        return giveGoodsName;
    }

    public void setGiveGoodsName(String giveGoodsName) {
        this.giveGoodsName = giveGoodsName;
    }

    public Integer getGiveCount() {
        return giveCount;
    }

    public void setGiveCount(Integer giveCount) {
        this.giveCount = giveCount;
    }
}
