/*
 * Maps one goods line of an order per row of t_order_product_link through JPA getter annotations.
 * The line names its order by orderId, orderType and orderCode, and stores goods details, price,
 * count and payment as its own columns, so a line can be read without loading the goods or the
 * order. No JPA associations are declared, so links are resolved by querying on these values.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A product line of an order. Money in fen.
 */
@Entity
@Table(name = "t_order_product_link")
public class OrderProductLinkEntity extends AutoIdEntity {

	/**
	 * count is Integer here while HouseServiceOrderEntity holds a Long count; moving values
	 * between them must allow for Integer's 2,147,483,647 limit.
	 */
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
	/**
	 * payType and pricePolicy are Integer codes kept per line; this class defines no allowed
	 * values for them.
	 */
	private Integer payType;
	/**
	 * price is Integer and payment Long, and nothing in this class computes one from the other or
	 * from count; for example, price 1500 fen with count 3 shows 4500 fen in payment only if the
	 * writer sets it to 4500.
	 */
	private Long payment;
	private String perunit;
	private Integer price;
	private Integer pricePolicy;
	private String specs;
	/**
	 * An Integer code kept per line; the class defines no values for it.
	 */
	private Integer userWealthDoType;

	@Column(name = "count")
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Column(name = "goods_category")
	public String getGoodsCategory() {
		return goodsCategory;
	}

	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

	@Column(name = "goods_head_img")
	public String getGoodsHeadImg() {
		return goodsHeadImg;
	}

	public void setGoodsHeadImg(String goodsHeadImg) {
		this.goodsHeadImg = goodsHeadImg;
	}

	@Column(name = "goods_id")
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_name")
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "goods_value")
	public Long getGoodsValue() {
		return goodsValue;
	}

	public void setGoodsValue(Long goodsValue) {
		this.goodsValue = goodsValue;
	}

	@Column(name = "order_code")
	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	@Column(name = "order_id")
	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	@Column(name = "order_type")
	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	@Column(name = "pay_type")
	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	@Column(name = "payment")
	public Long getPayment() {
		return payment;
	}

	public void setPayment(Long payment) {
		this.payment = payment;
	}

	@Column(name = "perunit")
	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	@Column(name = "price")
	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	@Column(name = "price_policy")
	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

	@Column(name = "specs")
	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Column(name = "user_wealth_do_type")
	public Integer getUserWealthDoType() {
		return userWealthDoType;
	}

	public void setUserWealthDoType(Integer userWealthDoType) {
		this.userWealthDoType = userWealthDoType;
	}
}
