/*
 * Holds a full-give activity for the web layer. On top of the inherited activity fields it carries
 * a minimum spend in fen and two link lists: the goods that take part and the goods given as
 * reward. The entity constructor and toEntity map the scalar fields in and out, and update applies
 * only the time window and description to a stored entity. The two copy methods fill the lists
 * from link entities afterwards.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;

import java.util.List;

public class FullGiveActivityVO extends ActivityBaseInfoVO{

    /**
     * Whole fen, so 100 means one yuan, and the value is copied as is in both directions with no
     * conversion.
     */
    private Long minMoney;                  //满多少元(以分为单位整数)

    /**
     * Both lists start null and are built only by the copy methods or the setters, and neither
     * toEntity nor update writes them back.
     */
    private List<ActivityGoodsJoinLinkVO> joinGoodsList;

    private List<ActiveRewardGoodsLinkVO> rewardGoodsList;

    public FullGiveActivityVO(){
        this.selfType = ActivityTypeEnum.fullgive.getIndex();
    }

    /**
     * Maps the scalar fields only, and a null entity throws NullPointerException.
     */
    public FullGiveActivityVO(FullGiveActivityEntity entity){
        this.selfType = ActivityTypeEnum.fullgive.getIndex();
        this.id = entity.getId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.nstate = entity.getNstate();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();

        this.desc1 = entity.getDesc1();
        this.title = entity.getTitle();
        this.minMoney = entity.getMinMoney();
    }

    public FullGiveActivityEntity toEntity(){
        FullGiveActivityEntity entity = new FullGiveActivityEntity();
        entity.setId(this.id);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setNstate(this.nstate);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        // Title and description pass through HomeKeepingUtils.trimString with 60 and 250
        // respectively, and the other fields are copied as is.
        entity.setTitle(HomeKeepingUtils.trimString(this.title,60));
        entity.setDesc1(HomeKeepingUtils.trimString(this.desc1,250));
        entity.setMinMoney(minMoney);
        return entity;
    }

    /**
     * Leaves the id, org, state, title and minMoney as stored. The description goes through the
     * same trimString call with 250 as in toEntity, so both paths store it alike.
     */
    public void update(FullGiveActivityEntity entity){
        if (entity == null) return;
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setDesc1(HomeKeepingUtils.trimString(this.desc1,250));
    }

    /**
     * Appends one reward VO per link, so repeated calls add duplicates. A null or empty list
     * leaves rewardGoodsList as it was, including null.
     */
    public void copyRewardGoodsList(List<ActivityRewardGoodsLinkEntity> lists){
        if (lists == null || lists.isEmpty()){
            return;
        }
        if (this.rewardGoodsList == null){
            this.rewardGoodsList = Lists.newArrayList();
        }
        for (ActivityRewardGoodsLinkEntity entity : lists){
            this.rewardGoodsList.add(new ActiveRewardGoodsLinkVO(entity));
        }
    }

    /**
     * Follows the same append rule as copyRewardGoodsList, but builds ActivityGoodsJoinLinkVO
     * objects into joinGoodsList.
     */
    public void copyJoinGoodsList(List<ActivityGoodsJoinLinkEntity> lists){
        if (lists == null || lists.isEmpty()){
            return;
        }
        if (this.joinGoodsList == null){
            this.joinGoodsList = Lists.newArrayList();
        }
        for (ActivityGoodsJoinLinkEntity entity : lists){
            this.joinGoodsList.add(new ActivityGoodsJoinLinkVO(entity));
        }
    }

    /**
     * The overriding accessors read and write the fields inherited from ActivityBaseInfoVO
     * directly.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getOrgId() {
        return orgId;
    }

    @Override
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    @Override
    public Integer getOrgType() {
        return orgType;
    }

    @Override
    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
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
    public Long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    @Override
    public Long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getDesc1() {
        return desc1;
    }

    @Override
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public Long getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(Long minMoney) {
        this.minMoney = minMoney;
    }

    public List<ActivityGoodsJoinLinkVO> getJoinGoodsList() {
        return joinGoodsList;
    }

    public void setJoinGoodsList(List<ActivityGoodsJoinLinkVO> joinGoodsList) {
        this.joinGoodsList = joinGoodsList;
    }

    public List<ActiveRewardGoodsLinkVO> getRewardGoodsList() {
        return rewardGoodsList;
    }

    public void setRewardGoodsList(List<ActiveRewardGoodsLinkVO> rewardGoodsList) {
        this.rewardGoodsList = rewardGoodsList;
    }
}
