/*
 * Builds the view object for a product-type goods detail from an OrgProductEntity, with optional
 * activity and limited-purchase views attached afterwards. Both constructors fix goodsType and the
 * inherited selfType to the product goods type. The entity constructor also copies the entity's
 * fields, fills the inherited orgId and orgType, converts price to a decimal and derives a
 * displayed sales count. copyActivityInfo and copyLimitBuyActivity wrap non-null activity entities
 * in their app view objects and leave the current value untouched on null.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.LimitBuyActivity4AppVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.WechatActivityBaseVO;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;

public class OrgProductDescInfoVO extends BaseVO {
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
    private Integer isRecycled;
    private String specs;
    private String productRegion;
    private String weight;
    private String expiryDate;
    private Long viewsalesCount;
    private Long inventoryCount;

    /**
     * Price fields come in two forms: salesPrice, minPrice and maxPrice keep the entity's Long
     * values unchanged, while price holds the stored value divided by 100.
     */
    private Long salesPrice;

    private Integer expressWay;
    private String pickupAddress;
    private Integer carriageFee;
    /**
     * Decimal form of the entity price, filled by the constructor; 0.0 when the entity price is
     * null.
     */
    private Double price;
    private Long minPrice;
    private Long maxPrice;
    private Long startTime;
    private Long endTime;
    /**
     * This field and limitBuyActivity stay null unless the matching copy method is given a
     * non-null entity.
     */
    WechatActivityBaseVO activityBaseVO;
    LimitBuyActivity4AppVO limitBuyActivity;

    /**
     * Sets only the type markers; every other field stays null until a setter fills it.
     */
    public OrgProductDescInfoVO() {
        this.goodsType = GoodsTypeEnum.orgProduct.getIndex();
        this.selfType = GoodsTypeEnum.orgProduct.getIndex();
    }

    /**
     * Unlike the no-arg constructor, this one needs a non-null entity and copies it field by
     * field.
     */
    public OrgProductDescInfoVO(OrgProductEntity entity) {
        this.goodsId = entity.getId();
        this.goodsType = GoodsTypeEnum.orgProduct.getIndex();
        this.selfType = GoodsTypeEnum.orgProduct.getIndex();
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
        this.isRecycled = entity.getIsRecycled();
        this.specs = entity.getSpecs();
        this.productRegion = entity.getProductRegion();
        this.weight = entity.getWeight();
        this.expiryDate = entity.getExpiryDate();

        this.salesPrice = entity.getSalesPrice();


        this.expressWay = entity.getExpressWay();
        this.pickupAddress = entity.getPickupAddress();
        this.carriageFee = entity.getCarriageFee();

        // Divides by 100 in floating point, e.g. 1999 becomes 19.99 and 500 becomes 5.0; a null
        // price yields 0.0.
        this.price = entity.getPrice() == null ? 0 : entity.getPrice() * 1.0 / 100;

        // minPrice and maxPrice are copied without dividing, so they stay in the entity's units,
        // not those of price above.
        this.minPrice = entity.getMinPrice();
        this.maxPrice = entity.getMaxPrice();
        // Unlike the service view, a null view count is kept as null here rather than turned into
        // 0. The sum below needs both counts, e.g. view 100 plus sales 20 gives 120; with either
        // one missing, the view count stands as copied.
        this.viewsalesCount = entity.getViewsalesCount();

        this.inventoryCount = entity.getInventoryCount();
        if (entity.getSalesCount() != null && entity.getViewsalesCount() != null) {
            this.viewsalesCount = entity.getViewsalesCount() + entity.getSalesCount();
        }
    }

    /**
     * A null activity returns early and keeps any activity view attached earlier.
     */
    public void copyActivityInfo(ActivityInfoEntity activityInfo) {
        if (activityInfo == null) {
            return;
        }
        this.activityBaseVO = new WechatActivityBaseVO(activityInfo);
    }

    /**
     * Wraps a limited-purchase activity in LimitBuyActivity4AppVO; null input leaves the field as
     * it was.
     */
    public void copyLimitBuyActivity(LimitBuyActivityEntity activityInfo) {
        if (activityInfo == null) {
            return;
        }
        this.limitBuyActivity = new LimitBuyActivity4AppVO(activityInfo);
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

    public Long getInventoryCount() {
        return inventoryCount;
    }

    public void setInventoryCount(Long inventoryCount) {
        this.inventoryCount = inventoryCount;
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

    /**
     * May be null when the entity had no view count.
     */
    public Long getViewsalesCount() {
        return viewsalesCount;
    }

    public void setViewsalesCount(Long viewsalesCount) {
        this.viewsalesCount = viewsalesCount;
    }

    /**
     * Returned as copied from the entity, with no division by 100.
     */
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

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    /**
     * Copied from the entity as an integer without division, unlike price.
     */
    public Integer getCarriageFee() {
        return carriageFee;
    }

    public void setCarriageFee(Integer carriageFee) {
        this.carriageFee = carriageFee;
    }

    /**
     * Returns the already divided decimal price. setPrice stores its argument as is, so a caller
     * passing an undivided value gets no conversion.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }


    /**
     * Undivided, unlike getPrice.
     */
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

    /**
     * Null unless copyActivityInfo received an activity.
     */
    public WechatActivityBaseVO getActivityBaseVO() {
        return activityBaseVO;
    }

    public void setActivityBaseVO(WechatActivityBaseVO activityBaseVO) {
        this.activityBaseVO = activityBaseVO;
    }
}
