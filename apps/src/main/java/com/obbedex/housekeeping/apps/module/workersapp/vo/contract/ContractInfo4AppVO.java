/*
 * Carries a contract between the app and ContractInfoEntity in both directions. The entity
 * constructor copies a stored contract into this object and turns the three money amounts into
 * decimal values. toEntity builds a new entity the other way: it rounds the amounts back to whole
 * units, fills in a default salesman type and passes the note fields through a length limit.
 * update writes only the note and salesman fields onto an entity that is already loaded. The org
 * user, user address and goods list are not filled by any of these conversions, so callers attach
 * them afterwards through their setters.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.contract;

import com.obbedex.housekeeping.apps.module.workersapp.vo.user.OrgUser4TelAppVO;
import com.obbedex.housekeeping.apps.module.workersapp.vo.user.UserOrderAddressVO;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;

import java.util.List;

/**
 * @desc 合同信息
 */
public class ContractInfo4AppVO extends BaseVO {

    /**
     * Copied from the entity and written back by toEntity, so an object built from an entity keeps
     * its identity when converted back.
     */
    private Long id;

    /**
     * 甲方地址
     */
    private String address;

    /**
     * 地区
     */
    private String country;

    /**
     * 合同编号
     */
    private String code;

    /**
     * 用户类型
     */
    private Integer userType;

    /**
     * 用户id
     */
    private Long userId;

    /**
     * 地址id
     */
    private Long userAddressId;

    /**
     * 生效状态
     */
    private Integer contractState;

    /**
     * 提成比例
     */
    private Integer commissionRatio;

    /**
     * 省
     */
    private String province;

    /**
     * 市
     */
    private String city;

    /**
     * 县
     */
    private String district;

    /**
     * 标题
     */
    private String title;

    /**
     * 街道
     */
    private String sniper;

    /**
     * 小区
     */
    private String community;

    /**
     * 合同金额
     */
    private Double payment;

    /**
     * 业务员
     */
    private Long salesmanUserId;

    /**
     * 业务员用户类型
     */
    private Integer salesmanUserType;

    /**
     * 业务员名称
     */
    private String salesmanUserName;

    /**
     * 合同开始时间
     */
    private Long startTime;

    /**
     * 到期时间
     */
    private Long endTime;

    /**
     * 备注
     */
    private String desc1;

    /**
     * 创建时间
     */
    private Long createTime;

    /**
     * 审核意见
     */
    private String auditReson;

    /**
     * 审核时间
     */
    private Long auditTime;

    /**
     * 审核人员id
     */
    private Long auditUser;

    /**
     * 审核状态
     */
    private Integer auditState;

    /**
     * 总共服务次数
     */
    private Integer totalWorkTimes;

    /**
     * 已经服务次数
     */
    private Integer finishedTimes;

    /**
     * 财务审核意见
     */
    private String financialAuditReson;

    /**
     * 财务审核时间
     */
    private Long financialAuditTime;

    /**
     * 财务审核人员id
     */
    private Long financialAuditUser;

    /**
     * 财务审核状态
     */
    private Integer financialAuditState;

    /**
     * 实际金额
     */
    private Double actualPayment;

    /**
     * 结算方式
     */
    private String settlementMethod;

    /**
     * 是否需要发票
     */
    private Integer isInvoice;

    /**
     * 发票金额
     */
    private Double invoiceMoney;

    /**
     * 发票备注
     */
    private String invoiceDesc;

    /**
     * Only reachable through its getter and setter: the entity constructor, toEntity and update
     * never read or write it, so it has no counterpart in ContractInfoEntity here.
     */
    private Integer isBookSure;

    /**
     * 数据来源
     */
    private Integer dataFromType;

    /**
     * Package-private rather than private. It can be set directly through
     * setOrgUser(OrgUser4TelAppVO), or converted from an entity through the
     * setOrgUser(OrgUserEntity) overload.
     */
    OrgUser4TelAppVO orgUser;

    /**
     * Not mapped by the entity constructor or toEntity, so it stays null unless setUserAddress is
     * called.
     */
    UserOrderAddressVO userAddress;

    /**
     * Never filled by the entity constructor, so a freshly converted contract has a null list, not
     * an empty one, until setGoodsLinkList is called.
     */
    private List<ContractGoodsLink4AppVO> goodsLinkList;

    public ContractInfo4AppVO() {
    }

    /**
     * Reads every getter on the argument without a null check, so passing null throws
     * NullPointerException. Most fields are copied as they are; only payment, actualPayment and
     * invoiceMoney are converted.
     */
    public ContractInfo4AppVO(ContractInfoEntity contractInfoEntity) {
        this.id = contractInfoEntity.getId();
        this.address = contractInfoEntity.getAddress();
        this.country = contractInfoEntity.getCountry();
        this.code = contractInfoEntity.getCode();
        // orgType and orgId are not declared in this class, so they are inherited fields from
        // BaseVO.
        this.orgType = contractInfoEntity.getOrgType();
        this.orgId = contractInfoEntity.getOrgId();
        this.userType = contractInfoEntity.getUserType();
        this.userId = contractInfoEntity.getUserId();
        this.userAddressId = contractInfoEntity.getUserAddressId();
        this.contractState = contractInfoEntity.getContractState();
        this.commissionRatio = contractInfoEntity.getCommissionRatio();
        this.province = contractInfoEntity.getProvince();
        this.city = contractInfoEntity.getCity();
        this.district = contractInfoEntity.getDistrict();
        this.title = contractInfoEntity.getTitle();
        this.sniper = contractInfoEntity.getSniper();
        this.community = contractInfoEntity.getCommunity();
        // 金额在实体中以分存储
        this.payment = contractInfoEntity.getPayment() == null ? 0 : contractInfoEntity.getPayment() * 1.0 / 100;
        this.salesmanUserId = contractInfoEntity.getSalesmanUserId();
        this.salesmanUserType = contractInfoEntity.getSalesmanUserType();
        this.salesmanUserName = contractInfoEntity.getSalesmanUserName();
        this.startTime = contractInfoEntity.getStartTime();
        this.endTime = contractInfoEntity.getEndTime();
        this.desc1 = contractInfoEntity.getDesc1();
        this.createTime = contractInfoEntity.getCreateTime();
        this.auditReson = contractInfoEntity.getAuditReson();
        this.auditState = contractInfoEntity.getAuditState();
        this.auditTime = contractInfoEntity.getAuditTime();
        this.auditUser = contractInfoEntity.getAuditUser();
        this.totalWorkTimes = contractInfoEntity.getTotalWorkTimes();
        this.finishedTimes = contractInfoEntity.getFinishedTimes();
        this.financialAuditReson = contractInfoEntity.getFinancialAuditReson();
        this.financialAuditState = contractInfoEntity.getFinancialAuditState();
        this.financialAuditTime = contractInfoEntity.getFinancialAuditTime();
        this.financialAuditUser = contractInfoEntity.getFinancialAuditUser();
        // Same conversion as payment: a stored 250000 becomes 2500.0. The `* 1.0` forces
        // floating-point division, so 12345 gives 123.45 instead of integer division's 123. A null
        // amount becomes 0.0 rather than null, so the app never sees a null amount from this
        // constructor.
        this.actualPayment = contractInfoEntity.getActualPayment() == null ? 0 : contractInfoEntity.getActualPayment() * 1.0 / 100;
        this.settlementMethod = contractInfoEntity.getSettlementMethod();
        this.isInvoice = contractInfoEntity.getIsInvoice();
        // Converted like the other two amounts. A missing invoice amount reads as 0.0, which
        // cannot be told apart from a real zero-valued invoice once it reaches the app.
        this.invoiceMoney = contractInfoEntity.getInvoiceMoney() == null ? 0 : contractInfoEntity.getInvoiceMoney() * 1.0 / 100;
        this.invoiceDesc = contractInfoEntity.getInvoiceDesc();
        this.dataFromType = contractInfoEntity.getDataFromType();
    }

    /**
     * Builds a fresh entity instead of modifying one. It does not copy contractState, any of the
     * audit fields (auditReson, auditState, auditTime, auditUser), totalWorkTimes, finishedTimes
     * or dataFromType. A round trip through the constructor and this method therefore does not
     * carry those values.
     */
    public ContractInfoEntity toEntity() {
        ContractInfoEntity contractInfoEntity = new ContractInfoEntity();
        contractInfoEntity.setId(this.id);
        contractInfoEntity.setAddress(this.address);
        contractInfoEntity.setCountry(this.country);
        contractInfoEntity.setCode(this.code);
        contractInfoEntity.setOrgType(this.orgType);
        contractInfoEntity.setOrgId(this.orgId);
        contractInfoEntity.setUserType(this.userType);
        contractInfoEntity.setUserId(this.userId);
        contractInfoEntity.setUserAddressId(this.userAddressId);
        contractInfoEntity.setCommissionRatio(this.commissionRatio);
        contractInfoEntity.setProvince(this.province);
        contractInfoEntity.setCity(this.city);
        contractInfoEntity.setDistrict(this.district);
        contractInfoEntity.setTitle(this.title);
        contractInfoEntity.setSniper(this.sniper);
        contractInfoEntity.setCommunity(this.community);
        // Reverses the constructor's division. Math.round is used instead of a cast because a
        // decimal such as 19.99 times 100 may come out a hair below 1999 in double arithmetic, and
        // rounding still gives 1999. A null payment is stored as 0, so null and zero both end up
        // as 0 in the entity.
        contractInfoEntity.setPayment(this.payment == null ? 0 : Math.round(this.payment * 100));
        contractInfoEntity.setSalesmanUserId(this.salesmanUserId);
        // A missing salesman type falls back to the index of UserTypeEnum.sys, so the entity never
        // receives a null salesman type from this path. update applies the same default.
        contractInfoEntity.setSalesmanUserType(this.salesmanUserType == null ? UserTypeEnum.sys.getIndex() : this.salesmanUserType);
        contractInfoEntity.setSalesmanUserName(this.salesmanUserName);
        contractInfoEntity.setStartTime(this.startTime);
        contractInfoEntity.setEndTime(this.endTime);
        // desc1 goes through HomeKeepingUtils.trimString with a limit of 250, the same limit
        // update uses, so both write paths treat the note the same way. It reads through getDesc1,
        // unlike the other fields, which use the field directly.
        contractInfoEntity.setDesc1(HomeKeepingUtils.trimString(this.getDesc1(), 250));
        contractInfoEntity.setCreateTime(this.createTime);
        contractInfoEntity.setFinancialAuditReson(this.financialAuditReson);
        contractInfoEntity.setFinancialAuditState(this.financialAuditState);
        contractInfoEntity.setFinancialAuditTime(this.financialAuditTime);
        contractInfoEntity.setFinancialAuditUser(this.financialAuditUser);
        // Same rounding and null-to-0 rule as payment, applied to the actual amount.
        contractInfoEntity.setActualPayment(this.actualPayment == null ? 0 : Math.round(this.actualPayment * 100));
        contractInfoEntity.setSettlementMethod(this.settlementMethod);
        contractInfoEntity.setIsInvoice(this.isInvoice);
        // The invoice amount gets the same treatment: a value of 88.5 becomes 8850 and a null
        // becomes 0.
        contractInfoEntity.setInvoiceMoney(this.invoiceMoney == null ? 0 : Math.round(this.invoiceMoney * 100));
        // invoiceDesc uses a smaller limit of 120 than desc1's 250. Any change to the column sizes
        // has to be matched here.
        contractInfoEntity.setInvoiceDesc(HomeKeepingUtils.trimString(this.invoiceDesc, 120));
        return contractInfoEntity;
    }

    /**
     * Applies app edits to an entity the caller has already loaded, touching only desc1 and the
     * three salesman fields. Amounts, state and audit data on the entity are left as they were. A
     * null entity is ignored without error, so the caller gets no signal that nothing was written.
     */
    public void update(ContractInfoEntity contractInfoEntity) {
        if (contractInfoEntity == null) {
            return;
        }
        contractInfoEntity.setDesc1(HomeKeepingUtils.trimString(this.getDesc1(), 250));
        // The salesman id and name are copied even when null, so a request that leaves them out
        // clears them on the entity. Only the salesman type has a fallback.
        contractInfoEntity.setSalesmanUserId(this.salesmanUserId);
        contractInfoEntity.setSalesmanUserType(this.salesmanUserType == null ? UserTypeEnum.sys.getIndex() : this.salesmanUserType);
        contractInfoEntity.setSalesmanUserName(this.salesmanUserName);
    }

    /**
     * Overload that converts an org user entity into the app view. It assigns orgUser only when
     * the entity is an OrgUser4TelEntity.
     */
    public void setOrgUser(OrgUserEntity orgUserEntity) {
        if (orgUserEntity == null) {
            return;
        }
        // For null or any other OrgUserEntity subtype, orgUser keeps its previous value rather
        // than being reset to null. Call the OrgUser4TelAppVO setter with null to clear it.
        if (orgUserEntity instanceof OrgUser4TelEntity) {
            this.orgUser = new OrgUser4TelAppVO((OrgUser4TelEntity) orgUserEntity);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserAddressId() {
        return userAddressId;
    }

    public void setUserAddressId(Long userAddressId) {
        this.userAddressId = userAddressId;
    }

    public Integer getContractState() {
        return contractState;
    }

    public void setContractState(Integer contractState) {
        this.contractState = contractState;
    }

    public Integer getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(Integer commissionRatio) {
        this.commissionRatio = commissionRatio;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSniper() {
        return sniper;
    }

    public void setSniper(String sniper) {
        this.sniper = sniper;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /**
     * Holds the amount as a decimal after the constructor's division. toEntity multiplies it by
     * 100 and rounds it, so precision beyond two decimal places does not survive conversion back
     * to an entity.
     */
    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(Double actualPayment) {
        this.actualPayment = actualPayment;
    }

    public String getSettlementMethod() {
        return settlementMethod;
    }

    public void setSettlementMethod(String settlementMethod) {
        this.settlementMethod = settlementMethod;
    }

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

    public Integer getTotalWorkTimes() {
        return totalWorkTimes;
    }

    public void setTotalWorkTimes(Integer totalWorkTimes) {
        this.totalWorkTimes = totalWorkTimes;
    }

    public Integer getFinishedTimes() {
        return finishedTimes;
    }

    public void setFinishedTimes(Integer finishedTimes) {
        this.finishedTimes = finishedTimes;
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

    public Integer getDataFromType() {
        return dataFromType;
    }

    public void setDataFromType(Integer dataFromType) {
        this.dataFromType = dataFromType;
    }

    public OrgUser4TelAppVO getOrgUser() {
        return orgUser;
    }

    /**
     * Stores the view object as given, with no conversion. Unlike the entity overload, passing
     * null here does clear orgUser.
     */
    public void setOrgUser(OrgUser4TelAppVO orgUser) {
        this.orgUser = orgUser;
    }

    public UserOrderAddressVO getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserOrderAddressVO userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible through this
     * object.
     */
    public List<ContractGoodsLink4AppVO> getGoodsLinkList() {
        return goodsLinkList;
    }

    public void setGoodsLinkList(List<ContractGoodsLink4AppVO> goodsLinkList) {
        this.goodsLinkList = goodsLinkList;
    }

    /**
     * No conversion method reads or writes this value, so it is only set when a caller sets it
     * explicitly.
     */
    public Integer getIsBookSure() {
        return isBookSure;
    }

    public void setIsBookSure(Integer isBookSure) {
        this.isBookSure = isBookSure;
    }
}
