/*
 * JPA entity for a buy-and-give activity stored in t_activity_buygive, which adds a title and the
 * goods type, goods id and count a buyer must purchase to the fields inherited from
 * ActivityInfoEntity. Column mappings sit on the getters, so each new persistent field needs an
 * annotated getter.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 买赠活动
 */
@Entity
@Table(name = "t_activity_buygive")
public class BuyGiveActivityEntity extends ActivityInfoEntity {

    /** 活动标题 */
    private String title;
    /** 买什么商品 */
    private Integer buyGoodsType;
    /** 买什么商品 id */
    private Long buyGoodsId;
    /** 多少件 */
    private Integer buyCount;

    /**
     * All four columns here are not null, so every field must be set before the entity is saved;
     * the title holds at most 64 characters.
     */
    @Column(name = "title",length = 64,nullable = false)
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    @Column(name = "buy_goods_type",nullable = false)
    public Integer getBuyGoodsType() {
        return buyGoodsType;
    }
    public void setBuyGoodsType(Integer buyGoodsType) {
        this.buyGoodsType = buyGoodsType;
    }
    @Column(name = "buy_goods_id",nullable = false)
    public Long getBuyGoodsId() {
        return buyGoodsId;
    }
    public void setBuyGoodsId(Long buyGoodsId) {
        this.buyGoodsId = buyGoodsId;
    }
    @Column(name = "buy_count",nullable = false)
    public Integer getBuyCount() {
        return buyCount;
    }
    public void setBuyCount(Integer buyCount) {
        this.buyCount = buyCount;
    }

}
