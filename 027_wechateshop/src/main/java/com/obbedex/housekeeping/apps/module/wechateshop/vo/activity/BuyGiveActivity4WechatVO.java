/*
 * Describes a buy-and-give activity for the WeChat shop. The entity constructor takes the id,
 * title and description from a BuyGiveActivityEntity and stamps both activityType and the
 * inherited selfType with the buygive index. Afterwards copyGoodsInfo adds each gifted goods
 * record as an ActiveGiveGoodsLink4WechatVO. The buy-side fields are not read from the entity here
 * and stay null unless their setters are used.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.activity;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.ActiveGiveGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;

import java.util.List;

public class BuyGiveActivity4WechatVO extends BaseVO {

    private Long id;
    // 活动类型
    private Integer activityType;
    // 活动主题
    private String title;
    // 活动描述
    private String desc1;

    // 购买商品类型
    private Integer buyGoodsType;
    // 需购买的商品ID
    private Long buyGoodsId;
    // 购买商品数量
    private Integer buyCount;
    private String buyGoodsName;

    /**
     * Stays null until copyGoodsInfo receives at least one entity or the setter is called.
     */
    private List<ActiveGiveGoodsLink4WechatVO> goodsList;

    public BuyGiveActivity4WechatVO() {

    }

    /**
     * The type comes from the enum and not from the entity, so every object built here reports
     * buygive whatever the stored record holds.
     */
    public BuyGiveActivity4WechatVO(BuyGiveActivityEntity data) {
        this.id = data.getId();
        this.activityType = ActivityTypeEnum.buygive.getIndex();
        this.selfType = ActivityTypeEnum.buygive.getIndex();
        this.title = data.getTitle();
        this.desc1 = data.getDesc1();
    }

    /**
     * Appends rather than replaces: the list is created on the first non-empty call, and passing
     * the same entities again adds them a second time. A null or empty argument returns before the
     * list is created, so goodsList can still be null afterwards.
     */
    public void copyGoodsInfo(List<ActiveGiveGoodsLinkEntity> giveGoodsList) {
        if (giveGoodsList == null || giveGoodsList.size() < 1) {
            return;
        }

        if (this.goodsList == null) {
            this.goodsList = Lists.newArrayList();
        }

        for (ActiveGiveGoodsLinkEntity linkEntity : giveGoodsList) {
            this.goodsList.add(new ActiveGiveGoodsLink4WechatVO(linkEntity));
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

    public List<ActiveGiveGoodsLink4WechatVO> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<ActiveGiveGoodsLink4WechatVO> goodsList) {
        this.goodsList = goodsList;
    }
}
