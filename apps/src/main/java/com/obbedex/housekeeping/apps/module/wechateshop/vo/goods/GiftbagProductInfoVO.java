/*
 * Builds the WeChat-shop detail view of a gift bag from a GiftbagProductInfoEntity, marked as
 * GoodsTypeEnum.giftbag in goodsType and the inherited selfType. After the entity constructor,
 * callers add the bag's linked goods with copyGoodsList and any buy-give activity with
 * copyActivityInfo. Each of these can be skipped or repeated. payment is the one value the
 * constructor transforms, scaling it by 1/100 into a Double and keeping null as null.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.WechatActivityBaseVO;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;

import java.util.List;

/**
 * 礼包商品详情页
 */
public class GiftbagProductInfoVO extends BaseVO {
    private Long id;

    private String name;

    private Integer goodsType;//商品类型

    private String category;//所属品类

    private Integer nstatus;//数据状态--参考枚举

    private String desc1;

    private String headImg;//商品封面图

    private Long startTime;//开始时间

    private Long endTime;//结束时间

    /**
     * Copied directly from the entity and kept separate from viewsalesCount; the two are not
     * summed here.
     */
    private Long salesCount;//销量

    private Long viewsalesCount;//展示销量

    private String descImgJson;//详情图

    private String headImgJson;//商品头图

    /**
     * Derived from the entity's payment divided by 100; stays null when the entity has no payment.
     */
    private Double payment;//实际购买价

    private Integer effectiveDay; //有效期

    /**
     * Null until copyGoodsList receives a non-empty list or the setter is called.
     */
    private List<GiftbagPdLinkVO> goodsList;//关联的商品列表

    WechatActivityBaseVO activityBaseVO;

    /**
     * Leaves every field null, including goodsType and selfType, which only the entity constructor
     * sets.
     */
    public GiftbagProductInfoVO () {

    }

    /**
     * The entity must be non-null, since it is dereferenced without a check. The linked goods and
     * the activity are not read here and are added by the copy methods.
     */
    public GiftbagProductInfoVO (GiftbagProductInfoEntity giftbagProductInfoEntity) {
        this.id = giftbagProductInfoEntity.getId();
        // selfType is not declared in this class, so it is the field inherited from BaseVO, as are
        // orgId and orgType below.
        selfType = GoodsTypeEnum.giftbag.getIndex();
        goodsType = GoodsTypeEnum.giftbag.getIndex();
        this.name = giftbagProductInfoEntity.getName();
        this.orgId = giftbagProductInfoEntity.getOrgId();
        this.orgType = giftbagProductInfoEntity.getOrgType();
        this.category = giftbagProductInfoEntity.getCategory();
        this.nstatus = giftbagProductInfoEntity.getNstatus();
        this.desc1 = giftbagProductInfoEntity.getDesc1();
        this.headImg = giftbagProductInfoEntity.getHeadImg();
        this.startTime = giftbagProductInfoEntity.getStartTime();
        this.endTime = giftbagProductInfoEntity.getEndTime();
        this.salesCount = giftbagProductInfoEntity.getSalesCount();
        this.viewsalesCount = giftbagProductInfoEntity.getViewsalesCount();
        this.descImgJson = giftbagProductInfoEntity.getDescImgJson();
        this.headImgJson = giftbagProductInfoEntity.getHeadImgJson();
        // The ternary has a null branch, so the result stays a boxed Double and a null payment
        // remains null instead of becoming 0. Otherwise, e.g. 9900 becomes 99.0.
        this.payment = giftbagProductInfoEntity.getPayment() == null ? null : giftbagProductInfoEntity.getPayment() * 1.00 / 100;
        this.effectiveDay = giftbagProductInfoEntity.getEffectiveDay();
    }

    /**
     * Appends rather than replaces, so calling it twice with the same links adds each link twice.
     * A null or empty argument returns before anything changes, leaving goodsList null if it was
     * never created.
     */
    public void copyGoodsList (List<GiftbagPdLinkEntity> goodsList) {
        if (goodsList == null || goodsList.isEmpty()) {
            return;
        }
        // The list is created on first use so that links from several calls accumulate in one
        // list.
        if (this.goodsList == null) {
            this.goodsList = Lists.newArrayList();
        }
        GiftbagPdLinkVO giftbagPdLinkVO = null;
        for (GiftbagPdLinkEntity goodslink : goodsList) {
            giftbagPdLinkVO = new GiftbagPdLinkVO(goodslink);
            // Each link's old price is passed to copyOldPrice right after construction, before the
            // VO is added to the list.
            giftbagPdLinkVO.copyOldPrice(goodslink.getOldPrice());
            this.goodsList.add(giftbagPdLinkVO);
        }
    }

    /**
     * Does nothing for a null activity, keeping any earlier activityBaseVO. Otherwise it wraps the
     * activity in a new WechatActivityBaseVO.
     */
    public void copyActivityInfo (BuyGiveActivityEntity activityInfo) {
        if (activityInfo == null) {
            return;
        }
        this.activityBaseVO = new WechatActivityBaseVO(activityInfo);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }
    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }
    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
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
    public Long getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(Long salesCount) {
        this.salesCount = salesCount;
    }
    public Long getViewsalesCount() {
        return viewsalesCount;
    }

    public void setViewsalesCount(Long viewsalesCount) {
        this.viewsalesCount = viewsalesCount;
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

    public List<GiftbagPdLinkVO> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GiftbagPdLinkVO> goodsList) {
        this.goodsList = goodsList;
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Integer getEffectiveDay() {
        return effectiveDay;
    }

    public void setEffectiveDay(Integer effectiveDay) {
        this.effectiveDay = effectiveDay;
    }

    public WechatActivityBaseVO getActivityBaseVO() {
        return activityBaseVO;
    }

    public void setActivityBaseVO(WechatActivityBaseVO activityBaseVO) {
        this.activityBaseVO = activityBaseVO;
    }
}
