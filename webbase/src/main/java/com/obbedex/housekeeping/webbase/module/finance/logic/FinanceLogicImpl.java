/*
 * Propagates payment and audit results onto house-service orders. onOrderAudited sends an order
 * without a contract number to the loose-order path and an order with one to the contract path.
 * The contract-level hooks react to a passed credit audit, a rejected credit audit and a passed
 * financial audit by updating every order of the contract. Each path reloads the entity by id,
 * checks states and amounts, and writes a cloneEntityOnlyId copy holding the changed fields. It
 * then clears that order's cache and refreshes its house-worker link info. Exceptions inside these
 * paths are logged rather than thrown.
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
    final protected static Logger logger = LoggerFactory.getLogger(FinanceLogicImpl.class);

    /**
     * Injected collaborators cover contracts, per-contract goods prices, orders, order-worker
     * links, the cache service and the contract's finance log.
     */
    @Inject
    IContractInfoDBLogic _contractInfoLogic;
    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkLogic;
    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;
    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
    @Inject
    IGlobalService _globalService;
    @Inject
    IFinanceIOLogDBLogic _financeIoLogLogic;

    /**
     * Handles an audited order that belongs to a contract. It proceeds only when the contract
     * exists, its audit state is Pass and its actual payment is at least its payment; for example,
     * payment 1000 with 800 received stops here, while 1000 with 1000 continues.
     */
    private void onOrderAudited4ContractOrder(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }

        try {
            // Works only from the stored order read by id, and re-checks the contract number on
            // that copy.
            HouseServiceOrderEntity orderEntity = _houseWorkerOrderLogic.get(order.getId());
            if (StringUtils.isEmpty(orderEntity.getContractNo())) {
                return; //流水订单
            }

            ContractInfoEntity contractInfoEntity = _contractInfoLogic.getContractInfoByCode(orderEntity.getCorpId(), orderEntity.getContractNo());
            if (contractInfoEntity == null) {
                logger.error("订单{}找不到合同{}", orderEntity.getCode(), orderEntity.getContractNo());
                return;
            }

            if (contractInfoEntity.getAuditState() == null) {
                logger.info("订单验单事件;订单{} 所属合同{}未收款", orderEntity.getCode(), orderEntity.getContractNo());
                return;
            }

            //合同没有通过审核
            if (contractInfoEntity.getAuditState() != AuditStateEnum.Pass.getIndex()) {
                logger.info("订单验单事件2;订单{} 所属合同{}未收款", orderEntity.getCode(), orderEntity.getContractNo());
                return;
            }

            if (contractInfoEntity.getActualPayment() == null) {
                return;
            }
            if (contractInfoEntity.getPayment() > contractInfoEntity.getActualPayment()) {
                return;
            }
            // The price for this order comes from the contract's goods link, keyed by contract id,
            // goods id and goods type; without a link the order is left untouched.
            ContractGoodsLinkEntity goodsLink = _contractGoodsLinkLogic.getContractGoods(contractInfoEntity.getId(), orderEntity.getGoodsId(), orderEntity.getGoodsType());
            if (goodsLink == null) {
                GlobalServiceImpl.ErrorLogger.error("合同 {} 产品 {} 找不到", contractInfoEntity.getCode(), orderEntity.getGoodsName());
                return;
            }

            // The update starts from cloneEntityOnlyId's copy and receives only the fields set
            // below; orderEntity is read but never saved.
            HouseServiceOrderEntity orderEntity2 = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
            // Payment and actual payment are each filled from the goods price only when null or
            // below 1; for example, actual 0 and payment 300 with goods price 250 set actual to
            // 250 and leave payment as stored.
            if (orderEntity.getActualPayment() == null) {
                orderEntity2.setActualPayment(goodsLink.getGoodsPayment());
            } else if (orderEntity.getActualPayment() < 1) {
                orderEntity2.setActualPayment(goodsLink.getGoodsPayment());
            }
            if (orderEntity.getPayment() == null) {
                orderEntity2.setPayment(goodsLink.getGoodsPayment());
            } else if (orderEntity.getPayment() < 1) {
                orderEntity2.setPayment(goodsLink.getGoodsPayment());
            }
            // Financial audit is marked passed at the current time with user id 0.
            orderEntity2.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
            orderEntity2.setFinancialAuditTime(System.currentTimeMillis());
            orderEntity2.setFinancialAuditUser(0l);
            // Verification is passed here too only when the contract's own financial audit has
            // passed; otherwise the verification fields are not set.
            if (contractInfoEntity.getFinancialAuditState() != null) {
                if (contractInfoEntity.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) {
                    orderEntity2.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
                    orderEntity2.setFinancialVerificationTime(System.currentTimeMillis());
                    orderEntity2.setFinancialVerificationUser(0l);
                }
            }
            // The row is written before the cache is cleared and before the worker link info is
            // refreshed from it.
            _houseWorkerOrderLogic.update(orderEntity2);

            _globalService.cleanCache(orderEntity2);

            _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(orderEntity.getCorpId(), orderEntity.getCode());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Handles an audited order without a contract. Payment and actual payment must both be
     * present, payment must be at least 1 and actual must be at least payment. For example,
     * payment 200 with 150 received logs an error and stops, while 200 with 200 passes the
     * financial audit. Unlike the contract path, verification is never set here.
     */
    public void onOrderAudited4normalOrder(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }

        try {
            HouseServiceOrderEntity orderEntity = _houseWorkerOrderLogic.get(order.getId());
            // The stored copy decides: if it carries a contract number, the order is left to the
            // contract path.
            if (StringUtils.isNotEmpty(orderEntity.getContractNo())) {
                return; //合同订单
            }

            if (orderEntity.getPayment() == null || orderEntity.getActualPayment() == null) {
                return;
            }

            if (orderEntity.getPayment() < 1) {
                return;
            }

            if (orderEntity.getPayment() > orderEntity.getActualPayment()) {
                logger.error("散单验收逻辑处理,订单金额与实收不一致;{} - {}:{}", orderEntity.getCode(), orderEntity.getPayment(), orderEntity.getActualPayment());
                return;
            }

            logger.info("散单{} 验收逻辑处理,订单金额与实收- {}:{}", orderEntity.getCode(), orderEntity.getPayment(), orderEntity.getActualPayment());

            HouseServiceOrderEntity orderEntity2 = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
            orderEntity2.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
            orderEntity2.setFinancialAuditTime(System.currentTimeMillis());
            orderEntity2.setFinancialAuditUser(0l);

            _houseWorkerOrderLogic.update(orderEntity2);
            _globalService.cleanCache(orderEntity2);
            _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(orderEntity.getCorpId(), orderEntity.getCode());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

    }

    @Override
    public void onOrderAudited(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }
        // Routing uses the contract number on the passed entity; each branch reloads the order and
        // returns if the stored number disagrees.
        if (StringUtils.isEmpty(order.getContractNo())) {
            onOrderAudited4normalOrder(order);
        } else {
            onOrderAudited4ContractOrder(order);
        }
    }

    /**
     * Runs when a contract's credit audit state is Pass and it is fully paid, meaning actual
     * payment is not below payment.
     */
    @Override
    public void onContractCreditAudit(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }

        try {

            ContractInfoEntity contractInfo2 = _contractInfoLogic.get(contractInfo.getId());

            if (contractInfo2.getAuditState() == null) {
                return;
            }

            if (contractInfo2.getAuditState() != AuditStateEnum.Pass.getIndex()) {
                return;
            }

            if (contractInfo2.getActualPayment() == null) {
                return;
            }

            if (contractInfo2.getActualPayment() < contractInfo2.getPayment()) {
                return;
            }

            FinanceIOLogEntity lastfioLog = null;
            // The first entry of the contract's finance log list, if any, supplies the auditing
            // user and reason for every order below.
            List<FinanceIOLogEntity> iologList = _financeIoLogLogic.getContractLogList(contractInfo2.getId(), 0, 0, 2);
            if (iologList != null && iologList.size() > 0) {
                lastfioLog = iologList.get(0);
            }

            //处理订单
            List<HouseServiceOrderEntity> finishedOrderList = _houseWorkerOrderLogic.getOrderByContract(contractInfo2.getCorpId(), contractInfo2.getCode());
            if (finishedOrderList == null || finishedOrderList.isEmpty()) {
                return;
            }

            // Unlike the per-order path, both payment fields are overwritten with the goods price.
            // A missing goods link skips only that order, but an exception ends the whole loop,
            // leaving earlier orders updated and later ones not.
            for (HouseServiceOrderEntity orderEntity : finishedOrderList) {
                ContractGoodsLinkEntity goodsLink = _contractGoodsLinkLogic.getContractGoods(contractInfo2.getId(), orderEntity.getGoodsId(), orderEntity.getGoodsType());
                if (goodsLink == null) {
                    GlobalServiceImpl.ErrorLogger.error("onContractCreditAudit 合同 {} 产品 {} 找不到", contractInfo2.getCode(), orderEntity.getGoodsName());
                    continue;
                }

                HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
                updateOrder.setActualPayment(goodsLink.getGoodsPayment());
                updateOrder.setPayment(goodsLink.getGoodsPayment());
                updateOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
                updateOrder.setFinancialAuditTime(System.currentTimeMillis());
                // User id 0 is the default and is replaced by the log entry's user when one was
                // found; the reason is the log's ioStyle cut to 250 characters.
                updateOrder.setFinancialAuditUser(0l);

                if (lastfioLog != null) {
                    updateOrder.setFinancialAuditUser(lastfioLog.getDoUserId());
                    updateOrder.setFinancialAuditReson(HomeKeepingUtils.trimString(lastfioLog.getIoStyle(), 250));
                }

                _houseWorkerOrderLogic.update(updateOrder);

                _globalService.cleanCache(updateOrder);
                _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(orderEntity.getCorpId(), orderEntity.getCode());
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Runs when a contract's audit state is Rejected. Every order of the contract gets rejected
     * financial audit and verification, stamped with the contract's audit time and user; only the
     * audit fields also carry the contract's reason.
     */
    @Override
    public void onContractNotCreditAudit(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }

        try {

            ContractInfoEntity contractInfo2 = _contractInfoLogic.get(contractInfo.getId());

            if (contractInfo2.getAuditState() == null) {
                return;
            }

            if (contractInfo2.getAuditState() != AuditStateEnum.Rejected.getIndex()) {
                return;
            }

            //处理订单
            List<HouseServiceOrderEntity> finishedOrderList = _houseWorkerOrderLogic.getOrderByContract(contractInfo2.getCorpId(), contractInfo2.getCode());
            if (finishedOrderList == null || finishedOrderList.isEmpty()) {
                return;
            }

            for (HouseServiceOrderEntity orderEntity : finishedOrderList) {

                HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
                updateOrder.setFinancialAuditState(AuditStateEnum.Rejected.getIndex());
                updateOrder.setFinancialAuditTime(contractInfo2.getAuditTime());
                updateOrder.setFinancialAuditUser(contractInfo2.getAuditUser());
                updateOrder.setFinancialAuditReson(contractInfo2.getAuditReson());

                updateOrder.setFinancialVerificationState(AuditStateEnum.Rejected.getIndex());
                updateOrder.setFinancialVerificationTime(contractInfo2.getAuditTime());
                updateOrder.setFinancialVerificationUser(contractInfo2.getAuditUser());

                _houseWorkerOrderLogic.update(updateOrder);

                _globalService.cleanCache(updateOrder);
                _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(orderEntity.getCorpId(), orderEntity.getCode());
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

    }

    /**
     * Runs when a contract's financial audit passes. It first calls onContractCreditAudit, which
     * re-checks the audit state and payment and may change nothing, then marks verification passed
     * on every order of the contract in any case. For example, a contract with financial audit
     * Pass but audit state Rejected still gets verification Pass on its orders.
     */
    @Override
    public void onContractFinancialAudit(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }

        try {
            ContractInfoEntity contractInfo2 = _contractInfoLogic.get(contractInfo.getId());

            if (contractInfo2.getFinancialAuditState() == null) {
                return;
            }

            if (contractInfo2.getFinancialAuditState() != AuditStateEnum.Pass.getIndex()) {
                return;
            }

            // onContractCreditAudit catches its own exceptions, so the verification loop below
            // still runs if that step fails.
            onContractCreditAudit(contractInfo2);

            List<HouseServiceOrderEntity> finishedOrderList = _houseWorkerOrderLogic.getOrderByContract(contractInfo2.getCorpId(), contractInfo2.getCode());
            if (finishedOrderList == null || finishedOrderList.isEmpty()) {
                return;
            }

            for (HouseServiceOrderEntity orderEntity : finishedOrderList) {
                HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
                updateOrder.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
                // Verification time and user are copied from the contract's financial audit rather
                // than taken from the clock.
                updateOrder.setFinancialVerificationTime(contractInfo2.getFinancialAuditTime());
                updateOrder.setFinancialVerificationUser(contractInfo2.getFinancialAuditUser());

                _houseWorkerOrderLogic.update(updateOrder);

                _globalService.cleanCache(updateOrder);
                _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(orderEntity.getCorpId(), orderEntity.getCode());
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
}
