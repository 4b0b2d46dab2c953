/*
 * Holds one value-added order log record for the web layer. The entity constructor copies each
 * scalar field one to one from an OrderValueAddedLogEntity. The caller can then call copyOrderInfo
 * and copyCustomerUser to attach nested order and customer views built from separate entities.
 * Until those calls succeed, orderVO and customerUser stay null, so a serialized record may carry
 * only flat fields. The no-argument constructor and setters let the object be filled field by
 * field instead.
 */
package com.obbedex.housekeeping.webapi.module.order.addedValue.vo;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderBaseInfoVO;

public class OrderValueAddedLogVO {
    /**
     * Identity and ownership keys (id, corpId, orderId) are copied from the entity unchanged; no
     * lookup or validation happens here.
     */
    private Long            id;
    private Long            corpId;
    private Long            orderId;
    private Integer         orderType;
    private Integer         valueAddedType;

    private Long customerUserId;
    private Integer customerUserType;
    private String customerUserIp;
    private Long createTime;

    /**
     * Money and time fields are boxed Long and copied as-is, with no unit conversion, so a null on
     * the entity stays null here.
     */
    private Long payMoney;
    private Long actualPayMoney;
    private Long payTime;
    private Integer payType;
    private Integer payStatus;
    private String payTradeNo;
    private Integer payOrderType;

    /**
     * data1 to data3 are carried through untouched; nothing in this class reads or interprets
     * them.
     */
    private Long data1;
    private Long data2;
    private Long data3;

    // 订单信息和客户信息
    private OrderBaseInfoVO orderVO;
    /**
     * Not set by the entity constructor; filled only by copyCustomerUser or setCustomerUser, like
     * orderVO with copyOrderInfo.
     */
    private OrgUserVO customerUser;

    /**
     * Leaves every field null, including the nested views.
     */
    public OrderValueAddedLogVO() {
    }

    /**
     * The entity is dereferenced with no null check, so passing null throws NullPointerException
     * on the first getter call.
     */
    public OrderValueAddedLogVO(OrderValueAddedLogEntity bean) {
        this.id = bean.getId();
        this.corpId = bean.getCorpId();
        this.orderId = bean.getOrderId();
        this.orderType = bean.getOrderType();
        this.valueAddedType = bean.getValueAddedType();
        this.customerUserId = bean.getCustomerUserId();
        this.customerUserType = bean.getCustomerUserType();

        this.customerUserIp = bean.getCustomerUserIp();
        this.createTime = bean.getCreateTime();

        this.payMoney = bean.getPayMoney();
        this.actualPayMoney = bean.getActualPayMoney();
        this.payTime = bean.getPayTime();
        this.payType = bean.getPayType();
        this.payStatus = bean.getPayStatus();
        this.payTradeNo = bean.getPayTradeNo();
        this.payOrderType = bean.getPayOrderType();

        this.data1 = bean.getData1();
        this.data2 = bean.getData2();
        this.data3 = bean.getData3();
    }

    /**
     * A null orderInfo is ignored rather than clearing orderVO, so an earlier attached view
     * survives a later call with null.
     */
    public void copyOrderInfo(OrderInfoEntity orderInfo) {
        if (orderInfo == null) {
            return;
        }
        this.orderVO = new OrderBaseInfoVO(orderInfo);
    }

    /**
     * Same rule as copyOrderInfo: null input returns early and keeps any customerUser already set.
     */
    public void copyCustomerUser(OrgUserEntity user) {
        if (user == null) {
            return;
        }
        this.customerUser = new OrgUserVO(user);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Integer getValueAddedType() {
        return valueAddedType;
    }

    public void setValueAddedType(Integer valueAddedType) {
        this.valueAddedType = valueAddedType;
    }

    public Long getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(Long customerUserId) {
        this.customerUserId = customerUserId;
    }

    public Integer getCustomerUserType() {
        return customerUserType;
    }

    public void setCustomerUserType(Integer customerUserType) {
        this.customerUserType = customerUserType;
    }

    public String getCustomerUserIp() {
        return customerUserIp;
    }

    public void setCustomerUserIp(String customerUserIp) {
        this.customerUserIp = customerUserIp;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(Long payMoney) {
        this.payMoney = payMoney;
    }

    public Long getActualPayMoney() {
        return actualPayMoney;
    }

    public void setActualPayMoney(Long actualPayMoney) {
        this.actualPayMoney = actualPayMoney;
    }

    public Long getPayTime() {
        return payTime;
    }

    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayTradeNo() {
        return payTradeNo;
    }

    public void setPayTradeNo(String payTradeNo) {
        this.payTradeNo = payTradeNo;
    }

    public Integer getPayOrderType() {
        return payOrderType;
    }

    public void setPayOrderType(Integer payOrderType) {
        this.payOrderType = payOrderType;
    }

    public Long getData1() {
        return data1;
    }

    public void setData1(Long data1) {
        this.data1 = data1;
    }

    public Long getData2() {
        return data2;
    }

    public void setData2(Long data2) {
        this.data2 = data2;
    }

    public Long getData3() {
        return data3;
    }

    public void setData3(Long data3) {
        this.data3 = data3;
    }

    public OrderBaseInfoVO getOrderVO() {
        return orderVO;
    }

    /**
     * Takes a ready view directly, bypassing the entity-to-view conversion that copyOrderInfo
     * performs.
     */
    public void setOrderVO(OrderBaseInfoVO orderVO) {
        this.orderVO = orderVO;
    }

    public OrgUserVO getCustomerUser() {
        return customerUser;
    }

    public void setCustomerUser(OrgUserVO customerUser) {
        this.customerUser = customerUser;
    }
}
