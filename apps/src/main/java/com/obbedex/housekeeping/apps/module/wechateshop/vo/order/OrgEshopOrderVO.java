/*
 * Carries one shop order to the client as a flat bean. One constructor copies an electrical-order
 * entity field by field, and another fills only the id and trade number from a recharge log.
 * copyProducts appends product lines converted to EshopOrderProductLinkVO. Any field a constructor
 * leaves out stays null until a setter fills it.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;

import java.util.List;

public class OrgEshopOrderVO {

    /**
     * Both non-default constructors set this; for a recharge log it is the log's own id.
     */
    private Long id;

    private Long orgId;

    private Integer orgType;

    private String code;

    /**
     * The entity's Long value is copied as is; no scaling or unit conversion happens here.
     */
    private Long payment;

    /**
     * auditState and auditCancleState are separate Integer codes, each copied independently from
     * the entity.
     */
    private Integer auditState;

    private String customerProvince;

    private String customerCity;

    private String customerDistrict;

    private String customerAddress;

    /**
     * Latitude and longitude are Longs taken exactly as stored on the entity, with no conversion.
     */
    private Long customerLat;

    private Long customerLng;

    private String customerCommunity;

    private Long customerAddressid;

    private String customerName;

    private String customerCode;

    private String customerTelephone;

    /**
     * payStatus and payType are raw Integer codes copied from the entity and are not interpreted
     * anywhere in this class.
     */
    private Integer payStatus;

    private Integer payType;

    private Long customerId;

    private Integer customerType;

    /**
     * weixinAppid and openid come straight from the entity; the recharge-log constructor leaves
     * both null, so consumers of recharge-based objects cannot rely on them.
     */
    private String weixinAppid;

    private String openid;

    private Long payTime;

    /**
     * For recharge logs this holds the log's order id as text, and for orders the entity's own
     * outTrade string.
     */
    private String outTrade;

    private String customerSurName;

    private String clientIp;

    private Integer  orderStatus;

    private Integer  commentScore;

    private Long     commentTime;

    private Integer  auditCancleState;

    private String   auditDesc;

    private Long fetchMoneyDocs;

    private Long bookDeliveryTime;

    private Long promotionUser;

    private String desc1;

    private Long createTime;

    /**
     * Neither constructor sets the two service-order counters; they stay null unless their setters
     * are called.
     */
    private Long serviceOrderFinishedCount;

    private Long serviceOrderCount;

    /**
     * This stays null until copyProducts receives a non-empty list or setProductsList is called,
     * so readers must allow for null, not only an empty list.
     */
    private List<EshopOrderProductLinkVO> productsList;

    /**
     * Every field starts null, including productsList.
     */
    public OrgEshopOrderVO(){}

    /**
     * Only id and outTrade are filled. Concatenating with the empty string turns a null order id
     * into the text "null" instead of throwing.
     */
    public OrgEshopOrderVO(UserRechargeLogEntity rechargeLogEntity){
        this.id=rechargeLogEntity.getId();
        this.outTrade=rechargeLogEntity.getOrderId()+"";
    }

    /**
     * Copies 37 fields one to one; the two service-order counters and productsList are left
     * untouched, so products must be attached afterwards with copyProducts. A null entity throws
     * on the first getter.
     */
    public OrgEshopOrderVO(OrgElectricalOrderEntity entity){
        this.id=entity.getId();
        this.orgId=entity.getOrgId();
        this.orgType=entity.getOrgType();
        this.createTime=entity.getCreateTime();
        this.code=entity.getCode();
        this.payment=entity.getPayment();
        this.desc1=entity.getDesc1();
        this.auditState=entity.getAuditState();
        this.customerProvince=entity.getCustomerProvince();
        this.customerCity=entity.getCustomerCity();
        this.customerDistrict=entity.getCustomerDistrict();

        this.customerAddress=entity.getCustomerAddress();
        this.customerLat=entity.getCustomerLat();
        this.customerLng=entity.getCustomerLng();
        this.customerCommunity=entity.getCustomerCommunity();
        this.customerAddressid=entity.getCustomerAddressid();
        this.customerName=entity.getCustomerName();
        this.customerCode=entity.getCustomerCode();
        this.customerTelephone=entity.getCustomerTelephone();

        this.payStatus=entity.getPayStatus();
        this.payType=entity.getPayType();
        this.customerId=entity.getCustomerId();
        this.customerType=entity.getCustomerType();

        this.weixinAppid=entity.getWeixinAppid();

        this.openid=entity.getOpenid();
        this.payTime=entity.getPayTime();
        this.outTrade=entity.getOutTrade();

        this.customerSurName=entity.getCustomerSurName();
        this.clientIp=entity.getClientIp();
        this.orderStatus=entity.getOrderStatus();
        this.commentScore=entity.getCommentScore();
        this.commentTime=entity.getCommentTime();
        this.auditCancleState=entity.getAuditCancleState();
        this.auditDesc=entity.getAuditDesc();
        this.fetchMoneyDocs=entity.getFetchMoneyDocs();
        this.bookDeliveryTime=entity.getBookDeliveryTime();
        this.promotionUser=entity.getPromotionUser();
    }

    /**
     * Each product is converted with the EshopOrderProductLinkVO constructor and appended. A null
     * or empty argument returns at once, leaving productsList as it was, possibly null. The list
     * is never cleared, so calls accumulate: two products and then three give five entries, and
     * passing the same list twice duplicates each line.
     */
    public void copyProducts(List<OrderProductLinkEntity> products) {
        if (products == null || products.isEmpty())
            return;
        // An existing list, including one handed in through setProductsList, is appended to rather
        // than replaced, so that caller's list object sees the new entries.
        if (null == this.productsList) {
            this.productsList = Lists.newArrayList();
        }

        for (OrderProductLinkEntity product : products) {
            this.productsList.add(new EshopOrderProductLinkVO(product));
        }
    }

    /**
     * The accessors below store and return values unchanged, with no validation or defaulting, so
     * nulls pass straight through.
     */
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getOrgId() {
        return orgId;
    }
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
    public Integer getOrgType() {
        return orgType;
    }
    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public Long getPayment() {
        return payment;
    }
    public void setPayment(Long payment) {
        this.payment = payment;
    }
    public String getDesc1() {
        return desc1;
    }
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }
    public Integer getAuditState() {
        return auditState;
    }
    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }
    public String getCustomerProvince() {
        return customerProvince;
    }
    public void setCustomerProvince(String customerProvince) {
        this.customerProvince = customerProvince;
    }
    public String getCustomerCity() {
        return customerCity;
    }
    public void setCustomerCity(String customerCity) {
        this.customerCity = customerCity;
    }
    public String getCustomerDistrict() {
        return customerDistrict;
    }
    public void setCustomerDistrict(String customerDistrict) {
        this.customerDistrict = customerDistrict;
    }
    public String getCustomerAddress() {
        return customerAddress;
    }
    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }
    public Long getCustomerLat() {
        return customerLat;
    }
    public void setCustomerLat(Long customerLat) {
        this.customerLat = customerLat;
    }
    public Long getCustomerLng() {
        return customerLng;
    }
    public void setCustomerLng(Long customerLng) {
        this.customerLng = customerLng;
    }
    public String getCustomerCommunity() {
        return customerCommunity;
    }
    public void setCustomerCommunity(String customerCommunity) {
        this.customerCommunity = customerCommunity;
    }
    public Long getCustomerAddressid() {
        return customerAddressid;
    }
    public void setCustomerAddressid(Long customerAddressid) {
        this.customerAddressid = customerAddressid;
    }
    public String getCustomerName() {
        return customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    public String getCustomerCode() {
        return customerCode;
    }
    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }
    public String getCustomerTelephone() {
        return customerTelephone;
    }
    public void setCustomerTelephone(String customerTelephone) {
        this.customerTelephone = customerTelephone;
    }
    public Integer getPayStatus() {
        return payStatus;
    }
    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }
    public Integer getPayType() {
        return payType;
    }
    public void setPayType(Integer payType) {
        this.payType = payType;
    }
    public Long getCustomerId() {
        return customerId;
    }
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
    public Integer getCustomerType() {
        return customerType;
    }
    public void setCustomerType(Integer customerType) {
        this.customerType = customerType;
    }
    public String getWeixinAppid() {
        return weixinAppid;
    }
    public void setWeixinAppid(String weixinAppid) {
        this.weixinAppid = weixinAppid;
    }
    public String getOpenid() {
        return openid;
    }
    public void setOpenid(String openid) {
        this.openid = openid;
    }
    public Long getPayTime() {
        return payTime;
    }
    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }
    public String getOutTrade() {
        return outTrade;
    }
    public void setOutTrade(String outTrade) {
        this.outTrade = outTrade;
    }
    public String getCustomerSurName() {
        return customerSurName;
    }
    public void setCustomerSurName(String customerSurName) {
        this.customerSurName = customerSurName;
    }
    public String getClientIp() {
        return clientIp;
    }
    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }


    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(Integer commentScore) {
        this.commentScore = commentScore;
    }

    public Long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(Long commentTime) {
        this.commentTime = commentTime;
    }

    public Integer getAuditCancleState() {
        return auditCancleState;
    }

    public void setAuditCancleState(Integer auditCancleState) {
        this.auditCancleState = auditCancleState;
    }

    public String getAuditDesc() {
        return auditDesc;
    }

    public void setAuditDesc(String auditDesc) {
        this.auditDesc = auditDesc;
    }

    public Long getFetchMoneyDocs() {
        return fetchMoneyDocs;
    }

    public void setFetchMoneyDocs(Long fetchMoneyDocs) {
        this.fetchMoneyDocs = fetchMoneyDocs;
    }

    public Long getBookDeliveryTime() {
        return bookDeliveryTime;
    }

    public void setBookDeliveryTime(Long bookDeliveryTime) {
        this.bookDeliveryTime = bookDeliveryTime;
    }

    public Long getPromotionUser() {
        return promotionUser;
    }

    public void setPromotionUser(Long promotionUser) {
        this.promotionUser = promotionUser;
    }


    /**
     * Returns the internal list itself, so changes made by the caller show up in this object and
     * the other way round.
     */
    public List<EshopOrderProductLinkVO> getProductsList() {
        return productsList;
    }

    /**
     * Stores the given reference as is; a later copyProducts appends into that same list, and null
     * is accepted.
     */
    public void setProductsList(List<EshopOrderProductLinkVO> productsList) {
        this.productsList = productsList;
    }

    /**
     * Only these accessors touch the service-order counts; nothing in this class computes them
     * from order or product data.
     */
    public Long getServiceOrderCount() {
        return serviceOrderCount;
    }

    public void setServiceOrderCount(Long serviceOrderCount) {
        this.serviceOrderCount = serviceOrderCount;
    }

    public Long getServiceOrderFinishedCount() {
        return serviceOrderFinishedCount;
    }

    public void setServiceOrderFinishedCount(Long serviceOrderFinishedCount) {
        this.serviceOrderFinishedCount = serviceOrderFinishedCount;
    }
}
