/*
 * JPA entity for rows of t_activity_give_goods_link, each tying one giveaway item to an activity
 * through an activity id and an activity type. Besides the gift's type, id and count, it keeps
 * optional pricing, unit, spec and value details plus a display name. Mapping annotations are
 * placed on getters, and the id comes from AutoIdEntity.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity.link;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 赠送商品(营销促销赠品)
 */

@Entity
@Table(name="t_activity_give_goods_link")
public class ActiveGiveGoodsLinkEntity extends AutoIdEntity {

    /**
     * 活动ID
     */
    private Long activeId;
    /**
     * 活动类型 @see ActivityTypeEnum
     */
    private Integer activityType;
    /**
     * 赠品类型 （0 商家商品，1家政工服务）
     */
    private Integer giveGoodsType;
    /**
     * 赠品ID
     */
    private Long giveGoodsId;
    /**
     * 赠品数量
     */
    private Integer giveCount;
    /**
     * 商品价格  0，无价   1，价格总数上限  2，价格总数下限
     */
    private Integer goodsPricePolicy;
    /**
     * 商品单位
     */
    private String goodsPerunit;
    /**
     * 商品有没有具体规格
     */
    private String goodsSpecs;
    /**
     * 信息项目项目 价值
     */
    private Integer goodsValue;

    /** 信息项目名称 */
    private String giveGoodsName;

    /**
     * No-argument constructor, which JPA needs in order to instantiate rows; it only delegates to
     * AutoIdEntity.
     */
    public ActiveGiveGoodsLinkEntity() {
        super();
    }


    /**
     * Together with activityType this identifies the owning activity; both, like the gift type, id
     * and count below, are not-null columns and must be set before saving.
     */
    @Column(name="active_id", nullable = false)
    public Long getActiveId() {
        return activeId;
    }
    public void setActiveId(Long activeId) {
        this.activeId = activeId;
    }
    @Column(name="activity_type", nullable = false)
    public Integer getActivityType() {
        return activityType;
    }
    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }
    @Column(name="give_goods_type", nullable = false)
    public Integer getGiveGoodsType() {
        return giveGoodsType;
    }
    public void setGiveGoodsType(Integer giveGoodsType) {
        this.giveGoodsType = giveGoodsType;
    }
    @Column(name="give_goods_id", nullable = false)
    public Long getGiveGoodsId() {
        return giveGoodsId;
    }
    public void setGiveGoodsId(Long giveGoodsId) {
        this.giveGoodsId = giveGoodsId;
    }
    @Column(name="give_count", nullable = false)
    public Integer getGiveCount() {
        return giveCount;
    }
    public void setGiveCount(Integer giveCount) {
        this.giveCount = giveCount;
    }

    /**
     * From here on the columns are nullable, so price policy, unit, specs and value may be left
     * unset; the unit and specs columns hold at most 32 characters.
     */
    @Column(name="goods_price_policy")
    public Integer getGoodsPricePolicy() {
        return goodsPricePolicy;
    }

    public void setGoodsPricePolicy(Integer goodsPricePolicy) {
        this.goodsPricePolicy = goodsPricePolicy;
    }

    @Column(name="goods_perunit",length = 32)
    public String getGoodsPerunit() {
        return goodsPerunit;
    }

    public void setGoodsPerunit(String goodsPerunit) {
        this.goodsPerunit = goodsPerunit;
    }

    @Column(name="goods_specs",length = 32)
    public String getGoodsSpecs() {
        return goodsSpecs;
    }

    public void setGoodsSpecs(String goodsSpecs) {
        this.goodsSpecs = goodsSpecs;
    }

    @Column(name="goods_value")
    public Integer getGoodsValue() {
        return goodsValue;
    }
    public void setGoodsValue(Integer goodsValue) {
        this.goodsValue = goodsValue;
    }

    public String getGiveGoodsName() {
        return giveGoodsName;
    }

    public void setGiveGoodsName(String giveGoodsName) {
        this.giveGoodsName = giveGoodsName;
    }
}
