/*
 * Carries one audit decision for several orders at once: the order codes, a shared reason, the
 * pass or fail state and an invoice flag. Unlike MgrAuditOrderVO it holds no payment or company
 * details and has no conversion methods.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import java.util.List;

public class MgrBatchAuditOrderVO {

    /**
     * May be null or empty; nothing in this class checks it.
     */
    private List<String> orderCodeList;

    private String auditReson;

    /**
     * 0==未通过；1==通过
     */
    private Integer auditState;

    private Integer isInvoice;

    public List<String> getOrderCodeList() {
        return orderCodeList;
    }

    public void setOrderCodeList(List<String> orderCodeList) {
        this.orderCodeList = orderCodeList;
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

    public Integer getIsInvoice() {
        return isInvoice;
    }

    public void setIsInvoice(Integer isInvoice) {
        this.isInvoice = isInvoice;
    }

}
