/*
 * Holds a flat copy of a house-service order and converts it to and from HouseServiceOrderEntity.
 * The entity constructor copies most columns and turns the stored integer goods value and actual
 * price into decimals divided by 100. It also divides the stored coordinates by GeoUtils.SCALE and
 * derives outputPayment from payment. toEntity reverses those conversions by multiplying and
 * rounding, and sends the three description texts through HomeKeepingUtils.trimString. Worker
 * assignments are attached separately through copyHouseWorkerOrderLink, which wraps each link
 * entity in a HouseWorkerOrderLinkView, and fields with no mapping in either direction are filled
 * and read only through setters and getters.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.order;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

import java.util.List;

/**
 * Mutable bean whose fields all start null. The no-arg constructor and the setters store values as
 * given with no validation, so only the entity constructor and toEntity apply conversions or
 * defaults.
 */
public class HouseServiceOrderView {
    private Long id;
    private Long orgId;

    private Integer orgType;
    /**
     * The comment fields, corpId, goodsExpirationTime, serviceTime, dataFromType and the financial
     * verification fields are touched by neither conversion, so callers fill them through setters.
     */
    private String comment;
    private Integer commentScore;
    private Long commentTime;
    private Long corpId;
    private String code;
    private String orderCode;
    private String contractNo;
    private Long salesmanUserId;
    private String salesmanUserName;
    private Long businessPartnersId;
    private Long goodsId;
    private Integer goodsType;
    private String goodsName;
    private String goodsCategory;
    private Long goodsExpirationTime;
    private String perunit;
    /**
     * Decimal form of the entity's goods value. The entity constructor divides the stored integer
     * by 100 and toEntity multiplies by 100 and rounds, so a stored 12345 reads here as 123.45.
     */
    private Double goodsValue;
    private Integer canModifyGoodsValue;
    private Integer pricePolicy;
    /**
     * Uses the same scale of 100 as goodsValue, but toEntity narrows the rounded result to int
     * instead of keeping a long.
     */
    private Double actualPrice;
    private Integer commissionRatio;
    private Integer payStatus;
    private Integer payType;
    /**
     * Unlike goodsValue and actualPrice, the three payment amounts keep the entity's stored Long
     * units and are never divided by 100.
     */
    private Long actualPayment;
    private Long payment;
    /**
     * Derived only in the entity constructor from payment. It is not recomputed when payment
     * changes through its setter, and toEntity does not write it.
     */
    private Long outputPayment;
    private String specs;
    private Long dispatchTime;
    private Long intentionTime;
    private Long bookTime;
    private Integer bookFrom;
    private Long bookSureTime;
    private Integer serviceTime;
    private Long customerUserId;
    private Integer customerUserType;
    private Long customerAddressid;
    private String customerName;
    private String customerCode;
    private String customerSurame;
    private String customerTelephone;
    private String customerProvince;
    private String customerCity;
    private String customerDistrict;
    private String customerCommunity;
    private String customerAddress;
    private String customerFormatAddress;
    /**
     * Decimal coordinates: the entity stores them multiplied by GeoUtils.SCALE. A null stored
     * coordinate becomes 0.0 here, which cannot be told apart from a real zero.
     */
    private Double customerLat;
    private Double customerLng;
    private String auditReson;
    private Long auditTime;
    private Long auditUser;
    private Integer auditState;
    private Integer orderProgress;
    private Integer dataFromType;
    /**
     * These three free-text fields are kept at full length in the view, and only toEntity passes
     * them through HomeKeepingUtils.trimString.
     */
    private String desc1;
    private  String clientDesc;
    private String dispatchDesc;
    private Long createTime;
    private Long createUserid;
    private String settlementMethod;
    private String financialAuditReson;
    private Long financialAuditTime;
    private Long financialAuditUser;
    private Integer financialAuditState;
    private Long financialVerificationTime;
    private String financialVerificationReson;
    private Long financialVerificationUser;
    private Integer financialVerificationState;
    private Integer orderSort;

    /**
     * Stays null until copyHouseWorkerOrderLink receives a non-null list or a list is set
     * directly, because neither constructor fills it.
     */
    private List<HouseWorkerOrderLinkView> houseworkerOrderlist;

    /**
     * Leaves every field null. toEntity on such an instance writes 0 for goods value, actual
     * price, intention time, book time and both coordinates, while most other entity setters
     * receive null directly.
     */
    public HouseServiceOrderView() {
    }

    /**
     * Copies the entity's columns field by field, putting the entity's eorder code into orderCode.
     * The entity must be non-null, since the first read would otherwise throw a
     * NullPointerException. Fields not read here, such as businessPartnersId, settlementMethod,
     * perunit's counterparts in toEntity aside, and the financial verification fields, stay null.
     */
    public HouseServiceOrderView(HouseServiceOrderEntity entity) {
        this.id=entity.getId();
        this.code=entity.getCode();
        this.orderCode=entity.getEorderCode();
        this.contractNo=entity.getContractNo();
        this.salesmanUserId=entity.getSalesmanUserId();
        this.salesmanUserName=entity.getSalesmanUserName();
        this.orgId=entity.getOrgId();
        this.orgType=entity.getOrgType();
        this.goodsId=entity.getGoodsId();
        this.goodsType=entity.getGoodsType();
        this.goodsName=entity.getGoodsName();
        this.goodsCategory=entity.getGoodsCategory();
        this.perunit=entity.getPerunit();
        this.specs=entity.getSpecs();
        // A null goods value becomes 0.0. Otherwise the stored number is widened to double before
        // dividing, so 12345 gives 123.45 rather than an integer quotient of 123.
        this.goodsValue=entity.getGoodsValue()==null?0:entity.getGoodsValue()*1.0/100;
        this.canModifyGoodsValue=entity.getCanModifyGoodsValue();
        this.pricePolicy=entity.getPricePolicy();
        this.commissionRatio=entity.getCommissionRatio();
        // Same conversion as goodsValue: a stored 9900 reads as 99.0 and null reads as 0.0.
        this.actualPrice=entity.getActualPrice()==null?0:entity.getActualPrice()*1.0/100;
        this.desc1=entity.getDesc1();
        this.clientDesc=entity.getClientDesc();
        this.dispatchDesc=entity.getDispatchDesc();
        this.dispatchTime=entity.getDispatchTime();
        this.intentionTime=entity.getIntentionTime();
        this.bookTime=entity.getBookTime();
        this.bookFrom=entity.getBookFrom();
        this.bookSureTime=entity.getBookSureTime();
        this.customerUserId=entity.getCustomerUserId();
        this.customerUserType=entity.getCustomerUserType();
        this.customerProvince=entity.getCustomerProvince();
        this.customerCity=entity.getCustomerCity();
        this.customerDistrict=entity.getCustomerDistrict();
        this.actualPayment=entity.getActualPayment();
        this.payment=entity.getPayment();
        // output payment is 82% of the payment
        this.setOutputPayment(0l);
        // The 0 set just above remains when payment is null. Long arithmetic truncates the
        // quotient, so payment 1000 gives 82000 / 100 = 820 and payment 999 gives 81918 / 100 =
        // 819. Multiplying before dividing keeps the remainder that dividing first would drop, for
        // example 999 / 100 * 82 = 738.
        if(entity.getPayment()!=null)
            this.setOutputPayment(entity.getPayment() * 82 / 100);
        this.customerAddress=entity.getCustomerAddress();
        // A null stored latitude or longitude becomes 0.0. Otherwise the stored integer is divided
        // by GeoUtils.SCALE in double arithmetic.
        this.customerLat=entity.getCustomerLat()==null?0d:entity.getCustomerLat()*1.0/GeoUtils.SCALE;
        this.customerLng=entity.getCustomerLng()==null?0d:entity.getCustomerLng()*1.0/GeoUtils.SCALE;
        this.customerCommunity=entity.getCustomerCommunity();
        this.customerAddressid=entity.getCustomerAddressid();
        this.customerName=entity.getCustomerName();
        this.customerCode=entity.getCustomerCode();
        this.customerTelephone=entity.getCustomerTelephone();
        this.payStatus=entity.getPayStatus();
        this.customerSurame=entity.getCustomerSurame();
        this.payType=entity.getPayType();
        this.createTime=entity.getCreateTime();
        this.orderProgress=entity.getOrderProgress();
        this.customerFormatAddress=entity.getCustomerFormatAddress();
        this.auditTime=entity.getAuditTime();
        this.auditUser=entity.getAuditUser();
        this.auditReson=entity.getAuditReson();
        this.auditState=entity.getAuditState();
        this.createUserid=entity.getCreateUserid();
        this.financialAuditReson=entity.getFinancialAuditReson();
        this.financialAuditState=entity.getFinancialAuditState();
        this.financialAuditTime=entity.getFinancialAuditTime();
        this.financialAuditUser=entity.getFinancialAuditUser();
        this.orderSort=entity.getOrderSort();
    }

    /**
     * Builds a new entity from the current fields but calls setters for only part of them. It
     * never sets payment, actualPayment, outputPayment, salesmanUserId, perunit, bookFrom,
     * bookSureTime, createUserid, orderSort or any audit or financial field, so a round trip from
     * entity to view and back does not carry those values.
     */
    public HouseServiceOrderEntity toEntity() {
        HouseServiceOrderEntity entity = new HouseServiceOrderEntity();
        entity.setId(this.id);
        entity.setCode(this.code);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setEorderCode(this.orderCode);
        entity.setContractNo(this.contractNo);
        entity.setSalesmanUserName(this.salesmanUserName);
        entity.setBpId(this.businessPartnersId);
        entity.setGoodsId(this.goodsId);
        entity.setGoodsType(this.goodsType);
        entity.setGoodsName(this.goodsName);
        entity.setGoodsCategory(this.goodsCategory);
        entity.setSpecs(this.specs);
        // Math.round undoes the division by 100 without truncation error. For example, 0.29 * 100
        // is 28.999999999999996 in double arithmetic, which rounds to 29, while a plain cast would
        // give 28.
        entity.setGoodsValue(this.goodsValue==null?0:Math.round(this.goodsValue*100));
        entity.setCanModifyGoodsValue(this.canModifyGoodsValue);
        entity.setPricePolicy(this.pricePolicy);
        entity.setCommissionRatio(this.commissionRatio);
        // Each description goes to HomeKeepingUtils.trimString with the same limit of 120 before
        // it reaches the entity.
        entity.setDesc1(HomeKeepingUtils.trimString(this.desc1, 120));
        entity.setClientDesc(HomeKeepingUtils.trimString(this.clientDesc, 120));
        entity.setDispatchDesc(HomeKeepingUtils.trimString(this.dispatchDesc, 120));
        // dispatchTime is passed through as it is, but a null intentionTime or bookTime below is
        // stored as 0.
        entity.setDispatchTime(this.dispatchTime);
        entity.setIntentionTime(this.intentionTime==null?0:this.intentionTime);
        entity.setBookTime(this.bookTime==null?0:this.bookTime);
        entity.setCustomerUserId(this.customerUserId);
        entity.setCustomerUserType(this.customerUserType);
        entity.setCustomerProvince(this.customerProvince);
        entity.setCustomerCity(this.customerCity);
        entity.setCustomerDistrict(this.customerDistrict);
        entity.setCustomerAddress(this.customerAddress);
        // Reverses the constructor's division by GeoUtils.SCALE by rounding to the nearest
        // integer, and stores a null coordinate as 0.
        entity.setCustomerLat(this.customerLat==null?0:Math.round(this.customerLat*GeoUtils.SCALE));
        entity.setCustomerLng(this.customerLng==null?0:Math.round(this.customerLng*GeoUtils.SCALE));
        entity.setCustomerCommunity(this.customerCommunity);
        entity.setCustomerAddressid(this.customerAddressid);
        entity.setCustomerName(this.customerName);
        entity.setCustomerCode(this.customerCode);
        entity.setCustomerTelephone(this.customerTelephone);
        entity.setPayStatus(this.payStatus);
        entity.setCustomerSurame(this.customerSurame);
        entity.setPayType(this.payType);
        entity.setCreateTime(this.createTime);
        entity.setOrderProgress(this.orderProgress);
        entity.setCustomerFormatAddress(this.customerFormatAddress);
        entity.setSettlementMethod(this.settlementMethod);
        // Follows the goodsValue rule, so 99.99 becomes 9999 and null becomes 0. The rounded long
        // is then cast to int, which keeps only the low 32 bits, so a scaled value above
        // Integer.MAX_VALUE wraps around.
        if (this.actualPrice == null) {
            entity.setActualPrice(0);
        } else {
            entity.setActualPrice((int) Math.round(this.actualPrice * 100));
        }
        return entity;
    }

    /**
     * Appends one HouseWorkerOrderLinkView per link entity to houseworkerOrderlist, in list order.
     * A null argument returns before anything changes, and an empty argument still creates an
     * empty list if none existed. Each call appends rather than replaces, so passing the same
     * links twice lists each link twice.
     */
    public void copyHouseWorkerOrderLink(List<HouseWorkerOrderLinkEntity> linkList) {
        if (linkList == null) return;
        // The list is created only when absent. A list supplied earlier through
        // setHouseworkerOrderlist is appended to in place, so it must be modifiable.
        if (this.houseworkerOrderlist==null) {
            this.houseworkerOrderlist = Lists.newArrayList();
        }
        for (HouseWorkerOrderLinkEntity link : linkList) {
            this.houseworkerOrderlist.add(new HouseWorkerOrderLinkView(link));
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

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public Long getBusinessPartnersId() {
        return businessPartnersId;
    }

    /**
     * businessPartnersId is filled only through this setter, because the entity constructor does
     * not read it, and toEntity writes it to the entity as BpId.
     */
    public void setBusinessPartnersId(Long businessPartnersId) {
        this.businessPartnersId = businessPartnersId;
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

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Long getGoodsExpirationTime() {
        return goodsExpirationTime;
    }

    public void setGoodsExpirationTime(Long goodsExpirationTime) {
        this.goodsExpirationTime = goodsExpirationTime;
    }

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    /**
     * Returns the decimal amount produced by the entity constructor or the setter, not the stored
     * integer.
     */
    public Double getGoodsValue() {
        return goodsValue;
    }

    /**
     * Takes the decimal amount, which toEntity turns back into the stored form: 123.45 becomes
     * 12345.
     */
    public void setGoodsValue(Double goodsValue) {
        this.goodsValue = goodsValue;
    }

    public Integer getCanModifyGoodsValue() {
        return canModifyGoodsValue;
    }

    public void setCanModifyGoodsValue(Integer canModifyGoodsValue) {
        this.canModifyGoodsValue = canModifyGoodsValue;
    }

    public Integer getPricePolicy() {
        return pricePolicy;
    }

    public void setPricePolicy(Integer pricePolicy) {
        this.pricePolicy = pricePolicy;
    }

    /**
     * Returns the decimal price in the same scale as goodsValue, which is 0.0 when the entity had
     * none.
     */
    public Double getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    public Integer getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(Integer commissionRatio) {
        this.commissionRatio = commissionRatio;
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

    /**
     * Returned in the entity's stored units, with no scaling applied.
     */
    public Long getPayment() {
        return payment;
    }

    /**
     * Changing payment here does not update outputPayment, which is derived only once in the
     * entity constructor.
     */
    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public Long getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(Long actualPayment) {
        this.actualPayment = actualPayment;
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

    /**
     * A null set here reaches the entity as 0 through toEntity, and the same holds for bookTime.
     */
    public void setIntentionTime(Long intentionTime) {
        this.intentionTime = intentionTime;
    }

    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    public Integer getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(Integer bookFrom) {
        this.bookFrom = bookFrom;
    }

    public Long getBookSureTime() {
        return bookSureTime;
    }

    public void setBookSureTime(Long bookSureTime) {
        this.bookSureTime = bookSureTime;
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

    public String getCustomerSurame() {
        return customerSurame;
    }

    public void setCustomerSurame(String customerSurame) {
        this.customerSurame = customerSurame;
    }

    public String getCustomerTelephone() {
        return customerTelephone;
    }

    public void setCustomerTelephone(String customerTelephone) {
        this.customerTelephone = customerTelephone;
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

    public String getCustomerCommunity() {
        return customerCommunity;
    }

    public void setCustomerCommunity(String customerCommunity) {
        this.customerCommunity = customerCommunity;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerFormatAddress() {
        return customerFormatAddress;
    }

    public void setCustomerFormatAddress(String customerFormatAddress) {
        this.customerFormatAddress = customerFormatAddress;
    }

    public Double getCustomerLat() {
        return customerLat;
    }

    /**
     * Expects the decimal form, which toEntity multiplies by GeoUtils.SCALE and rounds.
     */
    public void setCustomerLat(Double customerLat) {
        this.customerLat = customerLat;
    }

    public Double getCustomerLng() {
        return customerLng;
    }

    public void setCustomerLng(Double customerLng) {
        this.customerLng = customerLng;
    }

    public String getAuditReson() {
        return auditReson;
    }

    public void setAuditReson(String auditReson) {
        this.auditReson = auditReson;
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

    public Integer getAuditState() {
        return auditState;
    }

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }

    public Integer getOrderProgress() {
        return orderProgress;
    }

    public void setOrderProgress(Integer orderProgress) {
        this.orderProgress = orderProgress;
    }

    public Integer getDataFromType() {
        return dataFromType;
    }

    public void setDataFromType(Integer dataFromType) {
        this.dataFromType = dataFromType;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(Long createUserid) {
        this.createUserid = createUserid;
    }

    public String getSettlementMethod() {
        return settlementMethod;
    }

    /**
     * The entity constructor never reads settlementMethod, so this setter is the only way to fill
     * it before toEntity writes it to the entity.
     */
    public void setSettlementMethod(String settlementMethod) {
        this.settlementMethod = settlementMethod;
    }

    public String getFinancialAuditReson() {
        return financialAuditReson;
    }

    public void setFinancialAuditReson(String financialAuditReson) {
        this.financialAuditReson = financialAuditReson;
    }

    public Long getFinancialAuditTime() {
        return financialAuditTime;
    }

    public void setFinancialAuditTime(Long financialAuditTime) {
        this.financialAuditTime = financialAuditTime;
    }

    public Long getFinancialAuditUser() {
        return financialAuditUser;
    }

    public void setFinancialAuditUser(Long financialAuditUser) {
        this.financialAuditUser = financialAuditUser;
    }

    public Integer getFinancialAuditState() {
        return financialAuditState;
    }

    public void setFinancialAuditState(Integer financialAuditState) {
        this.financialAuditState = financialAuditState;
    }

    public Long getFinancialVerificationTime() {
        return financialVerificationTime;
    }

    public void setFinancialVerificationTime(Long financialVerificationTime) {
        this.financialVerificationTime = financialVerificationTime;
    }

    public String getFinancialVerificationReson() {
        return financialVerificationReson;
    }

    public void setFinancialVerificationReson(String financialVerificationReson) {
        this.financialVerificationReson = financialVerificationReson;
    }

    public Long getFinancialVerificationUser() {
        return financialVerificationUser;
    }

    public void setFinancialVerificationUser(Long financialVerificationUser) {
        this.financialVerificationUser = financialVerificationUser;
    }

    public Integer getFinancialVerificationState() {
        return financialVerificationState;
    }

    public void setFinancialVerificationState(Integer financialVerificationState) {
        this.financialVerificationState = financialVerificationState;
    }

    /**
     * Returns the field itself rather than a copy. Changes made through the returned list are seen
     * by this view and by later copyHouseWorkerOrderLink calls.
     */
    public List<HouseWorkerOrderLinkView> getHouseworkerOrderlist() {
        return houseworkerOrderlist;
    }

    /**
     * The list given here becomes the target that copyHouseWorkerOrderLink appends to, and null
     * resets the field so that the next non-null call creates a fresh list.
     */
    public void setHouseworkerOrderlist(List<HouseWorkerOrderLinkView> houseworkerOrderlist) {
        this.houseworkerOrderlist = houseworkerOrderlist;
    }

    public Integer getOrderSort() {
        return orderSort;
    }

    public void setOrderSort(Integer orderSort) {
        this.orderSort = orderSort;
    }

    public String getGoodsCategory() {
        return goodsCategory;
    }

    public void setGoodsCategory(String goodsCategory) {
        this.goodsCategory = goodsCategory;
    }

    /**
     * Holds 82 percent of payment, truncated, as computed in the entity constructor, or 0 when
     * payment was null there, unless a caller replaced it through the setter.
     */
    public Long getOutputPayment() {
        return outputPayment;
    }

    public void setOutputPayment(Long outputPayment) {
        this.outputPayment = outputPayment;
    }

    /**
     * Returned untrimmed, since the limit of 120 is applied only inside toEntity.
     */
    public String getClientDesc() {
        return clientDesc;
    }

    public void setClientDesc(String clientDesc) {
        this.clientDesc = clientDesc;
    }

    public String getDispatchDesc() {
        return dispatchDesc;
    }

    public void setDispatchDesc(String dispatchDesc) {
        this.dispatchDesc = dispatchDesc;
    }
}
