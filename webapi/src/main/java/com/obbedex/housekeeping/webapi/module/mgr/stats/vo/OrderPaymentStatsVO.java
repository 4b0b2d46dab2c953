/*
 * Holds one row of order-payment statistics per organization (identity, booking time, payment
 * totals, order and worker counts), set and read through plain accessors with no checks.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.vo;

/**
 * Every field is boxed and unset by default, so each getter returns null until its setter runs;
 * callers summing values must handle null.
 */
public class OrderPaymentStatsVO {

    /**
     * 机构类型
     */
    private Integer orgType;

    /**
     * 机构ID
     */
    private Long orgId;

    /**
     * 机构名称
     */
    private String orgName;

    /**
     * 服务时间
     */
    private Long bookTime;

    /**
     *  订单收费
     */
    private Double payment;

    /**
     *  订单实付
     */
    private Double actualPayment;

    /**
     * 订单量
     */
    private Long orderCount;

    /**
     *  审核后实付
     */
    private Double actualPaymentByAudit;


    /**
     * 保洁员数量
     */
    private Integer houseWorkerCount;

    public Integer getOrgType() {
        return orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Returns the stored value unchanged; no unit or time-zone conversion happens here.
     */
    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    /**
     * The three payment fields are independent; none is computed from another.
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

    /**
     * Stored exactly as given, including zero.
     */
    public Long getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(Long orderCount) {
        this.orderCount = orderCount;
    }

    public Double getActualPaymentByAudit() {
        return actualPaymentByAudit;
    }

    public void setActualPaymentByAudit(Double actualPaymentByAudit) {
        this.actualPaymentByAudit = actualPaymentByAudit;
    }

    public Integer getHouseWorkerCount() {
        return houseWorkerCount;
    }

    /**
     * Passing null clears an earlier count.
     */
    public void setHouseWorkerCount(Integer houseWorkerCount) {
        this.houseWorkerCount = houseWorkerCount;
    }
}
