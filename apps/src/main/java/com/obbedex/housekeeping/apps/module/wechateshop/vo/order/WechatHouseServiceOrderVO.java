/*
 * Carries one house-service order to the WeChat shop side as a flat bean, built from a
 * HouseServiceOrderEntity by the entity constructor. That constructor copies most columns one to
 * one and turns the two payment amounts into doubles divided by 100. After construction, a caller
 * can attach the worker assignments with copyHouseWorkerOrderLink and the contract with
 * copyContractInfo; each wraps the entities in their own view objects. Fields the constructor does
 * not fill stay null until a setter is called; everything else is plain getter and setter access
 * with no validation.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.contract.MyContractInfoVO;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

import java.util.List;

/**
 * Extends BaseVO, which has to supply orgId and orgType: the entity constructor assigns both, yet
 * this class does not declare them.
 */
public class WechatHouseServiceOrderVO extends BaseVO{
    private Long id;
    /**
     * orgName and clientDesc are never read from the entity, so they are null unless setOrgName or
     * setClientDesc is called.
     */
    private String orgName;
    private String clientDesc;
    private String code;
    private Long createTime;
    /**
     * Filled from the entity's getEorderCode, while code comes from getCode, so the two hold
     * different identifiers and are not interchangeable.
     */
    private String orderCode;
    private String contractNo;//合同凭单号
    private Integer canModifyGoodsValue;//是否可修改商品价格 1-是 2-否

    private Integer commissionRatio;			// 佣金比
    private Long dispatchTime;					// 派单时间
    private Long intentionTime;					// 意向时间
    private Long bookTime;						// 上门时间
    private Integer serviceTime;				// 服务时长

    private Long customerUserId;
    private Integer customerUserType;
    private String customerProvince;
    private String customerCity;
    private String customerDistrict;
    /**
     * Both payment fields hold the entity amount divided by 100, and the constructor defaults them
     * to 0.0 instead of null, so readers can use them without a null check.
     */
    private Double actualPayment;
    private Double payment;
    private Integer payType;
    private String customerAddress;
    /**
     * Latitude and longitude are Long values copied unchanged from the entity, with no scaling
     * applied here.
     */
    private Long customerLat;
    private Long customerLng;
    private String customerCommunity;
    private Long customerAddressid;
    private String customerName;
    private String customerCode;
    private String customerTelephone;
    private String customerSurame;
    private Integer goodsType;
    private Long goodsId;
    private String goodsName;
    private String perunit;
    private Long goodsValue;
    private Integer pricePolicy;
    private Integer payStatus;
    /**
     * goodsImg is not taken from the entity; it stays null unless setGoodsImg is called.
     */
    private String goodsImg;
    private Long goodsExpirationTime;//商品是否可用截止时间
    private Long salesmanUserId;//业务员id
    private String salesmanUserName;//业务员
    private String desc1;
    private Long auditTime;
    private Long auditUser;
    private String auditReson;
    private Integer auditState;// 审核状态  1-待审核 2-已审核 3-审核拒绝
    private String customerFormatAddress;
    private Long createUserid;
    private Integer orderProgress;

    /**
     * Neither work time is copied by the entity constructor, so both are null until their setters
     * run.
     */
    private Long completeWorkTime;		// 完工时间
    private Long startWorkTime;		// 开工时间

    private String comment;					// 好评文字
    private Integer commentScore;						// 评论分数
    private Long commentTime;					// 评论时间
    private Integer orderSort;						// 排序
    /**
     * Package-private and null until copyHouseWorkerOrderLink receives a non-null list or
     * setHouseworkerOrderlist is called.
     */
    List<WechatHouseWorkerOrderLinkVO> houseworkerOrderlist;

    /**
     * Package-private and null until copyContractInfo gets a non-null entity or setContractInfoVO
     * is called.
     */
    MyContractInfoVO contractInfoVO;

    /**
     * Leaves every field declared here null; the copy helpers still work on such an instance
     * because they create the list or contract view when needed.
     */
    public WechatHouseServiceOrderVO() {
    }

    /**
     * The entity must be non-null, since the first getter call would otherwise throw a
     * NullPointerException. Wrapper values are copied as they are, so a null column stays null,
     * except for the two payment amounts.
     */
    public WechatHouseServiceOrderVO(HouseServiceOrderEntity entity) {
        this.id = entity.getId();
        // These two fields are inherited, as nothing in this class declares them.
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.createTime = entity.getCreateTime();
        this.orderCode = entity.getEorderCode();
        this.contractNo=entity.getContractNo();
        this.canModifyGoodsValue=entity.getCanModifyGoodsValue();
        this.commissionRatio = entity.getCommissionRatio();
        this.dispatchTime = entity.getDispatchTime();
        this.intentionTime = entity.getIntentionTime();
        this.bookTime = entity.getBookTime();
        this.serviceTime = entity.getServiceTime();
        this.customerUserId = entity.getCustomerUserId();
        this.customerUserType = entity.getCustomerUserType();
        this.customerProvince = entity.getCustomerProvince();
        this.customerCity = entity.getCustomerCity();
        this.customerDistrict = entity.getCustomerDistrict();
        this.goodsExpirationTime = entity.getGoodsExpirationTime();
        // A null amount becomes 0.0; otherwise it is divided by 100. Multiplying by 1D first makes
        // the division floating-point whatever numeric wrapper the getter returns. Example: a
        // stored value of 12345 gives 123.45, and 5 gives 0.05 rather than 0 from integer
        // division.
        this.actualPayment =  entity.getActualPayment()==null?0D:entity.getActualPayment() *1D/100D;
        this.payment = entity.getPayment()==null? 0D :entity.getPayment()*1D/100D;

        this.salesmanUserId =  entity.getSalesmanUserId();
        this.customerAddress = entity.getCustomerAddress();
        this.customerLat = entity.getCustomerLat();
        this.customerLng = entity.getCustomerLng();
        this.customerCommunity = entity.getCustomerCommunity();
        this.customerAddressid = entity.getCustomerAddressid();
        this.customerName = entity.getCustomerName();
        this.customerCode = entity.getCustomerCode();
        this.customerTelephone = entity.getCustomerTelephone();
        this.customerSurame = entity.getCustomerSurame();
        this.payType = entity.getPayType();
        this.goodsType = entity.getGoodsType();
        this.goodsId = entity.getGoodsId();
        this.goodsName = entity.getGoodsName();
        this.perunit = entity.getPerunit();
        // Unlike the two payment fields above, this value gets neither the division by 100 nor a
        // null default, so it keeps the entity's scale and can be null.
        this.goodsValue = entity.getGoodsValue();//商品原价
        this.pricePolicy = entity.getPricePolicy();
        this.payStatus = entity.getPayStatus();
        this.code = entity.getCode();
        this.salesmanUserName = entity.getSalesmanUserName();
        this.desc1 = entity.getDesc1();
        this.auditTime = entity.getAuditTime();
        this.auditUser = entity.getAuditUser();
        this.auditReson = entity.getAuditReson();
        this.auditState = entity.getAuditState();
        this.customerFormatAddress = entity.getCustomerFormatAddress();
        this.createUserid = entity.getCreateUserid();
        this.orderProgress = entity.getOrderProgress();

        this.comment = entity.getComment();
        this.commentScore = entity.getCommentScore();
        this.commentTime = entity.getCommentTime();
        this.orderSort = entity.getOrderSort();
    }

    /**
     * Wraps each link entity in a WechatHouseWorkerOrderLinkVO and appends it in the input order.
     * A null argument returns without creating the list. An empty argument still creates an empty
     * list, so the getter then returns an empty list instead of null. Each call adds to what is
     * already there, so calling it twice with the same links holds every link twice.
     */
    public void copyHouseWorkerOrderLink(List<HouseWorkerOrderLinkEntity> linkList ){
        if(linkList==null){
            return;
        }
        // The list is created only when missing. That keeps a list supplied earlier through
        // setHouseworkerOrderlist and lets repeated calls accumulate.
        if(houseworkerOrderlist==null){
            houseworkerOrderlist= Lists.newArrayList();
        }
        for(HouseWorkerOrderLinkEntity link:linkList){
            houseworkerOrderlist.add(new WechatHouseWorkerOrderLinkVO(link));
        }
    }

    /**
     * A null entity returns early and leaves any contract view already held unchanged, so this
     * method cannot be used to clear it.
     */
    public void copyContractInfo(ContractInfoEntity contractInfoEntity){
        if(contractInfoEntity==null){
            return ;
        }
        // A non-null entity always builds a new MyContractInfoVO, replacing any earlier one rather
        // than merging with it.
        contractInfoVO=new MyContractInfoVO(contractInfoEntity);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public Integer getCanModifyGoodsValue() {
        return canModifyGoodsValue;
    }

    public void setCanModifyGoodsValue(Integer canModifyGoodsValue) {
        this.canModifyGoodsValue = canModifyGoodsValue;
    }

    public Integer getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(Integer commissionRatio) {
        this.commissionRatio = commissionRatio;
    }

    public Long getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(Long dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public Long getIntentionTime() {
        return intentionTime;
    }

    public void setIntentionTime(Long intentionTime) {
        this.intentionTime = intentionTime;
    }

    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    public Integer getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(Integer serviceTime) {
        this.serviceTime = serviceTime;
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

    /**
     * Returns the amount as the constructor scaled it, in units of one hundredth of the stored
     * column, or 0.0 when the column was null.
     */
    public Double getActualPayment() {
        return actualPayment;
    }

    /**
     * Stores the value as given, without the division by 100 the entity constructor applies, so
     * callers must pass an already converted amount.
     */
    public void setActualPayment(Double actualPayment) {
        this.actualPayment = actualPayment;
    }

    public Double getPayment() {
        return payment;
    }

    /**
     * Same as setActualPayment: no scaling is applied here, so the value should already be divided
     * by 100.
     */
    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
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

    public String getCustomerSurame() {
        return customerSurame;
    }

    public void setCustomerSurame(String customerSurame) {
        this.customerSurame = customerSurame;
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

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    /**
     * Returns the goods value on the entity's own scale, not divided by 100 like the payment
     * getters.
     */
    public Long getGoodsValue() {
        return goodsValue;
    }

    /**
     * Stored as is; no conversion matches it to the scale of payment or actualPayment.
     */
    public void setGoodsValue(Long goodsValue) {
        this.goodsValue = goodsValue;
    }

    public Integer getPricePolicy() {
        return pricePolicy;
    }

    public void setPricePolicy(Integer pricePolicy) {
        this.pricePolicy = pricePolicy;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public Long getGoodsExpirationTime() {
        return goodsExpirationTime;
    }

    public void setGoodsExpirationTime(Long goodsExpirationTime) {
        this.goodsExpirationTime = goodsExpirationTime;
    }

    public Long getSalesmanUserId() {
        return salesmanUserId;
    }

    public void setSalesmanUserId(Long salesmanUserId) {
        this.salesmanUserId = salesmanUserId;
    }

    public String getSalesmanUserName() {
        return salesmanUserName;
    }

    public void setSalesmanUserName(String salesmanUserName) {
        this.salesmanUserName = salesmanUserName;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Long getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Long auditTime) {
        this.auditTime = auditTime;
    }

    public Long getAuditUser() {
        return auditUser;
    }

    public void setAuditUser(Long auditUser) {
        this.auditUser = auditUser;
    }

    public String getAuditReson() {
        return auditReson;
    }

    public void setAuditReson(String auditReson) {
        this.auditReson = auditReson;
    }

    public Integer getAuditState() {
        return auditState;
    }

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }

    public String getCustomerFormatAddress() {
        return customerFormatAddress;
    }

    public void setCustomerFormatAddress(String customerFormatAddress) {
        this.customerFormatAddress = customerFormatAddress;
    }

    public Long getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(Long createUserid) {
        this.createUserid = createUserid;
    }

    public Integer getOrderProgress() {
        return orderProgress;
    }

    public void setOrderProgress(Integer orderProgress) {
        this.orderProgress = orderProgress;
    }

    /**
     * Null unless setCompleteWorkTime was called, since the entity constructor never fills it.
     */
    public Long getCompleteWorkTime() {
        return completeWorkTime;
    }

    public void setCompleteWorkTime(Long completeWorkTime) {
        this.completeWorkTime = completeWorkTime;
    }

    /**
     * Likewise null unless setStartWorkTime was called.
     */
    public Long getStartWorkTime() {
        return startWorkTime;
    }

    public void setStartWorkTime(Long startWorkTime) {
        this.startWorkTime = startWorkTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    /**
     * Returns the list itself, not a copy, so changes a caller makes to it show up in this object.
     */
    public List<WechatHouseWorkerOrderLinkVO> getHouseworkerOrderlist() {
        return houseworkerOrderlist;
    }

    /**
     * Keeps the reference passed in. A later copyHouseWorkerOrderLink call appends into this same
     * list, so it must accept add. Passing null makes the next copy call start a fresh list.
     */
    public void setHouseworkerOrderlist(List<WechatHouseWorkerOrderLinkVO> houseworkerOrderlist) {
        this.houseworkerOrderlist = houseworkerOrderlist;
    }

    public Integer getOrderSort() {
        return orderSort;
    }

    public void setOrderSort(Integer orderSort) {
        this.orderSort = orderSort;
    }

    /**
     * Null when no contract was attached, including when copyContractInfo was only given null.
     */
    public MyContractInfoVO getContractInfoVO() {
        return contractInfoVO;
    }

    /**
     * Passing null here is the only way to clear the contract view, because copyContractInfo
     * ignores a null entity.
     */
    public void setContractInfoVO(MyContractInfoVO contractInfoVO) {
        this.contractInfoVO = contractInfoVO;
    }

    /**
     * Only this setter fills orgName; the entity constructor does not set it.
     */
    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * clientDesc is likewise set only through its setter and is null otherwise.
     */
    public String getClientDesc() {
        return clientDesc;
    }

    public void setClientDesc(String clientDesc) {
        this.clientDesc = clientDesc;
    }
}
