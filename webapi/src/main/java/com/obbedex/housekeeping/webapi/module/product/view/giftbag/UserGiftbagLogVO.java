/*
 * Holds one gift-bag transaction record of a user, read from UserGiftbagLogEntity. Every value,
 * including price, goodsValue and payment, is copied as stored, with none of the scaling by 100
 * that the gift-bag VOs apply.
 */
package com.obbedex.housekeeping.webapi.module.product.view.giftbag;

import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;

/**用户礼包交易记录*/
public class UserGiftbagLogVO  {
	 /**主键*/
    private Long id;
    /**来源类型*/
    private Integer fromType;
    /**来源号*/
    private Long fromOwnerId;
    /**来源归属者类型*/
    private Integer fromOwneType;
    /**归属的用户*/
    private Long userId;
    /**用户类型*/
    private Integer userType;
    /**商品类型*/
    private Integer goodsType;
    /**商品Id*/
    private Long goodsId;
    /**商品数量*/
    private Integer goodsCount;
    /**商品价值*/
    private Long goodsValue;
    /**单价*/
    private Integer price;
    /**归属的礼包Id*/
    private Long giftBagId;
    /**价格策略*/
    private Integer pricePolicy;
    /**支付金额*/
    private Long payment;
    /**单位*/
    private String perunit;
    /**规格*/
    private String specs;
    /**创建时间*/
    private Long createTime;



    public UserGiftbagLogVO()
    {
    }

    /**
     * Copies each of the entity's seventeen fields unchanged, and a null entity throws
     * NullPointerException at the first getter. Nothing is derived or defaulted, so a null in the
     * log stays null here.
     */
    public UserGiftbagLogVO(UserGiftbagLogEntity entity)
    {
        this.id = entity.getId();
        this.fromType = entity.getFromType();
        this.fromOwnerId = entity.getFromOwnerId();
        this.fromOwneType = entity.getFromOwneType();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.goodsType = entity.getGoodsType();
        this.goodsId = entity.getGoodsId();
        this.goodsCount = entity.getGoodsCount();
        this.goodsValue = entity.getGoodsValue();
        this.price = entity.getPrice();
        this.giftBagId = entity.getGiftBagId();
        this.pricePolicy = entity.getPricePolicy();
        this.payment = entity.getPayment();
        this.perunit = entity.getPerunit();
        this.specs = entity.getSpecs();
        this.createTime = entity.getCreateTime();
    }
}
