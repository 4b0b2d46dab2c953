/*
 * JPA entity mapping one row of t_activity_buygive_goods_link, which holds an activity id plus the
 * type, id and count of goods to give. The id comes from AutoIdEntity, and the column annotations
 * sit on the getters rather than the fields.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 赠送商品活动
 */
@Entity
@Table(name="t_activity_buygive_goods_link")
public class BuyGiveActiveGoodsLinkEntity extends AutoIdEntity {

    private Long activeId;
    private Integer giveGoodsType;
    private Long giveGoodsId;
    private Integer giveCount;

    /**
     * All four columns are marked nullable = false, so a schema generated from this mapping makes
     * them NOT NULL, and each must be set before a row is inserted.
     */
    @Column(name = "active_id", nullable = false)
    public Long getActiveId() {
        return activeId;
    }

    public void setActiveId(Long activeId) {
        this.activeId = activeId;
    }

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
    @Column(name = "give_count", nullable = false)
    public Integer getGiveCount() {
        return giveCount;
    }

    public void setGiveCount(Integer giveCount) {
        this.giveCount = giveCount;
    }
}
