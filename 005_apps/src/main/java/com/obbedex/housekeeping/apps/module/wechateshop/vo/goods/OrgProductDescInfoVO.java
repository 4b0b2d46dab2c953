/*
 * Turns one OrgProductEntity into a view object for a product goods item, copying its fields and
 * deriving two of them. Both constructors stamp goodsType and selfType with the product value from
 * GoodsTypeEnum. The entity constructor also sums two sales counters into viewsalesCount and
 * rescales price by dividing it by 100. Only price is rescaled, so it is in a different unit from
 * the other price and fee fields, which callers read and write through plain getters and setters.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;

/**
 * orgId, orgType and selfType are assigned in the constructors but not declared here, so they are
 * fields inherited from BaseVO.
 */
public class OrgProductDescInfoVO extends BaseVO {

    /**
     * Builds an object for callers that fill it through setters; only the two type fields are set,
     * and everything else, price included, stays null.
     */
    public OrgProductDescInfoVO(){
        this.goodsType = GoodsTypeEnum.orgProduct.getIndex();
        // selfType gets the same value as goodsType in both constructors, so the two agree unless
        // setGoodsType later changes goodsType alone.
        selfType = GoodsTypeEnum.orgProduct.getIndex();
    }

    /**
     * Copies the entity field by field, calling its getters at once, so the entity must not be
     * null. Same-named fields are copied unchanged except viewsalesCount and price.
     */
    public OrgProductDescInfoVO(OrgProductEntity entity){
        this.goodsId = entity.getId();
        this.goodsType = GoodsTypeEnum.orgProduct.getIndex();
        selfType = GoodsTypeEnum.orgProduct.getIndex();
        this.name = entity.getName();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
        this.desc1 = entity.getDesc1();
        this.nstatus = entity.getNstatus();
        this.headImg = entity.getHeadImg();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.perunit = entity.getPerunit();
        this.category = entity.getCategory();
        this.descImgJson = entity.getDescImgJson();
        this.headImgJson = entity.getHeadImgJson();
        this.productId = entity.getProductId();
        this.brandId = entity.getBrandId();
        this.brandName = entity.getBrandName();
        this.inventory = entity.getInventory();
        this.isRecycled = entity.getIsRecycled();
        this.specs = entity.getSpecs();
        this.productRegion = entity.getProductRegion();
        this.weight = entity.getWeight();
        this.expiryDate = entity.getExpiryDate();
        // Shown sales are the entity's view-sales figure plus its real sales count, e.g. 300 and
        // 40 give 340; if these getters return boxed numbers, a null in either throws on unboxing.
        this.viewsalesCount = entity.getViewsalesCount()+entity.getSalesCount();
        this.salesPrice = entity.getSalesPrice();
        this.expressWay = entity.getExpressWay();
        this.pickupWay = entity.getPickupWay();
        this.pickupAddress = entity.getPickupAddress();
        this.carriageFee = entity.getCarriageFee();
        // A null price becomes 0.0, because the ternary promotes the int 0 to double before boxing
        // to Double. Otherwise multiplying by 1.0 makes the division floating point, so 1999 gives
        // 19.99 rather than the 19 an integer division would give.
        this.price = entity.getPrice()==null?0:entity.getPrice()*1.0/100;
        // minPrice and maxPrice, like salesPrice and carriageFee, are copied without the division
        // by 100, so they stay in the entity's units while price does not.
        this.minPrice = entity.getMinPrice();
        this.maxPrice = entity.getMaxPrice();
    }

    private Long goodsId;
    private Integer goodsType;
    private String name;
    private String desc1;
    private Integer nstatus;

    private String headImg;

    private String perunit;

    private String category;

    private String descImgJson;

    private String headImgJson;

    private Long productId;

    private Long brandId;

    private String brandName;

    private Long inventory;

    private Integer isRecycled;

    private String specs;

    private String productRegion;

    private String weight;

    private String expiryDate;

    /**
     * Holds the summed count from the constructor, not either entity counter alone.
     */
    private Long viewsalesCount;

    private Long salesPrice;

    private Integer expressWay;
    private Integer pickupWay;
    private Long pickupAddress;
    private Long carriageFee;

    /**
     * Holds the entity price divided by 100 as a floating value, or 0.0 when the entity has none.
     */
    private Double price;

    private Long minPrice;
    private Long maxPrice;

    /**
     * startTime and endTime are copied from the entity as Long values with no conversion.
     */
    private Long startTime;
    private Long endTime;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescImgJson() {
        return descImgJson;
    }

    public void setDescImgJson(String descImgJson) {
        this.descImgJson = descImgJson;
    }

    public String getHeadImgJson() {
        return headImgJson;
    }

    public void setHeadImgJson(String headImgJson) {
        this.headImgJson = headImgJson;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getBrandId() {
        return brandId;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public Long getInventory() {
        return inventory;
    }

    public void setInventory(Long inventory) {
        this.inventory = inventory;
    }

    public Integer getIsRecycled() {
        return isRecycled;
    }

    public void setIsRecycled(Integer isRecycled) {
        this.isRecycled = isRecycled;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public String getProductRegion() {
        return productRegion;
    }

    public void setProductRegion(String productRegion) {
        this.productRegion = productRegion;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Long getViewsalesCount() {
        return viewsalesCount;
    }

    public void setViewsalesCount(Long viewsalesCount) {
        this.viewsalesCount = viewsalesCount;
    }

    public Long getSalesPrice() {
        return salesPrice;
    }

    public void setSalesPrice(Long salesPrice) {
        this.salesPrice = salesPrice;
    }

    public Integer getExpressWay() {
        return expressWay;
    }

    public void setExpressWay(Integer expressWay) {
        this.expressWay = expressWay;
    }

    public Integer getPickupWay() {
        return pickupWay;
    }

    public void setPickupWay(Integer pickupWay) {
        this.pickupWay = pickupWay;
    }

    public Long getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(Long pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public Long getCarriageFee() {
        return carriageFee;
    }

    public void setCarriageFee(Long carriageFee) {
        this.carriageFee = carriageFee;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * No scaling happens here, so a value set this way is not divided by 100 as the constructor's
     * is.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    public Long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Long minPrice) {
        this.minPrice = minPrice;
    }

    public Long getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(Long maxPrice) {
        this.maxPrice = maxPrice;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
