/*
 * Holds a limit-buy activity for the web layer, adding a per-user purchase limit and the list of
 * participating goods to the inherited activity fields. The entity constructor copies scalars in,
 * and toEntity builds a new entity with title and description passed through trimString. Update
 * applies the editable fields onto a stored entity, and copyJoinGoodsList fills the goods list
 * from link entities.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;

import java.util.List;

public class LimitBuyActivityVO extends ActivityBaseInfoVO{
    private Integer limitCount;                  //用户限购多少件
    private List<ActivityGoodsJoinLinkVO> joinGoodsList;

    public LimitBuyActivityVO(){}

    /**
     * Copies the scalar fields, including limitCount, while joinGoodsList stays null. A null
     * entity throws NullPointerException.
     */
    public LimitBuyActivityVO(LimitBuyActivityEntity entity){
        this.id = entity.getId();
        this.desc1 = entity.getDesc1();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.title = entity.getTitle();
        this.nstate = entity.getNstate();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();

        this.limitCount = entity.getLimitCount();
    }

    /**
     * The title goes through trimString with 60 and the description with 250, the same limits the
     * full-give VO uses.
     */
    public LimitBuyActivityEntity toEntity(){
        LimitBuyActivityEntity entity = new LimitBuyActivityEntity();
        entity.setId(this.id);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setNstate(this.nstate);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);

        entity.setLimitCount(this.limitCount);
        entity.setTitle(HomeKeepingUtils.trimString(this.title,60));
        entity.setDesc1(HomeKeepingUtils.trimString(this.desc1,250));
        return entity;
    }

    /**
     * Overwrites limitCount even when it is null, with no positive-only guard like the one in
     * BuyGiveActivityVO.update. The id, org, state and title stay as stored.
     */
    public void update(LimitBuyActivityEntity entity){
        if (entity == null) return;
        entity.setDesc1(HomeKeepingUtils.trimString(this.desc1,250));
        entity.setLimitCount(this.limitCount);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
    }

    /**
     * Appends one VO per link, so repeated calls duplicate entries, and null or empty input
     * changes nothing.
     */
    public void copyJoinGoodsList(List<ActivityGoodsJoinLinkEntity> lists){
        if (lists == null || lists.isEmpty()){
            return;
        }
        if (this.joinGoodsList == null){
            this.joinGoodsList = Lists.newArrayList();
        }
        for (ActivityGoodsJoinLinkEntity link: lists){
            this.joinGoodsList.add(new ActivityGoodsJoinLinkVO(link));
        }
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public List<ActivityGoodsJoinLinkVO> getJoinGoodsList() {
        return joinGoodsList;
    }

    public void setJoinGoodsList(List<ActivityGoodsJoinLinkVO> joinGoodsList) {
        this.joinGoodsList = joinGoodsList;
    }
}
