/*
 * Reacts to the contract events in ContractEvent: each public method is tied to one event code
 * through @MyListener and receives a Param that carries the contract id. A handler loads the
 * contract with getContract, checks its audit or payment state, and may write a new audit state
 * through a separate entity before it calls the finance logic. Every handler returns quietly on a
 * null Param and catches any exception, logging it instead of passing it back to the code that
 * raised the event.
 */
package com.obbedex.housekeeping.webapi.module.contract.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ContractEventLogicImpl {

    protected static final Logger logger = LoggerFactory.getLogger(ContractEventLogicImpl.class);

    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    @Inject
    IFinanceLogic _finaceLogic;

    @Inject
    IFinanceIOLogDBLogic _financeIoLogLogic;

    /**
     * Reads the contract id from the Param as a Long and returns null without a database read when
     * the id is missing or below 1; otherwise it returns whatever the contract lookup gives back
     * for that id.
     */
    private ContractInfoEntity getContract(Param param) {
        Long contractId = (Long) param.get();
        if (contractId == null || contractId < 1) {
            return null;
        }

        ContractInfoEntity contractInfo = (ContractInfoEntity) _contractInfoDBLogic.get(contractId);
        return contractInfo;
    }

    /**
     * 合同完成事件
     */
    @MyListener(value = ContractEvent.finished, subStr = "")
    public void finisedEvent(Param param) {
        if (param == null) {
            return;
        }

        try {

            getContract(param);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 合同 统一审核通过事件
     */
    @MyListener(value = ContractEvent.audited, subStr = "")
    public void auditedEvent(Param param) {
        if (param == null) {
            return;
        }

        try {
            ContractInfoEntity contractInfo = getContract(param);
            // Only a contract whose credit audit state equals Pass goes on to the finance logic; a
            // null or any other state ends the handler.
            if (contractInfo.getAuditState() == null || contractInfo.getAuditState() != AuditStateEnum.Pass.getIndex()) { //必须审核通过
                return;
            }

            _finaceLogic.onContractCreditAudit(contractInfo);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 合同 财务审核通过事件
     */
    @MyListener(value = ContractEvent.financialAudited, subStr = "")
    public void financialAuditedEvent(Param param) {

        if (param == null) {
            return;
        }

        try {
            ContractInfoEntity contractInfo = getContract(param);
            if (contractInfo.getFinancialAuditState() == null || contractInfo.getFinancialAuditState() != AuditStateEnum.Pass.getIndex()) { //必须审核通过
                return;
            }

            _finaceLogic.onContractFinancialAudit(contractInfo);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * 合同 追加款项事件
     * 超过信用额度后审核通过事件
     * 实收超过合同额度后，审核通过
     */
    @MyListener(value = ContractEvent.additional, subStr = "")
    public void additionalEvent(Param param) {

        if (param == null) {
            return;
        }

        try {
            ContractInfoEntity contractInfo = getContract(param);
            if (contractInfo.getActualPayment() == null) {
                return;
            }

            // Actual payment must at least equal the contract payment: with a payment of 1000, an
            // actual payment of 1000 goes on, while 999 returns here.
            if (contractInfo.getActualPayment() < contractInfo.getPayment()) { //必须是实收超过了合同额度
                return;
            }

            FinanceIOLogEntity lastfioLog = null;
            List<FinanceIOLogEntity> iologList = _financeIoLogLogic.getContractLogList(contractInfo.getId(), 0, 0, 2);
            if (iologList != null &&  iologList.size() > 0) {
                // Only the first entry of the returned log list is used, to give the audit time,
                // user and reason.
                lastfioLog = iologList.get(0);
            }

            if (contractInfo.getAuditState() == null || contractInfo.getAuditState() != AuditStateEnum.Pass.getIndex()) { //未审核通过则置为通过

                // The audit change is written through a separate entity built from the contract,
                // so contractInfo itself is not changed and is passed unchanged to the finance
                // call below.
                ContractInfoEntity contractInfoEntity = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfo);

                contractInfoEntity.setAuditState(AuditStateEnum.Pass.getIndex());
                // The current time and user 0 are defaults; when a log entry was found, they are
                // replaced by that entry's time, user and style.
                contractInfoEntity.setAuditTime(System.currentTimeMillis());
                contractInfoEntity.setAuditUser(0L);
                if (lastfioLog != null) {
                    contractInfoEntity.setAuditTime(lastfioLog.getDoTime());
                    contractInfoEntity.setAuditUser(lastfioLog.getDoUserId());
                    contractInfoEntity.setAuditReson(lastfioLog.getIoStyle());
                }

                _contractInfoDBLogic.update(contractInfoEntity);
            }

            // The credit-audit finance hook runs whether or not the audit state was just changed,
            // as long as the payment check above passed.
            _finaceLogic.onContractCreditAudit(contractInfo);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 合同 财务退款事件
     * 退款后需要再审核
     */
    @MyListener(value = ContractEvent.refund, subStr = "")
    public void refundEvent(Param param) {

        if (param == null) {
            return;
        }

        try {
            ContractInfoEntity contractInfo = getContract(param);

            FinanceIOLogEntity lastfioLog = null;
            // Unlike the additional-payment handler, this one passes 1 as the second argument, and
            // it fetches the log before deciding whether any change is needed.
            List<FinanceIOLogEntity> iologList = _financeIoLogLogic.getContractLogList(contractInfo.getId(), 1, 0, 2);
            if (iologList != null &&  iologList.size() > 0) {
                lastfioLog = iologList.get(0);
            }

            // When the actual payment still covers the contract payment after the refund, nothing
            // changes: with a payment of 1000 and an actual payment of 1200, the handler returns
            // here.
            if (contractInfo.getActualPayment() != null && contractInfo.getActualPayment().longValue() >= contractInfo.getPayment().longValue()) {
                return;
            }

            // Only a contract that has currently passed its audit is moved to Rejected; any other
            // state skips the update but still reaches the finance call below.
            if (contractInfo.getAuditState() != null && contractInfo.getAuditState() == AuditStateEnum.Pass.getIndex()) { //必须审核通过

                ContractInfoEntity contractInfoEntity = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfo);

                contractInfoEntity.setAuditState(AuditStateEnum.Rejected.getIndex());
                contractInfoEntity.setAuditTime(System.currentTimeMillis());
                contractInfoEntity.setAuditUser(0L);

                if (lastfioLog != null) {
                    contractInfoEntity.setAuditTime(lastfioLog.getDoTime());
                    contractInfoEntity.setAuditUser(lastfioLog.getDoUserId());
                    contractInfoEntity.setAuditReson(lastfioLog.getIoStyle());
                }

                _contractInfoDBLogic.update(contractInfoEntity);
            }

            // Runs for every contract that got past the payment check, including one whose actual
            // payment is null, whether or not its audit state was changed above.
            _finaceLogic.onContractNotCreditAudit(contractInfo);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
