/*
 * Maps one worker's assignment to an order onto a row of t_order_houseworker_link. A row names the
 * order by both id and code, names the worker, and records time, position and address at accept,
 * start and completion. It also holds audit and financial-audit results and the money amounts,
 * plus a link to a withdrawal record that IOrderHouseWorkerLinkDao.resetFetchCashe can clear. The
 * mapping annotations sit on the getters, not the fields, so a column name or constraint is
 * changed on the getter.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name= "t_order_houseworker_link")
public class HouseWorkerOrderLinkEntity extends OrderInfoEntity {
    /**
     * Kept beside orderId. Both are declared not null, so a row needs the order's id and its code
     * before it is stored.
     */
    private String orderCode;
    private Long orderId;
    private Long corpId;
    private Long houseWorkerId;
    private String houseWorkerName;
    private String houseWorkerMobile;
    /**
     * Mapped to the column devided_ratio, whose spelling differs from the property name. It is
     * nullable.
     */
    private Integer dividedRatio;
    private Integer chief; //工种负责人
    /**
     * Declared not null, like chief, so it needs a value on every saved row.
     */
    private Integer workState;
    private Long refusedTime; //拒绝时间
    private Long cancleTime; //放弃接单时间
    /**
     * Accept, start-work and complete-work each have a time, a lat/lng pair and an address. All
     * are nullable, so a row can be saved before any of these stages is filled in.
     */
    private Long acceptTime;
    /**
     * Coordinates are Long, so they hold whole numbers only.
     */
    private Long acceptLat;
    private Long acceptLng;
    private String acceptAddress;
    private Long startWorkTime;
    private Long startWorkLat;
    private Long startWorkLng;
    private String startWorkAddress;
    private Long completeWorkTime;
    private Long completeWorkLat;
    private Long completeWorkLng;
    private String completeWorkAddress;
    /**
     * The DAO range queries compare book_time with strict > and <, so a value equal to either
     * bound is left out.
     */
    private Long bookTime;
    private Long auditTime;
    private Long auditUser;
    /**
     * findWorkerOrders2 matches this value exactly.
     */
    private Integer auditState;
    /**
     * Financial audit has its own time, user and state, kept apart from the plain audit fields
     * above.
     */
    private Long financialAuditTime;
    private Long financialAuditUser;
    private Integer financialAuditState;
    private Integer orderProgress; //订单进度
    private Long createTime;
    private String desc1;
    /**
     * The DAO list and count queries keep rows where this is 0 or null, so those two values are
     * treated alike there.
     */
    private Integer dataFromType;
    /**
     * Nullable and stored as Long. Its unit is not fixed by this class.
     */
    private Long serviceCustomerDistance;
    private Long commentMoney;
    private Long distanceMoney;
    private Long skillsMoney;
    private Long count;
    private Long money;
    private Long fetchMoney;
    private Integer estimatedServiceTime;
    /**
     * Points to a withdrawal record. resetFetchCashe sets it back to null on every row that shares
     * one id.
     */
    private Long userFetchCashId;

    public Long getCount() {
        return this.count;
    }
    public void setCount(Long val) {
        this.count=val;
    }

    public Long getMoney() {
        return this.money;
    }
    public void setMoney(Long val) {
        this.money=val;
    }

    public Long getFetchMoney() {
        return this.fetchMoney;
    }
    public void setFetchMoney(Long val) {
        this.fetchMoney=val;
    }

    /**
     * The getter carries the mapping. The setter below it has none.
     */
    @Column(name ="order_id" ,nullable = false)
    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    /**
     * The column is limited to 32 characters and declared not null.
     */
    @Column(name="order_code", length = 32, nullable = false)
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    @Column(name ="corp_id" ,nullable = false)
    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    @Column(name ="houseworker_id" ,nullable = false)
    public Long getHouseWorkerId() {
        return houseWorkerId;
    }

    public void setHouseWorkerId(Long houseWorkerId) {
        this.houseWorkerId = houseWorkerId;
    }

    /**
     * Limited to 64 characters and declared not null.
     */
    @Column(name="houseworker_name", length = 64, nullable = false)
    public String getHouseWorkerName() {
        return houseWorkerName;
    }

    public void setHouseWorkerName(String houseWorkerName) {
        this.houseWorkerName = houseWorkerName;
    }

    /**
     * The DAO queries find a worker's rows by this column, so a changed mobile number leaves older
     * rows under the old value.
     */
    @Column(name="houseworker_mobile", length = 32, nullable = false)
    public String getHouseWorkerMobile() {
        return houseWorkerMobile;
    }

    public void setHouseWorkerMobile(String houseWorkerMobile) {
        this.houseWorkerMobile = houseWorkerMobile;
    }

    @Column(name ="work_state" ,nullable = false)
    public Integer getWorkState() {
        return workState;
    }

    public void setWorkState(Integer workState) {
        this.workState = workState;
    }

    @Column(name ="chief" ,nullable = false)
    public Integer getChief() {
        return chief;
    }

    public void setChief(Integer chief) {
        this.chief = chief;
    }

    /**
     * The column name devided_ratio must be used as it stands in any SQL written by hand.
     */
    @Column(name ="devided_ratio" ,nullable = true)
    public Integer getDividedRatio() {
        return dividedRatio;
    }

    public void setDividedRatio(Integer dividedRatio) {
        this.dividedRatio = dividedRatio;
    }

    @Column(name ="accept_time" ,nullable = true)
    public Long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Long acceptTime) {
        this.acceptTime = acceptTime;
    }

    @Column(name ="accept_lat" ,nullable = true)
    public Long getAcceptLat() {
        return acceptLat;
    }

    public void setAcceptLat(Long acceptLat) {
        this.acceptLat = acceptLat;
    }

    @Column(name ="accept_lng" ,nullable = true)
    public Long getAcceptLng() {
        return acceptLng;
    }

    public void setAcceptLng(Long acceptLng) {
        this.acceptLng = acceptLng;
    }

    /**
     * The accept address allows 128 characters, while the start and complete addresses allow 255.
     */
    @Column(name="accept_address", length = 128)
    public String getAcceptAddress() {
        return acceptAddress;
    }

    public void setAcceptAddress(String acceptAddress) {
        this.acceptAddress = acceptAddress;
    }

    /**
     * The start and complete columns put work_ first, such as work_start_time for startWorkTime,
     * so hand-written SQL must use those names.
     */
    @Column(name ="work_start_time" ,nullable = true)
    public Long getStartWorkTime() {
        return startWorkTime;
    }

    public void setStartWorkTime(Long startWorkTime) {
        this.startWorkTime = startWorkTime;
    }

    @Column(name ="work_complete_time" ,nullable = true)
    public Long getCompleteWorkTime() {
        return completeWorkTime;
    }

    public void setCompleteWorkTime(Long completeWorkTime) {
        this.completeWorkTime = completeWorkTime;
    }

    @Column(name ="work_start_lat" ,nullable = true)
    public Long getStartWorkLat() {
        return startWorkLat;
    }

    public void setStartWorkLat(Long startWorkLat) {
        this.startWorkLat = startWorkLat;
    }

    @Column(name ="work_start_lng" ,nullable = true)
    public Long getStartWorkLng() {
        return startWorkLng;
    }

    public void setStartWorkLng(Long startWorkLng) {
        this.startWorkLng = startWorkLng;
    }

    @Column(name ="work_complete_lat" ,nullable = true)
    public Long getCompleteWorkLat() {
        return completeWorkLat;
    }

    public void setCompleteWorkLat(Long completeWorkLat) {
        this.completeWorkLat = completeWorkLat;
    }

    @Column(name ="work_complete_lng" ,nullable = true)
    public Long getCompleteWorkLng() {
        return completeWorkLng;
    }

    public void setCompleteWorkLng(Long completeWorkLng) {
        this.completeWorkLng = completeWorkLng;
    }

    @Column(name="work_start_address", length = 255)
    public String getStartWorkAddress() {
        return startWorkAddress;
    }

    public void setStartWorkAddress(String startWorkAddress) {
        this.startWorkAddress = startWorkAddress;
    }

    @Column(name="work_complete_address", length = 255)
    public String getCompleteWorkAddress() {
        return completeWorkAddress;
    }

    public void setCompleteWorkAddress(String completeWorkAddress) {
        this.completeWorkAddress = completeWorkAddress;
    }

    @Column(name ="refused_time" ,nullable = true)
    public Long getRefusedTime() {
        return refusedTime;
    }

    public void setRefusedTime(Long refusedTime) {
        this.refusedTime = refusedTime;
    }

    /**
     * The column is cancle_time, matching the field name.
     */
    @Column(name ="cancle_time" ,nullable = true)
    public Long getCancleTime() {
        return cancleTime;
    }

    public void setCancleTime(Long cancleTime) {
        this.cancleTime = cancleTime;
    }

    /**
     * Nullable. In SQL a null book_time makes both > and < unknown, so such rows never match the
     * DAO time windows.
     */
    @Column(name ="book_time" ,nullable = true)
    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    @Column(name ="create_time" ,nullable = true)
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Column(name ="audit_time" ,nullable = true)
    public Long getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Long auditTime) {
        this.auditTime = auditTime;
    }

    @Column(name ="audit_user" ,nullable = true)
    public Long getAuditUser() {
        return auditUser;
    }

    public void setAuditUser(Long auditUser) {
        this.auditUser = auditUser;
    }

    /**
     * Nullable. A null audit_state never equals :auditState, so findWorkerOrders2 skips unaudited
     * null rows.
     */
    @Column(name ="audit_state" ,nullable = true)
    public Integer getAuditState() {
        return auditState;
    }

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }

    /**
     * Nullable. The DAO queries test it with =, so rows with a null progress are never returned by
     * them.
     */
    @Column(name ="order_progress" ,nullable = true)
    public Integer getOrderProgress() {
        return orderProgress;
    }

    public void setOrderProgress(Integer orderProgress) {
        this.orderProgress = orderProgress;
    }

    @Column(name ="financial_audit_time" ,nullable = true)
    public Long getFinancialAuditTime() {
        return financialAuditTime;
    }

    public void setFinancialAuditTime(Long financialAuditTime) {
        this.financialAuditTime = financialAuditTime;
    }

    @Column(name ="financial_audit_user" ,nullable = true)
    public Long getFinancialAuditUser() {
        return financialAuditUser;
    }

    public void setFinancialAuditUser(Long financialAuditUser) {
        this.financialAuditUser = financialAuditUser;
    }

    /**
     * Separate from audit_state. No shown query filters on it.
     */
    @Column(name ="financial_audit_state" ,nullable = true)
    public Integer getFinancialAuditState() {
        return financialAuditState;
    }

    public void setFinancialAuditState(Integer financialAuditState) {
        this.financialAuditState = financialAuditState;
    }
    /**
     * Free-text column of up to 128 characters, with no not-null rule.
     */
    @Column(name="desc1", length = 128)
    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * Nullable, and the DAO's is null branch counts a null here the same as 0.
     */
    @Column(name ="data_from_type" ,nullable = true)
    public Integer getDataFromType() {
        return dataFromType;
    }

    public void setDataFromType(Integer dataFromType) {
        this.dataFromType = dataFromType;
    }

    /**
     * Declared nullable. Nothing in this class computes it; it is only stored.
     */
    @Column(name ="service_customer_distance" ,nullable = true)
    public Long getServiceCustomerDistance() {
        return serviceCustomerDistance;
    }

    public void setServiceCustomerDistance(Long serviceCustomerDistance) {
        this.serviceCustomerDistance = serviceCustomerDistance;
    }

    /**
     * The money columns are nullable Longs, so whole units only, and any of them may be null when
     * read.
     */
    @Column(name ="comment_money" ,nullable = true)
    public Long getCommentMoney() {
        return commentMoney;
    }

    public void setCommentMoney(Long commentMoney) {
        this.commentMoney = commentMoney;
    }

    @Column(name ="distance_money" ,nullable = true)
    public Long getDistanceMoney() {
        return distanceMoney;
    }

    public void setDistanceMoney(Long distanceMoney) {
        this.distanceMoney = distanceMoney;
    }

    @Column(name ="skills_money" ,nullable = true)
    public Long getSkillsMoney() {
        return skillsMoney;
    }

    public void setSkillsMoney(Long skillsMoney) {
        this.skillsMoney = skillsMoney;
    }

    /**
     * No nullable attribute is given, so the JPA default of nullable applies.
     */
    @Column(name = "estimated_service_time")
    public Integer getEstimatedServiceTime() {
        return estimatedServiceTime;
    }

    public void setEstimatedServiceTime(Integer estimatedServiceTime) {
        this.estimatedServiceTime = estimatedServiceTime;
    }

    /**
     * Nullable, which lets resetFetchCashe write null into it.
     */
    @Column(name = "user_fetch_cash_id")
    public Long getUserFetchCashId() {
        return userFetchCashId;
    }

    public void setUserFetchCashId(Long userFetchCashId) {
        this.userFetchCashId = userFetchCashId;
    }
}
