/*
 * Reacts to audit outcomes on service orders and contracts by rewriting the financial audit and
 * verification fields of the orders involved. Each handler reloads the current order or contract
 * by id, checks its stored state, and only then acts. The contract handlers list the contract's
 * orders by corp and contract code, update each order, clear its cache, and then ask the
 * worker-order link logic to refresh that order's linked records. Exceptions inside the handler
 * bodies are logged rather than rethrown, so a failed step only stops that handler.
 */
package com.obbedex.housekeeping.webbase.module.finance.logic;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinanceLogicImpl implements IFinanceLogic {
    protected static final Logger logger = LoggerFactory.getLogger(FinanceLogicImpl.class);

    @Inject
    IContractInfoDBLogic _contractInfoLogic;

    /**
     * Gives the contract's price for each goods, which replaces the order's payment when the
     * credit audit passes.
     */
    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkLogic;

    /**
     * Reloads orders by id, lists a contract's orders by corp and contract code, and writes order
     * updates.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    /**
     * Called after every order change in this class to refresh the order's linked records, keyed
     * by corp id and order code.
     */
    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

    @Inject
    IGlobalService _globalService;

    /**
     * Read only by onContractCreditAudit, to take the audit user and reason for the orders from
     * the contract's finance log.
     */
    @Inject
    IFinanceIOLogDBLogic _financeIoLogLogic;

    /**
     * 合同订单审核通过
     *
     * @param order
     */
    private void onOrderAudited4ContractOrder(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }
        try {
            // Reloads by id so the contract number checked below is the stored one, not the
            // caller's copy.
            HouseServiceOrderEntity latestOrder = _houseServiceOrderLogic.get(order.getId());
            //如果订单没有合同编号，就不用看了
            if (StringUtils.isEmpty(latestOrder.getContractNo())) {
                return;
            }

            //查找合同
            ContractInfoEntity contractInfoEntity = _contractInfoLogic.getContractInfoByCode(latestOrder.getCorpId(), latestOrder.getContractNo());

            // A contract number with no matching contract in the order's corp is logged as an
            // error, and the order's links are not refreshed.
            if (contractInfoEntity == null) {
                logger.error("订单{}找不到合同{}", latestOrder.getCode(), latestOrder.getContractNo());
                return;
            }

            // Reached only when the contract exists; the contract itself is not otherwise used
            // here.
            _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(latestOrder.getCorpId(), latestOrder.getCode());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 订单审核通过
     *
     * @param order
     */
    public void onOrderAudited4normalOrder(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }
        try {
            HouseServiceOrderEntity latestOrder = _houseServiceOrderLogic.get(order.getId());
            // Unlike the contract path, there is no contract number or contract lookup check; the
            // link refresh runs for any reloaded order.
            _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(latestOrder.getCorpId(), latestOrder.getCode());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 订单审核通过
     *
     * @param order
     */
    @Override
    public void onOrderAudited(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }

        //如果订单没有合同编号
        if (StringUtils.isEmpty(order.getContractNo())) {
            this.onOrderAudited4normalOrder(order);
        } else {
            this.onOrderAudited4ContractOrder(order);
        }
    }

    /**
     * 合同授信检查通过
     *
     * @param contractInfo
     */
    @Override
    public void onContractCreditAudit(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }

        try {
            // Reloads the contract so the state checks use stored values; onContractFinancialAudit
            // passes an already reloaded contract, so on that path it is read twice.
            ContractInfoEntity latestContractInfo = _contractInfoLogic.get(contractInfo.getId());

            //如果合同的授信审核没有通过，就不用看了
            if (latestContractInfo.getAuditState() == null) {
                return;
            }
            // Goes on only when the credit audit state equals the Pass index; a null state has
            // already returned above.
            if (latestContractInfo.getAuditState() != AuditStateEnum.Pass.getIndex()) {
                return;
            }
            //付款金额等于合同金额才行
            if (latestContractInfo.getActualPayment() == null) {
                return;
            }

            // The contract must be fully paid: for example, actualPayment 1000 against payment
            // 1200 returns here, while 1200 or more goes on.
            if (latestContractInfo.getActualPayment() < latestContractInfo.getPayment()) {
                return;
            }


            FinanceIOLogEntity lastfioLog = null;
            // Asks for at most two finance logs of ioStyle 0 for this contract from offset 0 and
            // keeps the first; with no log, the orders get audit user 0 and no reason.
            List<FinanceIOLogEntity> iologList = _financeIoLogLogic.getContractLogList(latestContractInfo.getId(), 0, 0, 2);
            if (iologList != null && iologList.size() > 0) {
                lastfioLog = iologList.get(0);
            }

            //查询合同下的订单
            List<HouseServiceOrderEntity> finishedOrderList = _houseServiceOrderLogic.getOrderByContract(latestContractInfo.getCorpId(), latestContractInfo.getCode());

            // A contract with no orders leaves nothing to update.
            if (finishedOrderList == null || finishedOrderList.isEmpty()) {
                return;
            }

            for (HouseServiceOrderEntity orderEntity : finishedOrderList) {
                ContractGoodsLinkEntity goodsLink = _contractGoodsLinkLogic.getContractGoods(latestContractInfo.getId(), orderEntity.getGoodsId(), orderEntity.getGoodsType());
                // An order whose goods are not linked to the contract is logged and skipped, so
                // the other orders are still updated.
                if (goodsLink == null) {
                    GlobalServiceImpl.ErrorLogger.error("onContractCreditAudit 合同 {} 产品 {} 找不到", latestContractInfo.getCode(), orderEntity.getGoodsName());
                    continue;
                }
                //支付金额用合同商品的金额
                //修改订单财务审核状态
                HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
                // Both payment fields take the contract's price for this goods, replacing the
                // values the order held.
                updateOrder.setActualPayment(goodsLink.getGoodsPayment());
                updateOrder.setPayment(goodsLink.getGoodsPayment());
                updateOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
                updateOrder.setFinancialAuditTime(System.currentTimeMillis());
                // The audit user defaults to 0 and is replaced by the log's user when a log was
                // found; the log's ioStyle becomes the reason, cut to 250 characters.
                updateOrder.setFinancialAuditUser(0L);
                if (lastfioLog != null) {
                    updateOrder.setFinancialAuditUser(lastfioLog.getDoUserId());
                    updateOrder.setFinancialAuditReson(HomeKeepingUtils.trimString(lastfioLog.getIoStyle(), 250));
                }
                // The update is written first, then the cache is cleared, then the links are
                // refreshed; the refresh uses the corp and code of the listed order, not of the
                // copy.
                _houseServiceOrderLogic.update(updateOrder);
                _globalService.cleanCache(updateOrder);
                //更新订单关联信息
                _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(orderEntity.getCorpId(), orderEntity.getCode());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 合同授信审核没有通过
     *
     * @param contractInfo
     */
    @Override
    public void onContractNotCreditAudit(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }

        try {
            ContractInfoEntity latestContractInfo = _contractInfoLogic.get(contractInfo.getId());

            //如果合同的授信审核不是拒绝状态，就不用看了
            if (latestContractInfo.getAuditState() == null) {
                return;
            }
            // Goes on only when the credit audit was rejected; any other state, including Pass,
            // leaves the orders alone.
            if (latestContractInfo.getAuditState() != AuditStateEnum.Rejected.getIndex()) {
                return;
            }

            //查询合同下的订单
            List<HouseServiceOrderEntity> finishedOrderList = _houseServiceOrderLogic.getOrderByContract(latestContractInfo.getCorpId(), latestContractInfo.getCode());

            if (finishedOrderList == null || finishedOrderList.isEmpty()) {
                return;
            }

            //授信审核没有通过的立刻把订单状态设置未不通过
            for (HouseServiceOrderEntity orderEntity : finishedOrderList) {
                //修改订单财务审核状态
                HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
                // Both the financial audit and the financial verification are rejected at once,
                // stamped with the contract's own audit time, user and reason, with no payment or
                // finance-log check.
                updateOrder.setFinancialAuditState(AuditStateEnum.Rejected.getIndex());
                updateOrder.setFinancialAuditTime(latestContractInfo.getAuditTime());
                updateOrder.setFinancialAuditUser(latestContractInfo.getAuditUser());
                updateOrder.setFinancialAuditReson(latestContractInfo.getAuditReson());

                updateOrder.setFinancialVerificationState(AuditStateEnum.Rejected.getIndex());
                updateOrder.setFinancialVerificationTime(latestContractInfo.getAuditTime());
                updateOrder.setFinancialVerificationUser(latestContractInfo.getAuditUser());
                _houseServiceOrderLogic.update(updateOrder);
                _globalService.cleanCache(updateOrder);
                //更新订单关联信息
                _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(orderEntity.getCorpId(), orderEntity.getCode());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 合同财务审核通过
     *
     * @param contractInfo
     */
    @Override
    public void onContractFinancialAudit(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }

        try {
            ContractInfoEntity latestContractInfo = _contractInfoLogic.get(contractInfo.getId());

            //如果合同的财务审核没有通过，就不用看了
            if (latestContractInfo.getFinancialAuditState() == null) {
                return;
            }
            // Goes on only when the financial audit state equals the Pass index. The credit step
            // that follows reads the contract again and applies its own credit and payment checks.
            // Because it catches its own exceptions, the verification loop below runs even if that
            // step changed nothing.
            if (latestContractInfo.getFinancialAuditState() != AuditStateEnum.Pass.getIndex()) {
                return;
            }

            //授信审核通过，就完成了订单的授信审核
            this.onContractCreditAudit(latestContractInfo);

            //查询合同下的订单
            List<HouseServiceOrderEntity> finishedOrderList = _houseServiceOrderLogic.getOrderByContract(latestContractInfo.getCorpId(), latestContractInfo.getCode());

            if (finishedOrderList == null || finishedOrderList.isEmpty()) {
                return;
            }

            for (HouseServiceOrderEntity orderEntity : finishedOrderList) {
                //修改订单财务审核状态
                HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
                // Verification passes on every listed order, whether or not the credit step
                // approved it, using the contract's financial audit time and user.
                updateOrder.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
                updateOrder.setFinancialVerificationTime(latestContractInfo.getFinancialAuditTime());
                updateOrder.setFinancialVerificationUser(latestContractInfo.getFinancialAuditUser());
                _houseServiceOrderLogic.update(updateOrder);
                _globalService.cleanCache(updateOrder);
                //更新订单关联信息
                _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(orderEntity.getCorpId(), orderEntity.getCode());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
