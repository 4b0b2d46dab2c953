/*
 * Maps one row of t_order_houseworker_link, which links an order to one house worker assigned to
 * it. Each row records the worker's split of the order, whether the worker is chief, the accept,
 * start and completion times and positions, quality and financial audit states, and progress. It
 * extends OrderInfoEntity. Column mappings sit on the getters, not on the fields, so each getter's
 * annotation decides the stored column name.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_order_houseworker_link")
public class HouseWorkerOrderLinkEntity extends OrderInfoEntity {
    /**
     * orderCode and orderId both identify the linked order and are both required columns.
     */
    private String orderCode;
    private Long orderId;
    private Long corpId;
    private Long houseWorkerId;
    private String houseWorkerName;
    private String houseWorkerMobile;
    /**
     * Stored in column devided_ratio; the getter's annotation, not this field name, decides the
     * column.
     */
    private Integer dividedRatio; //所属机构占有此订单的份额按照百分比
    private Integer chief; //是否主阿姨，0，否，1，是，2：有且只有一个主阿姨，3：是主阿姨且不允许修改

    private Integer workState; //订单状态
    private Long refusedTime;
    private Long cancleTime;
    private Long acceptTime;
    /**
     * Positions are held as Long rather than as a decimal type; the same holds for the start and
     * completion positions.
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
    private Long bookTime;//单个订单的预估工作时间预估的开始工作时间，单位秒
    private Integer estimatedServiceTime;//单个订单的预估工作时间，单位分钟

    private Long auditTime;//阿姨服务质量审核的时间
    private Long auditUser;//阿姨服务质量审核的用户
    private Integer auditState;//阿姨服务质量审核的状态。0，未审核，1，成功审核，2，取消审核
    private Long financialAuditTime;//阿姨财务费用（罚款和奖励）审核时间
    private Long financialAuditUser;//阿姨财务费用（罚款和奖励）审核人
    private Integer financialAuditState;//阿姨财务费用（罚款和奖励）审核状态，0：未审核，1：成功审核，-1：不通过
    private Integer orderProgress;//订单的工作进度，取值范围：0: 未开工  1: 未接单  2: 已接单  3: 已完工

    private Long createTime;
    /**
     * Limited to 128 characters by its column.
     */
    private String desc1; //备注

    //保存具有不同阿姨接洽订单的方式。具体参考 EServiceBusinessTypeEnum
    private Integer dataFromType;

    //提现的清单id
    private Long userFetchCashId;

    private Long count;
    private Long money;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getMoney() {
        return money;
    }

    public void setMoney(Long money) {
        this.money = money;
    }

    /**
     * order_id, order_code, corp_id, houseworker_id, houseworker_name, houseworker_mobile,
     * work_state and chief are the columns declared nullable = false, so set them all before
     * saving a new link.
     */
    @Column(name = "order_id", nullable = false)
    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    /**
     * Column length 32 bounds the order code.
     */
    @Column(name="order_code",length = 32,nullable = false)
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    @Column(name="corp_id",nullable = false)
    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    @Column(name="houseworker_id",nullable = false)
    public Long getHouseWorkerId() {
        return houseWorkerId;
    }

    public void setHouseWorkerId(Long houseWorkerId) {
        this.houseWorkerId = houseWorkerId;
    }

    /**
     * Name and mobile columns are capped at 64 and 32 characters.
     */
    @Column(name="houseworker_name",length = 64,nullable = false)
    public String getHouseWorkerName() {
        return houseWorkerName;
    }

    public void setHouseWorkerName(String houseWorkerName) {
        this.houseWorkerName = houseWorkerName;
    }

    @Column(name = "houseworker_mobile",length = 32,nullable = false)
    public String getHouseWorkerMobile() {
        return houseWorkerMobile;
    }

    public void setHouseWorkerMobile(String houseWorkerMobile) {
        this.houseWorkerMobile = houseWorkerMobile;
    }

    @Column(name="work_state",nullable = false)
    public Integer getWorkState() {
        return workState;
    }

    public void setWorkState(Integer workState) {
        this.workState = workState;
    }

    /**
     * chief is required, so a link for a worker who is not chief still stores 0, following the
     * field comment's codes.
     */
    @Column(name = "chief", nullable = false)
    public Integer getChief() {
        return chief;
    }

    public void setChief(Integer chief) {
        this.chief = chief;
    }

    /**
     * The column is spelled devided_ratio; keep this string as it is, because changing it to match
     * the field name would point at a different column.
     */
    @Column(name="devided_ratio")
    public Integer getDividedRatio() {
        return dividedRatio;
    }

    public void setDividedRatio(Integer dividedRatio) {
        this.dividedRatio = dividedRatio;
    }

    /**
     * The accept, start and complete groups each store a time, lat, lng and address; only the
     * address columns have lengths, 128 for accept and 255 for start and complete.
     */
    @Column(name="accept_time")
    public Long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Long acceptTime) {
        this.acceptTime = acceptTime;
    }

    @Column(name="accept_lat")
    public Long getAcceptLat() {
        return acceptLat;
    }

    public void setAcceptLat(Long acceptLat) {
        this.acceptLat = acceptLat;
    }

    @Column(name="accept_lng")
    public Long getAcceptLng() {
        return acceptLng;
    }

    public void setAcceptLng(Long acceptLng) {
        this.acceptLng = acceptLng;
    }

    @Column(name="accept_address",length = 128)
    public String getAcceptAddress() {
        return acceptAddress;
    }

    public void setAcceptAddress(String acceptAddress) {
        this.acceptAddress = acceptAddress;
    }

    /**
     * startWorkTime maps to work_start_time and completeWorkTime to work_complete_time, so these
     * column names put work first, unlike the field names.
     */
    @Column(name="work_start_time")
    public Long getStartWorkTime() {
        return startWorkTime;
    }

    public void setStartWorkTime(Long startWorkTime) {
        this.startWorkTime = startWorkTime;
    }

    @Column(name="work_complete_time")
    public Long getCompleteWorkTime() {
        return completeWorkTime;
    }

    public void setCompleteWorkTime(Long completeWorkTime) {
        this.completeWorkTime = completeWorkTime;
    }

    @Column(name="work_start_lat")
    public Long getStartWorkLat() {
        return startWorkLat;
    }

    public void setStartWorkLat(Long startWorkLat) {
        this.startWorkLat = startWorkLat;
    }

    @Column(name="work_start_lng")
    public Long getStartWorkLng() {
        return startWorkLng;
    }

    public void setStartWorkLng(Long startWorkLng) {
        this.startWorkLng = startWorkLng;
    }

    @Column(name="work_complete_lat")
    public Long getCompleteWorkLat() {
        return completeWorkLat;
    }

    public void setCompleteWorkLat(Long completeWorkLat) {
        this.completeWorkLat = completeWorkLat;
    }

    @Column(name="work_complete_lng")
    public Long getCompleteWorkLng() {
        return completeWorkLng;
    }

    public void setCompleteWorkLng(Long completeWorkLng) {
        this.completeWorkLng = completeWorkLng;
    }

    @Column(name="work_start_address",length = 255)
    public String getStartWorkAddress() {
        return startWorkAddress;
    }

    public void setStartWorkAddress(String startWorkAddress) {
        this.startWorkAddress = startWorkAddress;
    }

    @Column(name="work_complete_address",length = 255)
    public String getCompleteWorkAddress() {
        return completeWorkAddress;
    }

    public void setCompleteWorkAddress(String completeWorkAddress) {
        this.completeWorkAddress = completeWorkAddress;
    }

    @Column(name="refused_time")
    public Long getRefusedTime() {
        return refusedTime;
    }

    public void setRefusedTime(Long refusedTime) {
        this.refusedTime = refusedTime;
    }

    /**
     * The column name cancle_time matches the field's spelling; keep both as they are.
     */
    @Column(name="cancle_time")
    public Long getCancleTime() {
        return cancleTime;
    }

    public void setCancleTime(Long cancleTime) {
        this.cancleTime = cancleTime;
    }

    /**
     * Per the field comments, bookTime is in seconds while estimatedServiceTime is in minutes.
     * Convert before combining them: for example, 90 minutes is 5400 seconds to add to bookTime.
     */
    @Column(name="book_time")
    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    @Column(name = "create_time")
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Column(name="audit_time")
    public Long getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Long auditTime) {
        this.auditTime = auditTime;
    }

    @Column(name="audit_user")
    public Long getAuditUser() {
        return auditUser;
    }

    public void setAuditUser(Long auditUser) {
        this.auditUser = auditUser;
    }

    /**
     * The two audit states use different codes for their third value: 2 means cancelled for the
     * quality audit, and -1 means rejected for the financial audit, per the field comments.
     */
    @Column(name="audit_state")
    public Integer getAuditState() {
        return auditState;
    }

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }

    /**
     * orderProgress codes 0 to 3 are held apart from workState; setting one here does not change
     * the other.
     */
    @Column(name="order_progress")
    public Integer getOrderProgress() {
        return orderProgress;
    }

    public void setOrderProgress(Integer orderProgress) {
        this.orderProgress = orderProgress;
    }

    @Column(name="estimated_service_time")
    public Integer getEstimatedServiceTime() {
        return estimatedServiceTime;
    }

    public void setEstimatedServiceTime(Integer estimatedServiceTime) {
        this.estimatedServiceTime = estimatedServiceTime;
    }

    @Column(name="financial_audit_time")
    public Long getFinancialAuditTime() {
        return financialAuditTime;
    }

    public void setFinancialAuditTime(Long financialAuditTime) {
        this.financialAuditTime = financialAuditTime;
    }

    @Column(name="financial_audit_user")
    public Long getFinancialAuditUser() {
        return financialAuditUser;
    }

    public void setFinancialAuditUser(Long financialAuditUser) {
        this.financialAuditUser = financialAuditUser;
    }

    @Column(name="financial_audit_state")
    public Integer getFinancialAuditState() {
        return financialAuditState;
    }

    public void setFinancialAuditState(Integer financialAuditState) {
        this.financialAuditState = financialAuditState;
    }

    @Column(name="desc1",length = 128)
    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * The setter stores any Integer without checking it against EServiceBusinessTypeEnum.
     */
    @Column(name="data_from_type")
    public Integer getDataFromType() {
        return dataFromType;
    }

    public void setDataFromType(Integer dataFromType) {
        this.dataFromType = dataFromType;
    }

    /**
     * No nullable constraint is declared, so the column may stay empty.
     */
    @Column(name="user_fetch_cash_id")
    public Long getUserFetchCashId() {
        return userFetchCashId;
    }

    public void setUserFetchCashId(Long userFetchCashId) {
        this.userFetchCashId = userFetchCashId;
    }
}
