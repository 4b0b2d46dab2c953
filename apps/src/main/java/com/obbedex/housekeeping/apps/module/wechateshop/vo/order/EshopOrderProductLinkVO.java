/*
 * Holds one product line of an order and converts it in both directions with
 * OrderProductLinkEntity. The constructor reads fifteen values from the entity, and toEntity
 * writes the same fifteen into a new entity, so a round trip sets exactly the values it read.
 * OrgEshopOrderVO builds one of these per entity in copyProducts.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;

public class EshopOrderProductLinkVO {
    private Long id;
    private String orderCode;
    private Integer goodsType;
    private Long goodsId;
    private String goodsName;
    private Long goodsValue;
    private String goodsHeadImg;
    private Integer userWealthDoType;
    private Integer pricePolicy;
    private String perunit;
    private Integer payType;
    private String specs;
    /**
     * price is Integer while goodsValue is Long. Both must stay assignment-compatible with the
     * entity's getters and setters, because the constructor and toEntity pass them across
     * unchanged.
     */
    private Integer price;
    private Integer count;
    private Long createTime;

    /**
     * Leaves all fields null. Calling toEntity on such an object yields an entity with each of the
     * fifteen values set to null.
     */
    public EshopOrderProductLinkVO(){}

    /**
     * A null argument throws NullPointerException at getId. No value is checked or defaulted, so
     * nulls in the entity carry over as they are.
     */
    public EshopOrderProductLinkVO(OrderProductLinkEntity orderProductLink){
        this.id = orderProductLink.getId();
        this.createTime = orderProductLink.getCreateTime();
        this.specs = orderProductLink.getSpecs();
        this.price = orderProductLink.getPrice();
        this.goodsType = orderProductLink.getGoodsType();
        this.goodsId = orderProductLink.getGoodsId();
        this.goodsName = orderProductLink.getGoodsName();
        this.perunit = orderProductLink.getPerunit();
        this.goodsValue = orderProductLink.getGoodsValue();
        this.pricePolicy = orderProductLink.getPricePolicy();
        this.goodsHeadImg = orderProductLink.getGoodsHeadImg();
        this.userWealthDoType = orderProductLink.getUserWealthDoType();
        this.orderCode = orderProductLink.getOrderCode();
        this.payType = orderProductLink.getPayType();
        this.count = orderProductLink.getCount();
    }

    /**
     * Builds a fresh entity on every call, so editing the returned object leaves this view
     * unchanged. Any entity fields beyond these fifteen keep whatever the entity's no-argument
     * constructor gives them.
     */
    public OrderProductLinkEntity toEntity(){
        OrderProductLinkEntity orderProductLinkEntity = new OrderProductLinkEntity();
        // id is set as well, so the result keeps the identity of the line it was read from. A view
        // from the no-argument constructor yields a null id.
        orderProductLinkEntity.setId(this.id);
        orderProductLinkEntity.setCreateTime(this.createTime);
        orderProductLinkEntity.setSpecs(this.specs);
        orderProductLinkEntity.setPrice(this.price);
        orderProductLinkEntity.setGoodsType(this.goodsType);
        orderProductLinkEntity.setGoodsId(this.goodsId);
        orderProductLinkEntity.setGoodsName(this.goodsName);
        orderProductLinkEntity.setPerunit(this.perunit);
        orderProductLinkEntity.setGoodsValue(this.goodsValue);
        orderProductLinkEntity.setPricePolicy(this.pricePolicy);
        orderProductLinkEntity.setGoodsHeadImg(this.goodsHeadImg);
        orderProductLinkEntity.setUserWealthDoType(this.userWealthDoType);
        orderProductLinkEntity.setOrderCode(this.orderCode);
        orderProductLinkEntity.setPayType(this.payType);
        orderProductLinkEntity.setCount(this.count);
        return orderProductLinkEntity;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Integer getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(Integer goodsType) {
        this.goodsType = goodsType;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Long getGoodsValue() {
        return goodsValue;
    }

    public void setGoodsValue(Long goodsValue) {
        this.goodsValue = goodsValue;
    }

    public String getGoodsHeadImg() {
        return goodsHeadImg;
    }

    public void setGoodsHeadImg(String goodsHeadImg) {
        this.goodsHeadImg = goodsHeadImg;
    }

    public Integer getUserWealthDoType() {
        return userWealthDoType;
    }

    public void setUserWealthDoType(Integer userWealthDoType) {
        this.userWealthDoType = userWealthDoType;
    }

    public Integer getPricePolicy() {
        return pricePolicy;
    }

    public void setPricePolicy(Integer pricePolicy) {
        this.pricePolicy = pricePolicy;
    }

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
