/*
 * Holds one top-level housekeeping service order for the web API, built from a
 * HouseServiceOrderEntity by the second constructor. That constructor copies most entity values
 * one to one. It divides the stored money amounts by 100 and the stored coordinates by
 * GeoUtils.SCALE. It also derives an output value from the payment using
 * HomeKeepingUtils.work_output_rate. Several audit user names and all invoice fields are never
 * read from the entity and stay null until a caller sets them. The getters and setters only read
 * and write fields, so a setter never reruns a conversion or recomputes a derived value.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;

/**
 * 居家服务订单接口返回对象（基本信息列表第一级用）
 * 一级订单
 */
public class HouseServiceOrderBaseVO extends BaseVO {
    //订单表ID
    private Long id;
    //订单编号
    private String code;
    //商家订单编号
    private String orderCode;
    //合同编号
    private String contractNo;
    //业务员
    private Long salesmanUserId;
    private Integer salesmanUserType;
    /**
     * The salesman name is copied from the entity together with the id and type, so unlike the
     * audit user names further down it is filled by the entity constructor.
     */
    private String salesmanUserName;
    //商家ID
    private Long businessPartnersId;
    //商品ID
    private Long goodsId;
    private Integer goodsType;
    private String goodsName;
    private String perunit;
    //商品标价
    private Double goodsValue;
    //实收价格
    private Double actualPrice;
    //标价可修改
    private Integer canModifyGoodsValue;
    //价格策略
    private Integer pricePolicy;
    //销售提成比例
    private Integer commissionRatio;
    private String desc1;
    //调度时间
    private Long dispatchTime;
    //预约时间
    private Long bookTime;
    //商品有效期
    private Long expirationTime;
    //用户选的服务时间
    private Integer serviceTime;
    //意想时间
    private Long intentionTime;
    //客户信息
    private Long customerUserId;
    private Integer customerUserType;
    private String customerProvince;
    private String customerCity;
    private String customerDistrict;
    private String customerAddress;
    /**
     * Holds the coordinate after division by GeoUtils.SCALE; a missing entity value becomes 0.0
     * rather than null, so a zero here cannot be told apart from an unset coordinate.
     */
    private Double customerLat;
    private Double customerLng;
    private String customerCommunity;
    /**
     * Holds the id of the customer's saved address as stored on the order entity, separate from
     * the free-text address fields above.
     */
    private Long customerAddressid;
    private String customerName;
    private String customerCode;
    private String customerTelephone;
    //0未支付足款，1已支付足款
    private Integer payStatus;
    //昵称
    private String customerSurame;
    //支付/结算方式
    private Integer payType;
    //支付金额
    private Double payment;
    //拟收款金额
    private Double actualPayment;
    //订单进度
    private Long createTime;
    /**
     * The progress code is copied unchanged from the entity's getOrderProgress; no mapping of its
     * codes happens in this class.
     */
    private Integer orderProgress;
    /**
     * The preformatted address string is taken directly from the entity and is not rebuilt from
     * the province, city, district and address fields.
     */
    private String customerFormatAddress;

    //审核
    private Long auditTime;
    private Long auditUser;
    /**
     * Unlike auditUser, this name is not filled by the entity constructor and stays null until
     * setAuditUserName is called.
     */
    private String auditUserName;
    private String auditReson;
    private Integer auditState;

    /**
     * All financial audit fields are filled from the entity except financialAuditUserName, which
     * only its setter writes.
     */
    private String financialAuditReson;
    private Long financialAuditTime;
    private Long financialAuditUser;
    private String financialAuditUserName;
    private Integer financialAuditState;
    //结算方式
    private String settlementMethod;


    //财务核对
    private Integer isInvoice;//是否开票1是0否
    /**
     * The invoice amount is a Double that nothing in this class scales, unlike the amounts the
     * constructor divides by 100; every invoice field starts null under both constructors.
     */
    private Double invoiceMoney;//开票金额
    private String invoiceDesc;//发票描述
    private String invoiceTaxCode;//纳税人识别码
    private String invoiceCorpName;//公司名称
    private String invoiceAddress;//单位地址
    private String invoiceBankName;//开户银行
    private String invoiceBankAccount;//银行账户
    private Long financialVerificationTime;
    private Long financialVerificationUser;
    /**
     * This is the only financial verification field the entity constructor leaves null; the state,
     * time, user and reason come from the entity.
     */
    private String financialVerificationUserName;
    private Integer financialVerificationState;
    private String financialVerificationReson;

    //来源
    private Integer dataFromType;
    //创建人id
    private Long createUserid;
    //订单产值相关
    private Double outputPayment; //订单产值


    //评价相关
    private String comment;
    /**
     * The comment score and time are copied unchanged from the entity alongside the comment text.
     */
    private Integer commentScore;
    private Long commentTime;
    private Integer orderSort;//0 普通订单，1免单订单

    /**
     * Leaves every field null, including outputPayment and the money and coordinate fields that
     * the entity constructor would default to 0.0.
     */
    public HouseServiceOrderBaseVO() {

    }

    /**
     * Expects a non-null entity; with null, the first getter call throws NullPointerException
     * before any field is assigned.
     */
    public HouseServiceOrderBaseVO(HouseServiceOrderEntity orderEntity) {

        this.id = orderEntity.getId();
        // orgId and orgType are fields inherited from BaseVO, set here so the base part of the
        // view carries the entity's values.
        this.orgId = orderEntity.getOrgId();
        this.orgType = orderEntity.getOrgType();
        this.code = orderEntity.getCode();
        // The entity's getEorderCode feeds orderCode, and getBpId feeds businessPartnersId below,
        // so the view's names differ from the entity getters.
        this.orderCode = orderEntity.getEorderCode();
        this.contractNo = orderEntity.getContractNo();
        this.salesmanUserId = orderEntity.getSalesmanUserId();
        this.salesmanUserType = orderEntity.getSalesmanUserType();
        this.salesmanUserName = orderEntity.getSalesmanUserName();
        this.businessPartnersId = orderEntity.getBpId();
        this.goodsId = orderEntity.getGoodsId();
        this.goodsType = orderEntity.getGoodsType();
        this.goodsName = orderEntity.getGoodsName();
        this.perunit = orderEntity.getPerunit();
        // Truncates the stored value to a whole number with longValue() and divides it by 100,
        // e.g. 12345 becomes 123.45. A null becomes 0.0 because the int literal 0 is promoted to
        // double in the conditional before boxing.
        this.goodsValue = orderEntity.getGoodsValue() == null ? 0 : orderEntity.getGoodsValue().longValue() * 1.0 / 100;
        this.canModifyGoodsValue = orderEntity.getCanModifyGoodsValue();
        this.pricePolicy = orderEntity.getPricePolicy();
        this.commissionRatio = orderEntity.getCommissionRatio();
        this.desc1 = orderEntity.getDesc1();
        this.dispatchTime = orderEntity.getDispatchTime();
        // intentionTime and bookTime are both taken from getBookTime, so the two start equal;
        // after construction their setters change them independently.
        this.intentionTime = orderEntity.getBookTime();
        this.bookTime = orderEntity.getBookTime();
        // The expiration time comes from the entity's goods expiration time, not from an
        // order-level time.
        this.expirationTime = orderEntity.getGoodsExpirationTime();
        this.serviceTime = orderEntity.getServiceTime();
        this.customerUserId = orderEntity.getCustomerUserId();
        this.customerUserType = orderEntity.getCustomerUserType();
        this.customerProvince = orderEntity.getCustomerProvince();
        this.customerCity = orderEntity.getCustomerCity();
        this.customerDistrict = orderEntity.getCustomerDistrict();
        this.customerAddress = orderEntity.getCustomerAddress();
        // Divides by GeoUtils.SCALE to turn the stored coordinate into its fractional form, so a
        // stored value of 3 × SCALE gives 3.0; longValue() drops any fractional part of the stored
        // number first.
        this.customerLat = orderEntity.getCustomerLat() == null ? 0 : orderEntity.getCustomerLat().longValue() * 1.0 / GeoUtils.SCALE;
        this.customerLng = orderEntity.getCustomerLng() == null ? 0 : orderEntity.getCustomerLng().longValue() * 1.0 / GeoUtils.SCALE;
        this.customerCommunity = orderEntity.getCustomerCommunity();
        this.customerAddressid = orderEntity.getCustomerAddressid();
        this.customerName = orderEntity.getCustomerName();
        this.customerCode = orderEntity.getCustomerCode();
        this.customerTelephone = orderEntity.getCustomerTelephone();
        this.payStatus = orderEntity.getPayStatus();
        this.customerSurame = orderEntity.getCustomerSurame();
        this.payType = orderEntity.getPayType();
        this.createTime = orderEntity.getCreateTime();
        this.orderProgress = orderEntity.getOrderProgress();
        this.customerFormatAddress = orderEntity.getCustomerFormatAddress();

        this.auditTime = orderEntity.getAuditTime();
        this.auditUser = orderEntity.getAuditUser();
        this.auditReson = orderEntity.getAuditReson();
        this.auditState = orderEntity.getAuditState();

        this.financialAuditReson = orderEntity.getFinancialAuditReson();
        this.financialAuditState = orderEntity.getFinancialAuditState();
        this.financialAuditTime = orderEntity.getFinancialAuditTime();
        this.financialAuditUser = orderEntity.getFinancialAuditUser();

        this.settlementMethod = orderEntity.getSettlementMethod();

        this.financialVerificationState = orderEntity.getFinancialVerificationState();
        this.financialVerificationTime = orderEntity.getFinancialVerificationTime();
        this.financialVerificationUser = orderEntity.getFinancialVerificationUser();
        this.financialVerificationReson = orderEntity.getFinancialVerificationReson();

        this.dataFromType = orderEntity.getDataFromType();
        this.createUserid = orderEntity.getCreateUserid();
        // Applies the same divide-by-100 conversion as goodsValue, but reads the stored value
        // through intValue() instead of longValue(); 9900 gives 99.0 and null gives 0.0.
        this.actualPrice = orderEntity.getActualPrice() == null ? 0 : orderEntity.getActualPrice().intValue() * 1.0 / 100;
        // payment and actualPayment are scaled the same way, e.g. 25000 becomes 250.0, and both
        // default to 0.0 when the entity value is null.
        this.payment = orderEntity.getPayment() == null ? 0 : orderEntity.getPayment().longValue() * 1.0 / 100;
        this.actualPayment = orderEntity.getActualPayment() == null ? 0 : orderEntity.getActualPayment().longValue() * 1.0 / 100;
        // Starts at 0.0 so that a null payment leaves outputPayment at zero instead of null.
        this.outputPayment = 0.0;
        if (orderEntity.getPayment() != null) {
            // Divides by 10000 rather than 100, so the result equals the converted payment times
            // work_output_rate / 100. A stored payment of 25000 gives 250.0 × rate / 100, i.e. 2.5
            // × rate. It is based on the entity's payment, not on actualPayment.
            this.outputPayment = orderEntity.getPayment().longValue() * 1.0 * HomeKeepingUtils.work_output_rate / 10000;
        }


        // The comment fields and orderSort are copied last and unchanged; orderSort is not checked
        // against the two values its field comment documents.
        this.comment = orderEntity.getComment();
        this.commentScore = orderEntity.getCommentScore();
        this.commentTime = orderEntity.getCommentTime();
        this.orderSort = orderEntity.getOrderSort();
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

    public Integer getSalesmanUserType() {
        return salesmanUserType;
    }

    public void setSalesmanUserType(Integer salesmanUserType) {
        this.salesmanUserType = salesmanUserType;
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

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    /**
     * Returns the value the entity constructor already divided by 100, or whatever a setter
     * stored.
     */
    public Double getGoodsValue() {
        return goodsValue;
    }

    /**
     * Stores the value as given, with no rescaling, and recomputes no other amount.
     */
    public void setGoodsValue(Double goodsValue) {
        this.goodsValue = goodsValue;
    }

    /**
     * Returns the price converted through intValue() and division by 100, or 0.0 when the entity
     * had none.
     */
    public Double getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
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

    public Integer getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(Integer commissionRatio) {
        this.commissionRatio = commissionRatio;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Long getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(Long dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public Integer getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(Integer serviceTime) {
        this.serviceTime = serviceTime;
    }

    public Long getIntentionTime() {
        return intentionTime;
    }

    /**
     * Once set, this is independent of bookTime, although the entity constructor gives both the
     * same value.
     */
    public void setIntentionTime(Long intentionTime) {
        this.intentionTime = intentionTime;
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

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    /**
     * When built from an entity, returns the coordinate already divided by GeoUtils.SCALE.
     */
    public Double getCustomerLat() {
        return customerLat;
    }

    /**
     * Expects a coordinate that is already rescaled; no division by GeoUtils.SCALE happens here.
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

    public String getCustomerSurame() {
        return customerSurame;
    }

    public void setCustomerSurame(String customerSurame) {
        this.customerSurame = customerSurame;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Double getPayment() {
        return payment;
    }

    /**
     * Changing payment here does not update outputPayment, which the entity constructor derived
     * from the stored payment; set both if they must agree.
     */
    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(Double actualPayment) {
        this.actualPayment = actualPayment;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getOrderProgress() {
        return orderProgress;
    }

    public void setOrderProgress(Integer orderProgress) {
        this.orderProgress = orderProgress;
    }

    public String getCustomerFormatAddress() {
        return customerFormatAddress;
    }

    public void setCustomerFormatAddress(String customerFormatAddress) {
        this.customerFormatAddress = customerFormatAddress;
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

    /**
     * Returns null for any instance built from an entity unless setAuditUserName was called, since
     * the constructor never sets this name.
     */
    public String getAuditUserName() {
        return auditUserName;
    }

    public void setAuditUserName(String auditUserName) {
        this.auditUserName = auditUserName;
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

    public String getFinancialAuditUserName() {
        return financialAuditUserName;
    }

    public void setFinancialAuditUserName(String financialAuditUserName) {
        this.financialAuditUserName = financialAuditUserName;
    }

    public Integer getFinancialAuditState() {
        return financialAuditState;
    }

    public void setFinancialAuditState(Integer financialAuditState) {
        this.financialAuditState = financialAuditState;
    }

    public String getSettlementMethod() {
        return settlementMethod;
    }

    public void setSettlementMethod(String settlementMethod) {
        this.settlementMethod = settlementMethod;
    }

    /**
     * Stays null unless set through setIsInvoice; the field comment documents 1 and 0, and nothing
     * here enforces them.
     */
    public Integer getIsInvoice() {
        return isInvoice;
    }

    public void setIsInvoice(Integer isInvoice) {
        this.isInvoice = isInvoice;
    }

    public Double getInvoiceMoney() {
        return invoiceMoney;
    }

    public void setInvoiceMoney(Double invoiceMoney) {
        this.invoiceMoney = invoiceMoney;
    }

    public String getInvoiceDesc() {
        return invoiceDesc;
    }

    public void setInvoiceDesc(String invoiceDesc) {
        this.invoiceDesc = invoiceDesc;
    }

    public String getInvoiceTaxCode() {
        return invoiceTaxCode;
    }

    public void setInvoiceTaxCode(String invoiceTaxCode) {
        this.invoiceTaxCode = invoiceTaxCode;
    }

    public String getInvoiceCorpName() {
        return invoiceCorpName;
    }

    public void setInvoiceCorpName(String invoiceCorpName) {
        this.invoiceCorpName = invoiceCorpName;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public String getInvoiceBankName() {
        return invoiceBankName;
    }

    public void setInvoiceBankName(String invoiceBankName) {
        this.invoiceBankName = invoiceBankName;
    }

    public String getInvoiceBankAccount() {
        return invoiceBankAccount;
    }

    public void setInvoiceBankAccount(String invoiceBankAccount) {
        this.invoiceBankAccount = invoiceBankAccount;
    }

    public Long getFinancialVerificationTime() {
        return financialVerificationTime;
    }

    public void setFinancialVerificationTime(Long financialVerificationTime) {
        this.financialVerificationTime = financialVerificationTime;
    }

    public Long getFinancialVerificationUser() {
        return financialVerificationUser;
    }

    public void setFinancialVerificationUser(Long financialVerificationUser) {
        this.financialVerificationUser = financialVerificationUser;
    }

    /**
     * Like the other user-name fields, this is never filled from the entity; only
     * setFinancialVerificationUserName writes it.
     */
    public String getFinancialVerificationUserName() {
        return financialVerificationUserName;
    }

    public void setFinancialVerificationUserName(String financialVerificationUserName) {
        this.financialVerificationUserName = financialVerificationUserName;
    }

    public Integer getFinancialVerificationState() {
        return financialVerificationState;
    }

    public void setFinancialVerificationState(Integer financialVerificationState) {
        this.financialVerificationState = financialVerificationState;
    }

    public String getFinancialVerificationReson() {
        return financialVerificationReson;
    }

    public void setFinancialVerificationReson(String financialVerificationReson) {
        this.financialVerificationReson = financialVerificationReson;
    }

    public Integer getDataFromType() {
        return dataFromType;
    }

    public void setDataFromType(Integer dataFromType) {
        this.dataFromType = dataFromType;
    }

    public Long getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(Long createUserid) {
        this.createUserid = createUserid;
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
     * Returns the entity's order sort value untouched, or null after the no-argument constructor.
     */
    public Integer getOrderSort() {
        return orderSort;
    }

    public void setOrderSort(Integer orderSort) {
        this.orderSort = orderSort;
    }

    /**
     * For instances built from an entity, holds payment × work_output_rate / 10000 from the stored
     * payment, or 0.0 when payment was null; after the no-argument constructor it is null.
     */
    public Double getOutputPayment() {
        return outputPayment;
    }

    /**
     * Replaces the value derived from payment and work_output_rate; later calls to setPayment do
     * not touch it.
     */
    public void setOutputPayment(Double outputPayment) {
        this.outputPayment = outputPayment;
    }
}
