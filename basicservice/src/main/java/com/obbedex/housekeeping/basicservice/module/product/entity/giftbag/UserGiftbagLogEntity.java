/*
 * Maps one log row for goods a user received from a gift bag. The row records the bag id and the
 * source, given as a from type plus an owner id and type. It also records the receiving user id
 * and type, and the goods line with its count, value, price, policy, payment, unit, specs and
 * creation time. Each field is a boxed column mapped through its getter, so a NULL column reads
 * back as null.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity.giftbag;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Goods a user received from a gift bag, with where the bag came from.
 */
@Entity
@Table(name = "t_user_giftbag_log")
public class UserGiftbagLogEntity extends AutoIdEntity {

	private Long giftBagId;
	private Integer fromType;
	private Long fromOwnerId;
	/**
	 * The property fromOwneType and the column from_owne_type share this spelling, so JPQL and
	 * native SQL both use it. Renaming the getter changes the JPQL name but not the column.
	 */
	private Integer fromOwneType;
	private Long userId;
	private Integer userType;
	private Integer goodsType;
	private Long goodsId;
	/**
	 * The count is Integer while goodsValue and payment are Long. A product such as goodsCount
	 * times price computed in int arithmetic overflows past 2147483647, so widen to long first.
	 */
	private Integer goodsCount;
	private Long goodsValue;
	private Integer price;
	private Integer pricePolicy;
	/**
	 * Payment is its own stored column and is not derived from price and count in this class.
	 */
	private Long payment;
	private String perunit;
	private String specs;
	/**
	 * The creation time is a raw Long with no unit set by this entity. Nothing here fills it, so
	 * it stays null unless the caller sets it.
	 */
	private Long createTime;

	@Column(name = "gift_bag_id")
	public Long getGiftBagId() {
		return giftBagId;
	}

	public void setGiftBagId(Long giftBagId) {
		this.giftBagId = giftBagId;
	}

	@Column(name = "from_type")
	public Integer getFromType() {
		return fromType;
	}

	public void setFromType(Integer fromType) {
		this.fromType = fromType;
	}

	@Column(name = "from_owner_id")
	public Long getFromOwnerId() {
		return fromOwnerId;
	}

	public void setFromOwnerId(Long fromOwnerId) {
		this.fromOwnerId = fromOwnerId;
	}

	@Column(name = "from_owne_type")
	public Integer getFromOwneType() {
		return fromOwneType;
	}

	public void setFromOwneType(Integer fromOwneType) {
		this.fromOwneType = fromOwneType;
	}

	@Column(name = "user_id")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_type")
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "goods_id")
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_count")
	public Integer getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(Integer goodsCount) {
		this.goodsCount = goodsCount;
	}

	@Column(name = "goods_value")
	public Long getGoodsValue() {
		return goodsValue;
	}

	public void setGoodsValue(Long goodsValue) {
		this.goodsValue = goodsValue;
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

	@Column(name = "specs")
	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
