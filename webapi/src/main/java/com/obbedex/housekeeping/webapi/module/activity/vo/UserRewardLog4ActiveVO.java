/*
 * Presents one record of goods that a user received from an activity, together with views of the
 * related activity, goods, user and order. The entity constructor copies the log's own columns:
 * source, recipient, goods, count and money amounts. Each of the four copy methods wraps one
 * separately loaded entity in its view object, so callers fetch the related entities themselves
 * and pass them in. Every copy method skips a null argument, so a missing related record leaves
 * its view unset instead of failing.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderBaseInfoVO;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsInfoVO;

public class UserRewardLog4ActiveVO {

    private Long id;

    private Long activeId;

    private Integer activityType;

    private Integer fromType;

    private Long fromOwnerId;

    private Integer fromOwneType;

    private Long userId;

    private Integer userType;

    private Integer goodsType;

    private Long goodsId;

    private Integer goodsCount;

    private Integer goodsPricePolicy;

    /**
     * The three money fields below are whole fen. goodsValue and goodsPrice are per-unit Integers
     * and goodsPayment is a Long, so a price of 1999 reads as 19.99 yuan.
     */
    private String goodsPerunit;

    /*商品规格特征*/
    private String goodsSpecs;

    /*商品单位的价值 （整数 以分为单位）*/
    private Integer goodsValue;

    /*商品单位的销售价格 （整数 以分为单位）*/
    private Integer goodsPrice;

    /*用户最终支付的商品金额 （整数  以分为单位）*/
    private Long goodsPayment;

    /*获赠的时间*/
    private Long rewardTime;

    /**
     * The four view fields below start null and are set only by the matching copy method or
     * setter, never by the entity constructor.
     */
    private OrgUserVO orgUserVO;

    private GoodsInfoVO goodsInfoVO;

    /**
     * Typed as the base class, so setActivityVO also accepts a subclass VO such as
     * BuyGiveActivityVO.
     */
    private ActivityBaseInfoVO activityVO;

    private OrderBaseInfoVO orderVO;

    /**
     * Leaves every field null, to be filled through setters.
     */
    public UserRewardLog4ActiveVO(){}

    /**
     * Copies all eighteen scalar fields of this VO from the log entity and none of the nested
     * views. A null entity throws NullPointerException.
     */
    public UserRewardLog4ActiveVO(UserRewardLog4ActiveEntity entity){
        this.id = entity.getId();
        this.activeId = entity.getActiveId();
        this.activityType = entity.getActivityType();
        this.fromType = entity.getFromType();
        this.fromOwnerId = entity.getFromOwnerId();
        this.fromOwneType = entity.getFromOwneType();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.goodsType = entity.getGoodsType();
        this.goodsId = entity.getGoodsId();
        this.goodsCount = entity.getGoodsCount();
        this.goodsPricePolicy = entity.getGoodsPricePolicy();
        this.goodsPerunit = entity.getGoodsPerunit();
        this.goodsSpecs = entity.getGoodsSpecs();
        this.goodsValue = entity.getGoodsValue();
        this.goodsPrice = entity.getGoodsPrice();
        this.goodsPayment = entity.getGoodsPayment();
        this.rewardTime = entity.getRewardTime();
    }

    /**
     * Builds the base ActivityBaseInfoVO rather than BuyGiveActivityVO or FullGiveActivityVO, so
     * fields declared only in those subclasses are absent. The result of
     * Activity4MgrLogicImpl.getActivityInfo fits this parameter, and its null result is skipped,
     * which keeps any earlier activityVO.
     */
    public void copyActivityInfo(ActivityInfoEntity aInfo){
        if (aInfo == null){
            return;
        }
        this.activityVO= new ActivityBaseInfoVO(aInfo);
    }

    /**
     * A null goods entity is skipped and leaves any goodsInfoVO set earlier in place; otherwise a
     * new view replaces the old one.
     */
    public void copyGoodsInfo(GoodsInfoEntity gInfo){
        if (gInfo == null){
            return;
        }
        this.goodsInfoVO = new GoodsInfoVO(gInfo);
    }

    /**
     * The same null rule applies, so a null user entity keeps the current orgUserVO.
     */
    public void copyOrgUser(OrgUserEntity uInfo){
        if (uInfo == null){
            return;
        }
        this.orgUserVO =new OrgUserVO(uInfo);
    }

    /**
     * The same null rule applies to the order, and a non-null order replaces orderVO with a new
     * OrderBaseInfoVO.
     */
    public void copyOrderInfo(OrderInfoEntity order){
        if (order == null){
            return;
        }
        this.orderVO = new OrderBaseInfoVO(order);
    }

    /**
     * The accessors below read and write the fields directly, with no null handling.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getActiveId() {
        return activeId;
    }

    public void setActiveId(Long activeId) {
        this.activeId = activeId;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public Integer getFromType() {
        return fromType;
    }

    public void setFromType(Integer fromType) {
        this.fromType = fromType;
    }

    public Long getFromOwnerId() {
        return fromOwnerId;
    }

    public void setFromOwnerId(Long fromOwnerId) {
        this.fromOwnerId = fromOwnerId;
    }

    public Integer getFromOwneType() {
        return fromOwneType;
    }

    public void setFromOwneType(Integer fromOwneType) {
        this.fromOwneType = fromOwneType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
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

    public Integer getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(Integer goodsCount) {
        this.goodsCount = goodsCount;
    }

    public Integer getGoodsPricePolicy() {
        return goodsPricePolicy;
    }

    public void setGoodsPricePolicy(Integer goodsPricePolicy) {
        this.goodsPricePolicy = goodsPricePolicy;
    }

    public String getGoodsPerunit() {
        return goodsPerunit;
    }

    public void setGoodsPerunit(String goodsPerunit) {
        this.goodsPerunit = goodsPerunit;
    }

    public String getGoodsSpecs() {
        return goodsSpecs;
    }

    public void setGoodsSpecs(String goodsSpecs) {
        this.goodsSpecs = goodsSpecs;
    }

    public Integer getGoodsValue() {
        return goodsValue;
    }

    public void setGoodsValue(Integer goodsValue) {
        this.goodsValue = goodsValue;
    }

    public Integer getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(Integer goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public Long getGoodsPayment() {
        return goodsPayment;
    }

    public void setGoodsPayment(Long goodsPayment) {
        this.goodsPayment = goodsPayment;
    }

    public Long getRewardTime() {
        return rewardTime;
    }

    public void setRewardTime(Long rewardTime) {
        this.rewardTime = rewardTime;
    }

    public GoodsInfoVO getGoodsInfoVO() {
        return goodsInfoVO;
    }

    public void setGoodsInfoVO(GoodsInfoVO goodsInfoVO) {
        this.goodsInfoVO = goodsInfoVO;
    }

    public ActivityBaseInfoVO getActivityVO() {
        return activityVO;
    }

    public void setActivityVO(ActivityBaseInfoVO activityVO) {
        this.activityVO = activityVO;
    }

    public OrgUserVO getOrgUserVO() {
        return orgUserVO;
    }

    public void setOrgUserVO(OrgUserVO orgUserVO) {
        this.orgUserVO = orgUserVO;
    }

    public OrderBaseInfoVO getOrderVO() {
        return orderVO;
    }

    public void setOrderVO(OrderBaseInfoVO orderVO) {
        this.orderVO = orderVO;
    }
}
