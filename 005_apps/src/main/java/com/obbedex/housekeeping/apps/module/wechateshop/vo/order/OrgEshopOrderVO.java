/*
 * Builds a flat view of a shop order from either an OrgElectricalOrderEntity or a
 * UserRechargeLogEntity, and can then attach the order's product lines through copyProducts. The
 * order constructor reads each scalar field from the entity getter of the same name. The
 * recharge-log constructor fills only id and outTrade and leaves every other field null. Product
 * lines are held as EshopOrderProductLinkVO objects, each built from one OrderProductLinkEntity,
 * so an order and its lines pass through the two view classes together. productsList starts null
 * and is created on the first non-empty copyProducts call.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;

import java.util.List;

/**
 * Mutable bean with a public getter and setter for each field. The no-argument constructor leaves
 * every field null, including productsList.
 */
public class OrgEshopOrderVO {


    /**
     * Set from the order entity's id or from the recharge log's id, depending on which constructor
     * built the object.
     */
    private Long id;
    private Long orgId;
    private Integer orgType;
    private Long createTime;
    private String code;
    private Long payment;
    private String desc1;
    private Integer auditState;
    private String customerProvince;
    private String customerCity;
    private String customerDistrict;
    private String customerAddress;
    /**
     * customerLat and customerLng are whole-number Long values, assigned exactly as the entity
     * getters return them with no scaling in this class.
     */
    private Long customerLat;
    private Long customerLng;
    private String customerCommunity;
    private Long customerAddressid;
    private String customerName;
    private String customerCode;
    private String customerTelephone;
    private Integer payStatus;
    private Integer payType;
    private Long customerId;
    private Integer customerType;
    private String weixinAppid;
    private String openid;
    private Long payTime;
    private String outTrade;
    private String customerSurName;
    private String clientIp;
    private Integer orderStatus;
    private Integer commentScore;
    private Long commentTime;
    private Integer auditCancleState;
    private String auditDesc;
    private Long fetchMoneyDocs;
    private Long bookDeliveryTime;
    private Long promotionUser;

    /**
     * Stays null until copyProducts receives a non-empty list or setProductsList is called, so
     * readers must treat null as meaning no lines.
     */
    private List<EshopOrderProductLinkVO> productsList;

    /**
     * Leaves every field null so a caller can fill the object field by field through the setters.
     */
    public OrgEshopOrderVO(){}
    /**
     * Maps a recharge log onto the order view, so a recharge log's order code is read back through
     * getOutTrade, not getCode. All other fields and productsList stay null. A null argument
     * throws NullPointerException at getId.
     */
    public OrgEshopOrderVO(UserRechargeLogEntity userRechargeLogEntity){
        this.id = userRechargeLogEntity.getId();
        this.outTrade = userRechargeLogEntity.getOrderCode();
    }

    /**
     * Copies each scalar field one assignment at a time but does not fill productsList, so call
     * copyProducts afterwards to attach lines. A null entity throws NullPointerException at the
     * first getter. A field added to both the entity and this view needs its own line here, or it
     * stays null.
     */
    public OrgEshopOrderVO(OrgElectricalOrderEntity orgElectricalOrderEntity){

        this.id = orgElectricalOrderEntity.getId();
        this.orgId = orgElectricalOrderEntity.getOrgId();
        this.orgType = orgElectricalOrderEntity.getOrgType();
        this.createTime = orgElectricalOrderEntity.getCreateTime();
        this.code = orgElectricalOrderEntity.getCode();
        this.payment = orgElectricalOrderEntity.getPayment();
        this.desc1 = orgElectricalOrderEntity.getDesc1();
        this.auditState = orgElectricalOrderEntity.getAuditState();
        this.customerProvince = orgElectricalOrderEntity.getCustomerProvince();
        this.customerCity = orgElectricalOrderEntity.getCustomerCity();
        this.customerDistrict = orgElectricalOrderEntity.getCustomerDistrict();
        this.customerAddress = orgElectricalOrderEntity.getCustomerAddress();
        this.customerLat = orgElectricalOrderEntity.getCustomerLat();
        this.customerLng = orgElectricalOrderEntity.getCustomerLng();
        this.customerCommunity = orgElectricalOrderEntity.getCustomerCommunity();
        this.customerAddressid = orgElectricalOrderEntity.getCustomerAddressid();
        this.customerName = orgElectricalOrderEntity.getCustomerName();
        this.customerCode = orgElectricalOrderEntity.getCustomerCode();
        this.customerTelephone = orgElectricalOrderEntity.getCustomerTelephone();
        this.payStatus = orgElectricalOrderEntity.getPayStatus();
        this.payType = orgElectricalOrderEntity.getPayType();
        this.customerId = orgElectricalOrderEntity.getCustomerId();
        this.customerType = orgElectricalOrderEntity.getCustomerType();
        this.weixinAppid = orgElectricalOrderEntity.getWeixinAppid();
        this.openid = orgElectricalOrderEntity.getOpenid();
        this.payTime = orgElectricalOrderEntity.getPayTime();
        // Here outTrade comes from getOutTrade, whereas the recharge-log constructor fills it from
        // getOrderCode.
        this.outTrade = orgElectricalOrderEntity.getOutTrade();
        this.customerSurName = orgElectricalOrderEntity.getCustomerSurName();
        this.clientIp = orgElectricalOrderEntity.getClientIp();
        this.orderStatus = orgElectricalOrderEntity.getOrderStatus();
        this.commentScore = orgElectricalOrderEntity.getCommentScore();
        this.commentTime = orgElectricalOrderEntity.getCommentTime();
        this.auditCancleState = orgElectricalOrderEntity.getAuditCancleState();
        this.auditDesc = orgElectricalOrderEntity.getAuditDesc();
        this.fetchMoneyDocs = orgElectricalOrderEntity.getFetchMoneyDocs();
        this.bookDeliveryTime = orgElectricalOrderEntity.getBookDeliveryTime();
        this.promotionUser = orgElectricalOrderEntity.getPromotionUser();

    }

    /**
     * Appends one EshopOrderProductLinkVO per entity, in input order, after any lines already
     * present. Calling it twice with the same list doubles the lines: two entities, then the same
     * two again, leave four entries. A null element reaches the EshopOrderProductLinkVO
     * constructor and throws NullPointerException there.
     */
    public void copyProducts(List<OrderProductLinkEntity> orderProductLinkEntities){
        // Null or empty input returns before productsList is touched, so an order with no lines
        // keeps productsList null rather than an empty list.
        if(orderProductLinkEntities == null || orderProductLinkEntities.isEmpty()){
            return;
        }
        // Creates the list only when absent, so lines from setProductsList or an earlier call are
        // kept. A list handed to setProductsList is appended to in place and must support add.
        if(this.productsList == null){
            this.productsList = Lists.newArrayList();
        }

        for(OrderProductLinkEntity orderProductLinkEntity : orderProductLinkEntities){
            this.productsList.add(new EshopOrderProductLinkVO(orderProductLinkEntity));
        }
    }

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
     * Returns the stored list itself, not a copy, so changes made through it alter this object's
     * lines. It is null when no lines were attached.
     */
    public List<EshopOrderProductLinkVO> getProductsList() {
        return productsList;
    }

    /**
     * Replaces the list reference, and later copyProducts calls add to this same list object.
     */
    public void setProductsList(List<EshopOrderProductLinkVO> productsList) {
        this.productsList = productsList;
    }
}
