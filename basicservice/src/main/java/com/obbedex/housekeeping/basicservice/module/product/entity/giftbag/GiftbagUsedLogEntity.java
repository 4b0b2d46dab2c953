package com.obbedex.housekeeping.basicservice.module.product.entity.giftbag;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_giftbag_used_log")
public class GiftbagUsedLogEntity extends AutoIdEntity {

    /**
     * Mapping annotations sit only on the class and there are no accessors, so any field mapping
     * comes from the base class or framework defaults.
     */
    private Long giftBagId;
    /**用户id*/
    private Long userId;

    /**
     * count excludes the given (free) quantity. pricePolicy tells whether the price field counts
     * uses (time-based) or payment holds cents (money-based).
     */
    private Integer userType;
    /**户头operate_type操作变更类型 参见{@link UserWealthOperationEntity.OperateTypeEnum}**/
    private Integer userWealthDoType;
    /**订单id */
    private Long orderId;
    /**订单类型 参见{@link OrderTypeEnum}**/
    private Integer orderType;
    /**
     * 商品id
     */
    private Long goodsId ;
    /**
     * 商品类型
     * {@link com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum}
     */
    private Integer goodsType ;
    /**商品价值**/
    private Long goodsValue;
    /**次数--- 存储 除去 赠送的数量**/
    private Integer count;
    /**次数付款类型(PayType 1现金 2金币)*/
    private Integer payType;
    /**定价类型，1为用金需方式赎回，2为用时间方式赎回**/
    private Integer pricePolicy;
    /**使用次数，用时间方式赎回时，规则决定可以使用n次**/
    private Integer price;
    /**赎回支付金额 分**/
    private Long payment;
    /**使用时间单位，年、月、日**/
    private String perunit;
    /**使用时间规格**/
    private String specs;
    /**创建时间**/
    private Long createTime;
}
