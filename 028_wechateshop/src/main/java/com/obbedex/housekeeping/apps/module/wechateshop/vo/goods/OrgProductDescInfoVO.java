/*
 * Builds the WeChat-shop view of an organisation product from an OrgProductEntity, tagging it as
 * GoodsTypeEnum.orgProduct in both goodsType and the inherited selfType. The entity constructor
 * copies each field. Along the way it sums two sales counters into viewsalesCount and scales the
 * price by 1/100 into a Double. A caller that has a BuyGiveActivityEntity for the product then
 * calls copyActivityInfo to attach its summary as activityBaseVO. The getters and setters expose
 * every field unchanged.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.WechatActivityBaseVO;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;

/**
 * 商品信息描述
 */
public class OrgProductDescInfoVO extends BaseVO {

    /**
     * Filled from the entity's id, so it matches the OrgProductEntity this view was built from.
     */
    private Long goodsId;

    private Integer goodsType;//商品类型

    private String name;//名称

    private String desc1;//简介

    private Integer nstatus;//数据状态--参考枚举

    private String headImg;//商品封面图

    private String perunit;//计量单位

    private String category;//所属品类

    private String descImgJson;//长图详情

    private String headImgJson;//商品头图

    private Long productId;//关联的标准商品ID

    private Long brandId;//品牌Id

    private String brandName;//品牌名称

    private Long inventory;//库存

    private Integer isRecycled;//是否支持回收

    private String specs;//规格

    private String productRegion;//产地

    private String weight;//重量

    private String expiryDate;//保质期

    /**
     * Holds the entity's viewsalesCount plus its salesCount, not either value alone.
     */
    private Long viewsalesCount;//实际销量+用于展示虚拟销量

    /**
     * Copied as stored, with no division by 100, so its scale differs from price.
     */
    private Long salesPrice;//被标注的原价 与price有区别

    private Integer expressWay;//寄送方式

    private String pickupAddress;//自提地址

    private Integer carriageFee;//快递费用

    /**
     * The only price field converted to a Double; the entity value is divided by 100 and a null
     * becomes 0.0.
     */
    private Double price;//价格

    /**
     * Copied without scaling, like maxPrice, so the range bounds stay in the entity's units while
     * price is divided by 100.
     */
    private Long minPrice;//价格区间 最低价

    private Long maxPrice;//价格区间 最高价

    private Long startTime;//开始时间

    private Long endTime;//结束时间

    /**
     * Package-private and null until copyActivityInfo receives a non-null activity or the setter
     * is called.
     */
    WechatActivityBaseVO activityBaseVO;

    /**
     * Only goodsType and the inherited selfType are set, both to the orgProduct index; every other
     * field stays null, including price.
     */
    public OrgProductDescInfoVO () {
        this.goodsType = GoodsTypeEnum.orgProduct.getIndex();
        this.selfType = GoodsTypeEnum.orgProduct.getIndex();
    }

    /**
     * The entity must be non-null, since its getters are called with no check; activityBaseVO is
     * not touched here and is left to copyActivityInfo.
     */
    public OrgProductDescInfoVO (OrgProductEntity orgProductEntity) {
        this.goodsId = orgProductEntity.getId();
        this.goodsType = GoodsTypeEnum.orgProduct.getIndex();
        this.selfType = GoodsTypeEnum.orgProduct.getIndex();
        this.name = orgProductEntity.getName();
        this.startTime = orgProductEntity.getStartTime();
        this.endTime = orgProductEntity.getEndTime();
        this.desc1 = orgProductEntity.getDesc1();
        this.nstatus = orgProductEntity.getNstatus();
        this.headImg = orgProductEntity.getHeadImg();
        // orgId and orgType are not declared in this class, so these assignments write fields
        // inherited from BaseVO.
        this.orgId = orgProductEntity.getOrgId();
        this.orgType = orgProductEntity.getOrgType();
        this.perunit = orgProductEntity.getPerunit();
        this.category = orgProductEntity.getCategory();
        this.descImgJson = orgProductEntity.getDescImgJson();
        this.headImgJson = orgProductEntity.getHeadImgJson();
        this.productId = orgProductEntity.getProductId();
        this.brandId = orgProductEntity.getBrandId();
        this.brandName = orgProductEntity.getBrandName();
        this.inventory = orgProductEntity.getInventory();
        this.isRecycled = orgProductEntity.getIsRecycled();
        this.specs = orgProductEntity.getSpecs();
        this.productRegion = orgProductEntity.getProductRegion();
        this.weight = orgProductEntity.getWeight();
        this.expiryDate = orgProductEntity.getExpiryDate();
        // The sum is computed before assignment, e.g. a shown count of 100 and real sales of 25
        // give 125. If either getter returns a boxed null, unboxing for the addition throws
        // NullPointerException.
        this.viewsalesCount = orgProductEntity.getViewsalesCount() + orgProductEntity.getSalesCount();
        this.salesPrice = orgProductEntity.getSalesPrice();
        this.expressWay = orgProductEntity.getExpressWay();
        this.pickupAddress = orgProductEntity.getPickupAddress();
        this.carriageFee = orgProductEntity.getCarriageFee();
        // Multiplying by 1.00 makes the arithmetic floating-point before the division, so a stored
        // 1999 gives 19.99 rather than 19. Because of numeric promotion the 0 branch yields 0.0
        // and is boxed to a Double.
        this.price = orgProductEntity.getPrice() == null ? 0 : orgProductEntity.getPrice() * 1.00 / 100;
        // Unlike price, the null-to-zero default and the division by 100 are not applied to
        // minPrice and maxPrice.
        this.minPrice = orgProductEntity.getMinPrice();
        this.maxPrice = orgProductEntity.getMaxPrice();
    }

    /**
     * A null activity returns early and leaves any activityBaseVO already set in place. Otherwise
     * a fresh WechatActivityBaseVO replaces the previous one.
     */
    public void copyActivityInfo (BuyGiveActivityEntity activityInfo) {
        if (activityInfo == null) {
            return;
        }
        this.activityBaseVO = new WechatActivityBaseVO(activityInfo);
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
    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }
    public Integer getCarriageFee() {
        return carriageFee;
    }

    public void setCarriageFee(Integer carriageFee) {
        this.carriageFee = carriageFee;
    }

    public Double getPrice() {
        return price;
    }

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

    public WechatActivityBaseVO getActivityBaseVO() {
        return activityBaseVO;
    }

    public void setActivityBaseVO(WechatActivityBaseVO activityBaseVO) {
        this.activityBaseVO = activityBaseVO;
    }
}
