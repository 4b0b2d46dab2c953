/*
 * Carries one electrical order to the client as a flat object copied from
 * OrgElectricalOrderEntity, with the stored amount divided by 100 to give yuan. The entity
 * constructor copies each field once. copyPdList then appends one OrderProductLinkVO per product
 * line entity. The remaining members are plain accessors that read and replace single fields for
 * serialization. The no-argument constructor leaves every field null, pdList included, until a
 * setter or copyPdList fills it.
 */
package com.obbedex.housekeeping.webapi.module.order.electrical.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;

import java.util.List;

public class OrgElectricalOrderVO extends BaseVO {
    /**
     * The order's primary key; the detail endpoint uses the entity's copy of this value to load
     * product lines.
     */
    private Long id;
    private Integer commentScore;//评论分数
    private Long commentTime;//评论时间
    private String comment;//评论

    /**
     * Business order code, the key the detail endpoint looks orders up by.
     */
    private String code;
    /**
     * Owning corp; list and detail queries filter on this value for the caller's corp.
     */
    private Long corpId;
    private Long customerId; //客户

    private Integer customerType;//客户类型
    private String weixinAppid;
    private String openid;
    private Long payTime;
    private String outTrade;
    private Long customerAddressid;
    private String customerCommunity;

    private String customerSurName;//客户姓
    private String customerName;//客户名
    private String customerCode;//手机号码或UNIQ

    private Integer payType;//支付方式

    private String customerTelephone;//座机号码
    private String clientIp;//客户端IP
    //4级地址
    private String customerProvince;
    private String customerCity;
    private String customerDistrict;
    private String customerAddress;

    /**
     * Latitude and longitude are copied from the entity as Long values with no scaling applied
     * here.
     */
    private Long customerLat;//纬度
    private Long customerLng;//经度

    private Integer payStatus;//订单支付状态
    /**
     * Unlike the entity, this holds yuan as a Double; the entity constructor does the division by
     * 100.
     */
    private Double payment;//金额，元
    private Integer orderStatus;//订单状态
    private Long promotionUser;//推广人
    private Integer auditCancleState;
    private Integer auditState;
    private String auditDesc;
    private Long fetchMoneyDocs;//到款单单号
    private Long bookDeliveryTime;//预约送货时间

    private Long createTime;
    private String desc1;

    /**
     * Stays null until copyPdList or setPdList runs.
     */
    private List<OrderProductLinkVO>pdList;

    /**
     * Leaves all fields null, so payment is null here, not 0.0 as it would be after the entity
     * constructor.
     */
    public OrgElectricalOrderVO(){}
    /**
     * The entity must not be null; every getter call on it would throw otherwise.
     */
    public OrgElectricalOrderVO(OrgElectricalOrderEntity entity){
        this.id = entity.getId();
        // orgId and orgType are not declared in this class; they are assigned on fields inherited
        // from BaseVO.
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.commentScore = entity.getCommentScore();
        this.commentTime = entity.getCommentTime();
        this.comment = entity.getComment();
        this.code = entity.getCode();
        this.corpId = entity.getCorpId();
        this.customerId = entity.getCustomerId();
        this.customerType = entity.getCustomerType();
        this.weixinAppid = entity.getWeixinAppid();
        this.openid = entity.getOpenid();
        this.payTime = entity.getPayTime();
        this.outTrade = entity.getOutTrade();
        this.customerAddressid = entity.getCustomerAddressid();
        this.customerCommunity = entity.getCustomerCommunity();
        this.customerSurName = entity.getCustomerSurName();
        this.customerName = entity.getCustomerName();
        this.customerCode = entity.getCustomerCode();
        this.payType = entity.getPayType();
        this.customerTelephone = entity.getCustomerTelephone();
        this.clientIp = entity.getClientIp();
        this.customerProvince = entity.getCustomerProvince();
        this.customerCity = entity.getCustomerCity();
        this.customerDistrict = entity.getCustomerDistrict();
        this.customerAddress = entity.getCustomerAddress();
        this.customerLat = entity.getCustomerLat();
        this.customerLng = entity.getCustomerLng();
        this.payStatus = entity.getPayStatus();
        // The whole-number value from longValue is divided by 100 to turn stored units into yuan;
        // for example, 1999 becomes 19.99, and a null payment becomes 0.0.
        this.payment = entity.getPayment() == null ? 0d : entity.getPayment().longValue()*1.0/100;
        this.orderStatus = entity.getOrderStatus();
        this.createTime = entity.getCreateTime();
        this.promotionUser = entity.getPromotionUser();
        this.auditCancleState = entity.getAuditCancleState();
        this.auditState = entity.getAuditState();
        this.auditDesc = entity.getAuditDesc();
        this.fetchMoneyDocs = entity.getFetchMoneyDocs();
        this.bookDeliveryTime = entity.getBookDeliveryTime();
        this.desc1 = entity.getDesc1();
    }

    /**
     * Converts product line entities into view objects and appends them to this order's list.
     */
    public void copyPdList(List<OrderProductLinkEntity> pdList){
        // The list is created lazily, so after any call the getter returns a list, never null.
        if(this.pdList == null){
            this.pdList = Lists.newArrayList();
        }
        // Null input is tolerated and leaves the list as it stands, empty on a first call.
        if(pdList == null){
            return;
        }

        // Entries are appended, not replaced, so calling this twice with the same input duplicates
        // every product line.
        for(OrderProductLinkEntity pd: pdList){
            this.pdList.add(new OrderProductLinkVO(pd));
        }
    }


    public Long getId() {
        return id;
    }

    /**
     * Replaces the id without touching pdList, which was built from the entity's id.
     */
    public void setId(Long id) {
        this.id = id;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the code the detail endpoint searched by.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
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

    public Long getCustomerAddressid() {
        return customerAddressid;
    }

    public void setCustomerAddressid(Long customerAddressid) {
        this.customerAddressid = customerAddressid;
    }

    public String getCustomerCommunity() {
        return customerCommunity;
    }

    public void setCustomerCommunity(String customerCommunity) {
        this.customerCommunity = customerCommunity;
    }

    public String getCustomerSurName() {
        return customerSurName;
    }

    public void setCustomerSurName(String customerSurName) {
        this.customerSurName = customerSurName;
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

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getCustomerTelephone() {
        return customerTelephone;
    }

    public void setCustomerTelephone(String customerTelephone) {
        this.customerTelephone = customerTelephone;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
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

    /**
     * Returns the latitude exactly as stored on the entity, as a Long with no conversion.
     */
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

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * Returns yuan, already divided by 100, not the entity's stored units.
     */
    public Double getPayment() {
        return payment;
    }

    /**
     * Takes a value in yuan as is; no division by 100 happens on this path.
     */
    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Returns the entity's creation time as stored; the list endpoint filters on the same column
     * with startTime and endTime.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getPromotionUser() {
        return promotionUser;
    }

    public void setPromotionUser(Long promotionUser) {
        this.promotionUser = promotionUser;
    }

    public Integer getAuditCancleState() {
        return auditCancleState;
    }

    public void setAuditCancleState(Integer auditCancleState) {
        this.auditCancleState = auditCancleState;
    }

    public Integer getAuditState() {
        return auditState;
    }

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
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

    /**
     * Returns the booked delivery time exactly as copied from the entity.
     */
    public Long getBookDeliveryTime() {
        return bookDeliveryTime;
    }

    public void setBookDeliveryTime(Long bookDeliveryTime) {
        this.bookDeliveryTime = bookDeliveryTime;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * Returns the live list, so callers that add to it change this object; null if it was never
     * filled.
     */
    public List<OrderProductLinkVO> getPdList() {
        return pdList;
    }

    /**
     * Replaces the whole list; a later copyPdList appends to this list instead of starting a new
     * one.
     */
    public void setPdList(List<OrderProductLinkVO> pdList) {
        this.pdList = pdList;
    }
}
