/*
 * Copies an order's product line, with goods, price, payment and order fields, into a plain object
 * that only reads from the entity. It has one constructor from the entity and a getter and a
 * setter for each field, and nothing converts it back.
 */
package com.obbedex.housekeeping.webapi.module.eshop.electrical.vo;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;

public class OrderProductLinkVO {
	private Long id;
	private Integer count;
	private Long createTime;
	private String goodsCategory;
	private String goodsHeadImg;
	private Long goodsId;
	private String goodsName;
	private Integer goodsType;
	private Long goodsValue;
	private String orderCode;
	private Long orderId;
	private Integer orderType;
	private Integer payType;
	private Long payment;
	private String perunit;
	/**
	 * price is an Integer while goodsValue and payment are Long, so a value above 2147483647 fits
	 * those two fields but not this one.
	 */
	private Integer price;
	private Integer pricePolicy;
	private String specs;
	private Integer userWealthDoType;

	/**
	 * Leaves every field null; a caller fills it through the setters.
	 */
	public OrderProductLinkVO() {
	}

	/**
	 * Copies all nineteen fields one to one, with no conversion or defaults, so a null on the
	 * entity stays null here. The values are boxed numbers and Strings, which cannot change.
	 * Setting a new value on the entity afterwards therefore does not change this object, and
	 * setting one here does not change the entity. A null entity throws NullPointerException at
	 * the first getter call.
	 */
	public OrderProductLinkVO(OrderProductLinkEntity entity) {
		this.id = entity.getId();
		this.count = entity.getCount();
		this.createTime = entity.getCreateTime();
		this.goodsCategory = entity.getGoodsCategory();
		this.goodsHeadImg = entity.getGoodsHeadImg();
		this.goodsId = entity.getGoodsId();
		this.goodsName = entity.getGoodsName();
		this.goodsType = entity.getGoodsType();
		this.goodsValue = entity.getGoodsValue();
		// orderCode and orderId are copied separately, and nothing here checks that they name the
		// same order.
		this.orderCode = entity.getOrderCode();
		this.orderId = entity.getOrderId();
		this.orderType = entity.getOrderType();
		this.payType = entity.getPayType();
		this.payment = entity.getPayment();
		this.perunit = entity.getPerunit();
		this.price = entity.getPrice();
		this.pricePolicy = entity.getPricePolicy();
		this.specs = entity.getSpecs();
		this.userWealthDoType = entity.getUserWealthDoType();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getGoodsCategory() {
		return goodsCategory;
	}

	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

	public String getGoodsHeadImg() {
		return goodsHeadImg;
	}

	public void setGoodsHeadImg(String goodsHeadImg) {
		this.goodsHeadImg = goodsHeadImg;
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

	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	public Long getGoodsValue() {
		return goodsValue;
	}

	public void setGoodsValue(Long goodsValue) {
		this.goodsValue = goodsValue;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public Long getPayment() {
		return payment;
	}

	public void setPayment(Long payment) {
		this.payment = payment;
	}

	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public Integer getUserWealthDoType() {
		return userWealthDoType;
	}

	/**
	 * No setter here checks its value; null, zero and negative numbers are stored as given.
	 */
	public void setUserWealthDoType(Integer userWealthDoType) {
		this.userWealthDoType = userWealthDoType;
	}
}
