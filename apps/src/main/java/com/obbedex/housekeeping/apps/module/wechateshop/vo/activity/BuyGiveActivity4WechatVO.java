/*
 * View object for a buy-and-give activity that carries the activity's id, title and description
 * plus a list of give-away goods views. The constructor fills in the header from a
 * BuyGiveActivityEntity and stamps the buy-give type. copyGoodsInfo then appends one
 * ActiveGiveGoodsLink4WechatVO per reward link.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.activity;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;

import java.util.List;

/**
 * <Pre>
 * 购买赠送活动
 * </Pre>
 */
public class BuyGiveActivity4WechatVO extends BaseVO {

    /**
     * Copied from the entity's id by the entity constructor.
     */
    private Long id;

    private Integer activityType;

    /**
     * 标题
     */
    private String title;

    /**
     * 描述
     */
    private String desc1;

    /**
     * 购买赠送 -- 购买商品类型
     */
    private Integer buyGoodsType;

    /**
     * 购买商品ID
     */
    private Long buyGoodsId;

    /**
     * 购买商品个数
     */
    private Integer buyCount;

    /**
     * 购买商品名称
     */
    private String buyGoodsName;


    /**
     * Stays null until copyGoodsInfo gets a non-empty list or the setter is called.
     */
    private List<ActiveGiveGoodsLink4WechatVO> goodsList;


    public BuyGiveActivity4WechatVO() {
    }

    /**
     * Both activityType and the inherited selfType are set to the buy-give index whatever the
     * entity holds; the buy-goods fields are not copied and stay null.
     */
    public BuyGiveActivity4WechatVO(BuyGiveActivityEntity entity) {
        this.id = entity.getId();
        this.activityType = ActivityTypeEnum.buygive.getIndex();
        this.selfType = ActivityTypeEnum.buygive.getIndex();
        this.title = entity.getTitle();
        this.desc1 = entity.getDesc1();
    }

    /**
     * Appends rather than replaces, so calling it twice with the same links lists each item twice.
     */
    public void copyGoodsInfo(List<ActivityRewardGoodsLinkEntity> linkList) {
        // A null or empty input returns early and leaves goodsList as it was, possibly null.
        if (linkList == null || linkList.size() < 1) {
            return;
        }
        // The list is created only on the first non-empty call, so later calls add to the same
        // list.
        if (goodsList == null) {
            goodsList = Lists.newArrayList();
        }

        for (ActivityRewardGoodsLinkEntity link : linkList) {
            // Builds one view per link, keeping the input order, and scales each link's value as
            // that constructor does.
            goodsList.add(new ActiveGiveGoodsLink4WechatVO(link));
        }
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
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

    public Integer getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(Integer buyCount) {
        this.buyCount = buyCount;
    }

    public String getBuyGoodsName() {
        return buyGoodsName;
    }

    public void setBuyGoodsName(String buyGoodsName) {
        this.buyGoodsName = buyGoodsName;
    }

    /**
     * May return null if no goods were ever copied or set.
     */
    public List<ActiveGiveGoodsLink4WechatVO> getGoodsList() {
        return goodsList;
    }

    /**
     * Replaces the list; a later copyGoodsInfo call appends to the list passed in here.
     */
    public void setGoodsList(List<ActiveGiveGoodsLink4WechatVO> goodsList) {
        this.goodsList = goodsList;
    }
}
