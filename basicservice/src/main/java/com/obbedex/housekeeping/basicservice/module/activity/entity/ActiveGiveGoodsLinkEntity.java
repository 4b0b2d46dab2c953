/*
 * JPA entity for a row of t_activity_give_goods_link, which links an activity to one gift item and
 * the quantity given. Each column mapping sits on its getter, and every mapped column is declared
 * non-nullable.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 赠送商品表
 */
@Entity
@Table(name = "t_activity_give_goods_link")
public class ActiveGiveGoodsLinkEntity extends AutoIdEntity {

    /**
     * 活动ID
     */
    private Long activeId;

    /**
     * 0无,1banner活动,2充值活动，3买送活动 {@link com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum }
     */
    private Integer activityType;
    /**
     * 赠送商品类型: 0服务；1 普通商品；2 优惠券； 3 电子票；4 套餐/礼包  {@link com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum }
     */
    private Integer giveGoodsType;
    /**
     * 赠送商品id
     */
    private Long giveGoodsId;
    /**
     * 赠送商品数量
     */
    private Integer giveCount;



    /**
     * With nullable = false, schema generation makes active_id NOT NULL, so every row must name
     * its activity.
     */
    @Column(name = "active_id", nullable = false)
    public Long getActiveId() {
        return activeId;
    }

    public void setActiveId(Long activeId) {
        this.activeId = activeId;
    }
    @Column(name = "activity_type", nullable = false)
    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    /**
     * The gift is identified by this type together with give_goods_id, since the same id value can
     * refer to different kinds of goods.
     */
    @Column(name = "give_goods_type", nullable = false)
    public Integer getGiveGoodsType() {
        return giveGoodsType;
    }

    public void setGiveGoodsType(Integer giveGoodsType) {
        this.giveGoodsType = giveGoodsType;
    }
    @Column(name = "give_goods_id", nullable = false)
    public Long getGiveGoodsId() {
        return giveGoodsId;
    }

    public void setGiveGoodsId(Long giveGoodsId) {
        this.giveGoodsId = giveGoodsId;
    }
    /**
     * Nothing here checks that the quantity is positive; only its presence is declared.
     */
    @Column(name = "give_count", nullable = false)
    public Integer getGiveCount() {
        return giveCount;
    }

    public void setGiveCount(Integer giveCount) {
        this.giveCount = giveCount;
    }



}
