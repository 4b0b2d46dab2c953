/*
 * Presents one fetch log row of a salesman. The constructor copies the entity and scales the
 * stored amount down by 100, update writes back only the audit message and audit state, and
 * copySalesman attaches the salesman's org-user view when one is given.
 */
package com.obbedex.housekeeping.webapi.module.sales.vo;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;

public class SalesmanFetchLogVO {
    //////////////////////
    //SalesmanFetchLogEntity
    //////////////////////
    private Long id;
    private Long userId;
    private Integer userType;
    private Long corpId;
    private Long fetchTime;
    /**
     * Entity amount divided by 100; null when the entity amount is null.
     */
    private Double fetchMoney;
    private String errorMsg;
    private Integer isSuccess;
    private Integer payType;
    private String auditMsg;
    private Long auditTime;
    private Long auditUser;
    private Integer auditState;
    /**
     * Filled only by copySalesman.
     */
    private OrgUserVO salesmanVo;

    public SalesmanFetchLogVO() {}

    /**
     * Copies every stored field one to one except fetchMoney, which is scaled; salesmanVo stays
     * null until copySalesman is called.
     */
    public SalesmanFetchLogVO(SalesmanFetchLogEntity entity) {
        this.id = entity.getId();
        this.fetchTime = entity.getFetchTime();
        this.isSuccess = entity.getIsSuccess();
        this.payType = entity.getPayType();
        this.errorMsg = entity.getErrorMsg();
        this.auditMsg = entity.getAuditMsg();
        this.auditTime = entity.getAuditTime();
        this.auditUser = entity.getAuditUser();
        this.auditState = entity.getAuditState();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.corpId = entity.getCorpId();
        // Unlike the commission ratio in SalesUserInfoVO, a null amount stays null here. The * 1.0
        // makes the division floating point, so a stored 1999 becomes 19.99.
        if (entity.getFetchMoney() != null) {
            this.fetchMoney = entity.getFetchMoney() * 1.0 / 100;
        }
    }

    /**
     * Only the audit message and audit state are copied back; auditTime, auditUser and every other
     * column keep the values the entity already holds. A null entity is ignored.
     */
    public void update(SalesmanFetchLogEntity entity) {
        if (entity == null) {
            return;
        }

        entity.setAuditMsg(this.auditMsg);
        entity.setAuditState(this.auditState);
    }

    /**
     * A null salesman leaves salesmanVo unchanged.
     */
    public void copySalesman(OrgUserEntity salesman) {
        if ( salesman == null ) {
            return;
        }
           this.salesmanVo = new OrgUserVO(salesman);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    public Long getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(Long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public Double getFetchMoney() {
        return fetchMoney;
    }

    public void setFetchMoney(Double fetchMoney) {
        this.fetchMoney = fetchMoney;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Integer getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Integer isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getAuditMsg() {
        return auditMsg;
    }

    public void setAuditMsg(String auditMsg) {
        this.auditMsg = auditMsg;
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

    public OrgUserVO getSalesmanVo() {
        return salesmanVo;
    }

    public void setSalesmanVo(OrgUserVO salesmanVo) {
        this.salesmanVo = salesmanVo;
    }
}
