package com.obbedex.housekeeping.webbase.module.finance.logic;

import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;

/**
 * 财务相关业务
 *
 */
public interface IFinanceLogic {
    /**
     * 订单审核通过
     *
     * @param order
     */
    void onOrderAudited(HouseServiceOrderEntity order);

    /**
     * 合同授信检查通过
     *
     * @param contractInfo
     */
    void onContractCreditAudit(ContractInfoEntity contractInfo);

    /**
     * 合同授信审核没有通过
     *
     * @param contractInfo
     */
    void onContractNotCreditAudit(ContractInfoEntity contractInfo);

    /**
     * 合同财务审核通过
     *
     * @param contractInfo
     */
    void onContractFinancialAudit(ContractInfoEntity contractInfo);
}
