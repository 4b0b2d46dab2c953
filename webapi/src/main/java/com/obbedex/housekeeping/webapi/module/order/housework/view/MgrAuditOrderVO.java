/*
 * Carries a manager's audit decision for one order with its payment, settlement and invoice
 * details, and copies those values onto persistence entities. update(HouseServiceOrderEntity)
 * writes the settlement method and actual payment. update(OrderFinanceInfoEntity) writes the
 * invoice flag, amount, description and company tax and bank details. toFinanceInvoiceInfo builds
 * a new invoice-info entity from the same company details. Amounts arrive in yuan as Double and
 * are stored as whole cents in a long.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceInvoiceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;

import java.util.List;

/**
 * 订单审核
 * 
 * 
 */
public class MgrAuditOrderVO {

    private String orderCode;

    private String auditReson;

    /**
     * 0==未通过；1==通过
     */
    private Integer auditState;

    private List<OrderHouseWorkerLinkVO> workerOrderList;

    /**
     * 实际支付(元)
     */
    private Double actualPayment;

    /**
     * 结算方式
     */
    private String settlementMethod;

    /**
     * Copied unchanged onto the finance entity by update; this class does not check its value.
     */
    private Integer isInvoice;

    /**
     * Amount in yuan; converted to cents when copied onto the finance entity.
     */
    private Double invoiceMoney;

    private String invoiceDesc;

    private String taxCode;

    private String corpName;

    private String address;

    private String bankName;

    private String bankAccount;

    /**
     * Does nothing for a null entity. The settlement method is always overwritten, even with null,
     * while the actual payment is written only when one was supplied.
     */
    public void update(HouseServiceOrderEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setSettlementMethod(settlementMethod);
        if (actualPayment != null) {
            // Yuan to cents with rounding: 12.345 gives 1234.5, rounded to 1235; rounding also
            // keeps 0.29, whose product is 28.999999999999996, at 29 instead of truncating to 28.
            entity.setActualPayment(Math.round(actualPayment * 100));
        }
    }

    /**
     * Does nothing for a null entity; otherwise every field below overwrites the entity's value,
     * including with null.
     */
    public void update(OrderFinanceInfoEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setIsInvoice(isInvoice);
        // A missing amount is stored as 0 cents rather than null: null becomes 0L, and 50.5
        // becomes 5050.
        entity.setInvoiceMoney(invoiceMoney != null ? Math.round(invoiceMoney * 100) : 0L);
        // The description goes through HomeKeepingUtils.trimString with a limit of 210 before it
        // is stored.
        entity.setInvoiceDesc(HomeKeepingUtils.trimString(invoiceDesc, 210));
        entity.setTaxCode(taxCode);
        entity.setCorpName(corpName);
        entity.setAddress(address);
        entity.setBankAccount(bankAccount);
        entity.setBankName(bankName);
    }

    /**
     * Returns a fresh entity with only the five company fields set; the invoice flag, amount and
     * description are not copied.
     */
    public FinanceInvoiceInfoEntity toFinanceInvoiceInfo() {
        FinanceInvoiceInfoEntity entity = new FinanceInvoiceInfoEntity();
        entity.setTaxCode(taxCode);
        entity.setCorpName(corpName);
        entity.setAddress(address);
        entity.setBankAccount(bankAccount);
        entity.setBankName(bankName);
        return entity;
    }
    
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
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

    public List<OrderHouseWorkerLinkVO> getWorkerOrderList() {
        return workerOrderList;
    }

    public void setWorkerOrderList(List<OrderHouseWorkerLinkVO> workerOrderList) {
        this.workerOrderList = workerOrderList;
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

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

}
