/*
 * Holds the audit and payment details sent for one contract, and copies the payment and invoice
 * fields onto a contract entity through update. The contract number, audit reason and audit state
 * are only stored and read here, and update does not copy them.
 */
package com.obbedex.housekeeping.webapi.module.contract.view;

import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;

public class ContractAuditInfoVO {
    //合同编号
    private String contractNo;
    //审核理由
    private String auditReson;
    //审核状态
    private Integer auditState;
    //实收金额
    private Double actualPayment;
    //结算方式
    private String settlementMethod;
    //是否开票
    private Integer isInvoice;
    //开票金额
    private Double invoiceMoney;
    //发票备注
    private String invoiceDesc;

    /**
     * Writes over the entity's payment and invoice fields in place, including with nulls or zero
     * when those fields are unset.
     */
    public void update(ContractInfoEntity entity){
        if(entity == null){
            return;
        }

        // A null amount is stored as 0. Other amounts are scaled to hundredths and rounded rather
        // than truncated. For example, 19.99 * 100 is slightly under 1999 as a double, and
        // rounding gives 1999.
        entity.setActualPayment(actualPayment != null ? Math.round(actualPayment * 100) : 0);
        entity.setSettlementMethod(settlementMethod);
        // Copied unchanged, so null stays null here, unlike the two amounts.
        entity.setIsInvoice(isInvoice);
        entity.setInvoiceMoney(invoiceMoney != null ? Math.round(invoiceMoney *100) : 0);
        // The description passes through trimString with a limit of 210.
        entity.setInvoiceDesc(HomeKeepingUtils.trimString(invoiceDesc, 210));

    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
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

    /**
     * Returns the amount as it was set, not the scaled hundredths that update writes.
     */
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
}
