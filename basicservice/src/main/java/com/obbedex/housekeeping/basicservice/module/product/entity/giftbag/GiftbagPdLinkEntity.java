/*
 * Maps one line of a gift bag. The row holds the bag id, the goods it contains (id, type and a
 * copied name) and the price terms of the line: policy, times, unit, specs, minimum goods value,
 * price and a commission ratio. The oldPrice property refers to a whole GoodsPriceEntity and lives
 * only in memory alongside the mapped columns.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity.giftbag;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One goods line of a gift bag; oldPrice is filled for display only and not stored.
 */
@Entity
@Table(name = "t_giftbag_pd_link")
public class GiftbagPdLinkEntity extends AutoIdEntity {

	private Long giftBagId;
	private Long goodsId;
	private Integer goodsType;
	/**
	 * The goods name is copied into the link row, so it keeps the value it had when the line was
	 * saved unless the row is rewritten.
	 */
	private String goodsName;
	private String perunit;
	private String specs;
	private Integer pricePolicy;
	private Integer times;
	private Integer minGoodsValue;
	private Integer price;
	/**
	 * The ratio is stored as a plain Integer, and its scale is not fixed in this entity.
	 */
	private Integer commissionRatio;
	private GoodsPriceEntity oldPrice;

	@Column(name = "gift_bag_id")
	public Long getGiftBagId() {
		return giftBagId;
	}

	public void setGiftBagId(Long giftBagId) {
		this.giftBagId = giftBagId;
	}

	@Column(name = "goods_id")
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "goods_name")
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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

	@Column(name = "price_policy")
	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

	@Column(name = "times")
	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	@Column(name = "min_goods_value")
	public Integer getMinGoodsValue() {
		return minGoodsValue;
	}

	public void setMinGoodsValue(Integer minGoodsValue) {
		this.minGoodsValue = minGoodsValue;
	}

	@Column(name = "price")
	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	@Column(name = "commission_ratio")
	public Integer getCommissionRatio() {
		return commissionRatio;
	}

	public void setCommissionRatio(Integer commissionRatio) {
		this.commissionRatio = commissionRatio;
	}

	/**
	 * Because this getter is transient, a freshly loaded line has oldPrice null until a caller
	 * sets it. Setting it neither writes this row nor persists the GoodsPriceEntity it holds.
	 */
	@Transient
	public GoodsPriceEntity getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(GoodsPriceEntity oldPrice) {
		this.oldPrice = oldPrice;
	}
}
