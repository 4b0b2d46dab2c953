/*
 * Carries one price row for a goods item between GoodsPriceEntity, which holds amounts as whole
 * hundredths, and a view that shows them as decimals. The constructor divides each amount by 100,
 * and toEntity and update multiply by 100 and round back to an int. toEntity builds a new entity
 * with all fields. update writes only the spec text and the amounts onto an existing entity,
 * leaving goodsId, goodsType, times and pricePolicy as they were. Null handling differs by field
 * and by direction, as noted on each method.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;

public class GoodsPriceVO extends BaseVO {

    private Long id;
    private Long goodsId;
    private Integer goodsType;
    //时长
    private Integer times;
    //规格
    private String perunit;
    private String specs;
    //计价策略
    private Integer pricePolicy;
    /**
     * The two goods-value bounds can stay null after reading from an entity, unlike the five price
     * fields below, which read a null as 0.
     */
    private Double minGoodsValue;
    private Double maxGoodsValue;
    private Double price;
    private Double businessPrice;
    private Double contractPrice;
    private Double minPrice;
    private Double maxPrice;

    public GoodsPriceVO() {
    }

    /**
     * Expects a non-null entity. Example: a stored price of 1999 becomes 19.99, a stored
     * minGoodsValue of 250 becomes 2.5, and a stored maxGoodsValue of null stays null.
     */
    public GoodsPriceVO(GoodsPriceEntity entity) {
        this.id = entity.getId();
        this.goodsId = entity.getGoodsId();
        this.goodsType = entity.getGoodsType();
        this.times = entity.getTimes();
        this.perunit = entity.getPerunit();
        this.specs = entity.getSpecs();
        this.pricePolicy = entity.getPricePolicy();

        // A null bound stays null, so the view can tell an unset bound apart from a bound of 0.
        this.minGoodsValue = entity.getMinGoodsValue() == null ? null : entity.getMinGoodsValue() * 1.00 / 100.00;
        this.maxGoodsValue = entity.getMaxGoodsValue() == null ? null : entity.getMaxGoodsValue() * 1.00 / 100.00;

        // A null amount reads as 0.0, so after this constructor none of the five price fields is
        // null.
        this.price = entity.getPrice() == null ? 0 : entity.getPrice() * 1.00 / 100.00;
        this.businessPrice = entity.getBusinessPrice() == null ? 0 : entity.getBusinessPrice() * 1.00 / 100.00;
        this.contractPrice = entity.getContractPrice() == null ? 0 : entity.getContractPrice() * 1.00 / 100.00;
        this.minPrice = entity.getMinPrice() == null ? 0 : entity.getMinPrice() * 1.00 / 100.00;
        this.maxPrice = entity.getMaxPrice() == null ? 0 : entity.getMaxPrice() * 1.00 / 100.00;
    }

    /**
     * Math.round is applied before the int cast because 19.99 * 100 evaluates to about
     * 1998.9999999999998. That rounds to 1999, where a plain cast would give 1998. Every null
     * amount or bound is written as 0, so a bound that was null when read comes back as 0 on the
     * entity.
     */
    public GoodsPriceEntity toEntity() {
        GoodsPriceEntity entity = new GoodsPriceEntity();
        entity.setId(this.id);
        entity.setGoodsId(this.goodsId);
        entity.setGoodsType(this.goodsType);
        entity.setTimes(this.times);
        entity.setPerunit(this.perunit);
        entity.setSpecs(this.specs);
        entity.setPricePolicy(this.pricePolicy);

        // Math.round on a double returns a long; the cast to int assumes the scaled value fits in
        // the int range.
        entity.setMinGoodsValue(this.minGoodsValue == null ? 0 : (int) Math.round(this.minGoodsValue * 100.00));
        entity.setMaxGoodsValue(this.maxGoodsValue == null ? 0 : (int) Math.round(this.maxGoodsValue * 100.00));

        entity.setPrice(this.price == null ? 0 : (int) Math.round(this.price * 100.00));
        entity.setBusinessPrice(this.businessPrice == null ? 0 : (int) Math.round(this.businessPrice * 100.00));
        entity.setContractPrice(this.contractPrice == null ? 0 : (int) Math.round(this.contractPrice * 100.00));
        entity.setMinPrice(this.minPrice == null ? 0 : (int) Math.round(this.minPrice * 100.00));
        entity.setMaxPrice(this.maxPrice == null ? 0 : (int) Math.round(this.maxPrice * 100.00));
        return entity;
    }

    /**
     * Changes only entities that already carry an id of 1 or more. With a null entity, or an id
     * that is null, zero or negative, it returns without touching anything. The rounding and
     * null-to-0 rules match toEntity.
     */
    public void update(GoodsPriceEntity entity) {
        if (entity == null) {
            return;
        }
        // The id test runs after the null check, so getId is never called on a null entity.
        if (entity.getId() == null || entity.getId() < 1) {
            return;
        }
        entity.setPerunit(this.perunit);
        entity.setSpecs(this.specs);
        entity.setMinGoodsValue(this.minGoodsValue == null ? 0 : (int) Math.round(this.minGoodsValue * 100.00));
        entity.setMaxGoodsValue(this.maxGoodsValue == null ? 0 : (int) Math.round(this.maxGoodsValue * 100.00));

        entity.setPrice(this.price == null ? 0 : (int) Math.round(this.price * 100.00));
        entity.setBusinessPrice(this.businessPrice == null ? 0 : (int) Math.round(this.businessPrice * 100.00));
        entity.setContractPrice(this.contractPrice == null ? 0 : (int) Math.round(this.contractPrice * 100.00));
        entity.setMinPrice(this.minPrice == null ? 0 : (int) Math.round(this.minPrice * 100.00));
        entity.setMaxPrice(this.maxPrice == null ? 0 : (int) Math.round(this.maxPrice * 100.00));
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Integer getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(Integer goodsType) {
        this.goodsType = goodsType;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public Integer getPricePolicy() {
        return pricePolicy;
    }

    public void setPricePolicy(Integer pricePolicy) {
        this.pricePolicy = pricePolicy;
    }

    public Double getBusinessPrice() {
        return businessPrice;
    }

    public void setBusinessPrice(Double businessPrice) {
        this.businessPrice = businessPrice;
    }

    public Double getContractPrice() {
        return contractPrice;
    }

    public void setContractPrice(Double contractPrice) {
        this.contractPrice = contractPrice;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Double minPrice) {
        this.minPrice = minPrice;
    }

    public Double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(Double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public Double getMinGoodsValue() {
        return minGoodsValue;
    }

    public void setMinGoodsValue(Double minGoodsValue) {
        this.minGoodsValue = minGoodsValue;
    }

    public Double getMaxGoodsValue() {
        return maxGoodsValue;
    }

    public void setMaxGoodsValue(Double maxGoodsValue) {
        this.maxGoodsValue = maxGoodsValue;
    }
}
