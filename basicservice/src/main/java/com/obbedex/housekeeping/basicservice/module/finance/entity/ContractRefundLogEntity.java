/*
 * Records one refund against a contract: its amount, the refund method, the audit decision with
 * its reason, time and user, and whether the refund was made.
 */
package com.obbedex.housekeeping.basicservice.module.finance.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

/**
 * 合同到云退款记录表
 */
public class ContractRefundLogEntity extends AutoIdEntity {

    private Long contractId;

    private Long money;

    // 退款方式 CashDes
    private String refundStyle;

    private String auditReson;

    private Long auditTime;

    private Long auditUser;

    // 0未审批 1已通过 2未通过
    private Integer auditState;

    private Integer refundUserId;

    private Long refundTime;

    // 0未退款 1已退款
    private Integer refundResult;

}
