/*
 * Carries a complaint log record between the web layer and the persistence entity. The entity
 * constructor copies seventeen fields from a KFComplaintsLogEntity, and toEntity copies the same
 * seventeen back into a new entity, so a round trip keeps those values. The two extra fields, the
 * complained-about person's name and the attached order, take no part in either copy. They are
 * filled only through their setters after the object is built.
 */
package com.obbedex.housekeeping.webapi.module.mgr.complaints.vo;

import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;

/**
 * A plain mutable holder read and written through getters and setters. Its fields split into
 * seventeen entity-backed ones and two that exist only for display.
 */
public class KFComplaintsLogVO {

    /**
     * Leaves every field null; calling toEntity on such an object yields an entity whose seventeen
     * mapped values are all null.
     */
    public KFComplaintsLogVO() {
    }

    /**
     * Copies field by field from the given entity, so a null entity throws NullPointerException at
     * the first getter call. userName and orderview stay null here.
     */
    public KFComplaintsLogVO(KFComplaintsLogEntity entity) {
        this.id = entity.getId();
        this.typeTitle = entity.getTypeTitle();
        this.reason = entity.getReason();
        this.resolveMethod = entity.getResolveMethod();
        this.nstate = entity.getNstate();
        this.customerEvaluate = entity.getCustomerEvaluate();
        this.kfUserId = entity.getKfUserId();
        this.kfUserName = entity.getKfUserName();
        this.telephone = entity.getTelephone();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.createTime = entity.getCreateTime();
        this.corpId = entity.getCorpId();
        this.userType = entity.getUserType();
        this.userId = entity.getUserId();
        this.orderId = entity.getOrderId();
        this.orderType = entity.getOrderType();
    }

    /**
     * Builds a fresh entity on each call rather than updating an existing one. A caller that
     * persists it gets only the values this object holds, including a null id if none was set.
     * userName and orderview are dropped.
     */
    public KFComplaintsLogEntity toEntity(){
        KFComplaintsLogEntity entity = new KFComplaintsLogEntity();
        entity.setId(this.id);
        entity.setTypeTitle(this.typeTitle);
        entity.setReason(this.reason);
        entity.setResolveMethod(this.resolveMethod);
        entity.setNstate(this.nstate);
        entity.setCustomerEvaluate(this.customerEvaluate);
        entity.setKfUserId(this.kfUserId);
        entity.setKfUserName(this.kfUserName);
        entity.setTelephone(this.telephone);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setCreateTime(this.createTime);
        entity.setCorpId(this.corpId);
        entity.setUserType(this.userType);
        entity.setUserId(this.userId);
        entity.setOrderId(this.orderId);
        entity.setOrderType(this.orderType);
        return entity;
    }

    /**
     * The fields from here to orderType mirror the entity one to one. A field added here must also
     * be added to both the constructor and toEntity, or its value is lost in that direction of the
     * copy.
     */
    private Long id;// 主键
    private String typeTitle;// 投诉类型
    private String reason;// 投诉原因
    private String resolveMethod;// 处理办法
    private Integer nstate;// 状态
    private Integer customerEvaluate;// 投诉单评分
    private Long kfUserId;// 客服ID
    private String kfUserName;// 客服名称
    private String telephone;// 手机号码
    private Long orgId;// 部门ID
    private Integer orgType;// 组织类型
    private Long createTime;// 创建时间
    private Long corpId;// 公司ID
    private Integer userType;// 用户类型
    private Long userId;// 用户ID
    private Long orderId;// 订单ID
    private Integer orderType;// 订单类型

    /**
     * Not part of the entity mapping; whoever builds the view must set it after conversion.
     */
    private String userName;// 被投诉人姓名
    /**
     * Order details attached for display; like userName, it is never copied into or out of the
     * entity.
     */
    private OrderInfoEntity orderview;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getResolveMethod() {
        return resolveMethod;
    }

    public void setResolveMethod(String resolveMethod) {
        this.resolveMethod = resolveMethod;
    }

    public Integer getNstate() {
        return nstate;
    }

    public void setNstate(Integer nstate) {
        this.nstate = nstate;
    }

    public Integer getCustomerEvaluate() {
        return customerEvaluate;
    }

    public void setCustomerEvaluate(Integer customerEvaluate) {
        this.customerEvaluate = customerEvaluate;
    }

    public Long getKfUserId() {
        return kfUserId;
    }

    public void setKfUserId(Long kfUserId) {
        this.kfUserId = kfUserId;
    }

    public String getKfUserName() {
        return kfUserName;
    }

    public void setKfUserName(String kfUserName) {
        this.kfUserName = kfUserName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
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

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public OrderInfoEntity getOrderview() {
        return orderview;
    }

    public void setOrderview(OrderInfoEntity orderview) {
        this.orderview = orderview;
    }
}
