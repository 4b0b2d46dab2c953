/*
 * Marks a service order and its worker dispatch links as financially audited once the order itself
 * has been audited. onOrderAudited chooses the path by whether the order carries a contract
 * number. Orders without one go to onOrderAudited4normalOrder, which requires the order's own
 * payment to be fully collected. Orders with one go to onOrderAudited4ContractOrder, which
 * requires the contract to be audit-passed and fully paid, and fills missing order amounts from
 * the contract's goods entry. Both paths write copies made by HomeKeepingUtils.cloneEntityOnlyId,
 * update each link before the order, clear the cache for every written entity, and log and swallow
 * any exception.
 */
package com.obbedex.housekeeping.webbase.module.finance.logic;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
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

/**
 * <p>Title: FinanceLogicImpl</p>
 * <p>Description: 订单财务处理逻辑 </p>
 */
public class FinanceLogicImpl implements IFinanceLogic {

    /**
     * Shared by both paths for caught exceptions and for the loose-order amount messages.
     */
    protected static final Logger logger = LoggerFactory.getLogger(FinanceLogicImpl.class);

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

    /**
     * Returns without writing anything unless the contract exists, its audit state is Pass, and
     * its actual payment is non-null and at least its payment; e.g. a contract with payment 5000
     * and actual payment 4000 stops here.
     */
    private void onOrderAudited4ContractOrder(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }

        try {
            if (StringUtils.isEmpty(order.getContractNo())) {
                return;
            }

            // The lookup uses both corp id and contract code, so a matching code under another
            // corp is not found.
            ContractInfoEntity contractInfoEntity =
                _contractInfoLogic.getContractInfoByCode(order.getCorpId(), order.getContractNo());
            if (contractInfoEntity == null) {
                return;
            }

            // 合同未审核，不自动处理
            if (contractInfoEntity.getAuditState() == null) {
                return;
            }
            // The null check above means this comparison is only reached when an audit state is
            // present.
            if (contractInfoEntity.getAuditState() != AuditStateEnum.Pass.getIndex()) {
                return;
            }

            //没有收款，不自动处理
            if (contractInfoEntity.getActualPayment() == null) {
                return;
            }
            // 有应收款未收完全，不自动处理
            if (contractInfoEntity.getPayment() > contractInfoEntity.getActualPayment()) {
                return;
            }

            // 取合同下对应的商品
            ContractGoodsLinkEntity goodsLink =
                _contractGoodsLinkLogic.getContractGoods(contractInfoEntity.getId(), order.getGoodsId(), order.getGoodsType());
            // The goods entry is matched by contract id, goods id and goods type; when it is
            // missing, the order and its links are left untouched.
            if (goodsLink == null) {
                GlobalServiceImpl.ErrorLogger.error("合同 {} 产品 {} 找不到",
                    contractInfoEntity.getCode(),
                    order.getGoodsName());
                return;
            }

            // An order amount that is null or below 1 is filled from the goods payment; e.g. order
            // payment 0 with goods payment 300 is written as 300, while an order payment of 200 is
            // not set on the copy.
            HouseServiceOrderEntity orderEntity = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
            if (order.getActualPayment() == null) {
                orderEntity.setActualPayment(goodsLink.getGoodsPayment());
            } else if (order.getActualPayment() < 1) {
                orderEntity.setActualPayment(goodsLink.getGoodsPayment());
            }
            if (order.getPayment() == null) {
                orderEntity.setPayment(goodsLink.getGoodsPayment());
            } else if (order.getPayment() < 1) {
                orderEntity.setPayment(goodsLink.getGoodsPayment());
            }
            orderEntity.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
            orderEntity.setFinancialAuditTime(System.currentTimeMillis());
            // The audit user is recorded as 0 for these automatic passes, here and on each link.
            orderEntity.setFinancialAuditUser(0L);

            // Verification is set only when the contract itself passed financial audit; otherwise
            // the copy carries audit fields but no verification fields.
            if (contractInfoEntity.getFinancialAuditState() != null &&
                contractInfoEntity.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) {
                orderEntity.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
                orderEntity.setFinancialVerificationTime(System.currentTimeMillis());
                orderEntity.setFinancialVerificationUser(0L);
            }

            // 自动处理派工单的提成审核状态
            List<HouseWorkerOrderLinkEntity> houseWorkerOrderList =
                _orderHouseWorkerLinkLogic.getLinksByOrder(order.getCorpId(), order.getCode());
            // Every dispatch link found by corp id and order code gets audit fields but no
            // verification fields. The order is written only after all links, so a failure
            // mid-loop leaves earlier links passed and the order unchanged.
            for (HouseWorkerOrderLinkEntity link : houseWorkerOrderList) {
                HouseWorkerOrderLinkEntity linkEntity = (HouseWorkerOrderLinkEntity) HomeKeepingUtils.cloneEntityOnlyId(link);
                linkEntity.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
                linkEntity.setFinancialAuditTime(System.currentTimeMillis());
                linkEntity.setFinancialAuditUser(0L);
                _orderHouseWorkerLinkLogic.update(linkEntity);
                _globalService.cleanCache(linkEntity);
            }

            _houseWorkerOrderLogic.update(orderEntity);
            _globalService.cleanCache(orderEntity);

        } catch (Exception e) {
            // Nothing is rethrown, so the caller cannot tell a skipped order from a failed one,
            // and any writes made before the failure remain.
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * 处理合同外订单（散单）的财务验收逻辑
     *
     * @param order		订单对象
     */
    public void onOrderAudited4normalOrder(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }

        try {
            // 有合同，则不进行处理
            if (StringUtils.isNotEmpty(order.getContractNo())) {
                return;
            }

            //没有收款，不自动处理
            if (order.getPayment() == null || order.getActualPayment() == null) {
                return;
            }
            // A payment below 1, such as 0, returns here, so such orders are never auto-passed.
            if (order.getPayment() < 1) {
                return;
            }

            // 有应收款未收完全，不自动处理
            if (order.getPayment() > order.getActualPayment()) {
                logger.error("散单验收逻辑处理,订单金额与实收不一致;{} - {}:{}",
                    order.getCode(),
                    order.getPayment(),
                    order.getActualPayment());
                return;
            } else {
                // Both branches log at error level; this one records the amounts of an order that
                // is about to be passed.
                logger.error("散单{} 验收逻辑处理,订单金额与实收- {}:{}",
                    order.getCode(),
                    order.getPayment(),
                    order.getActualPayment());
            }

            HouseServiceOrderEntity orderEntity = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
            orderEntity.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
            orderEntity.setFinancialAuditTime(System.currentTimeMillis());
            orderEntity.setFinancialAuditUser(0L);
            // Unlike the contract path, verification is always set here together with the audit.
            orderEntity.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
            orderEntity.setFinancialVerificationTime(System.currentTimeMillis());
            orderEntity.setFinancialVerificationUser(0L);

            // 自动处理派工单的提成审核状态
            List<HouseWorkerOrderLinkEntity> houseWorkerOrderList =
                _orderHouseWorkerLinkLogic.getLinksByOrder(order.getCorpId(), order.getCode());
            for (HouseWorkerOrderLinkEntity link : houseWorkerOrderList) {
                HouseWorkerOrderLinkEntity linkEntity = (HouseWorkerOrderLinkEntity) HomeKeepingUtils.cloneEntityOnlyId(link);
                linkEntity.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
                linkEntity.setFinancialAuditTime(System.currentTimeMillis());
                linkEntity.setFinancialAuditUser(0L);
                _orderHouseWorkerLinkLogic.update(linkEntity);
                _globalService.cleanCache(linkEntity);
            }

            _houseWorkerOrderLogic.update(orderEntity);
            _globalService.cleanCache(orderEntity);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
    /**
     * Only chooses the path; each callee repeats its own null and contract-number checks, so
     * either can also be called directly.
     */
    @Override
    public void onOrderAudited(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }

        // 无合同走散单处理，否则走合同订单处理
        if (StringUtils.isEmpty(order.getContractNo())) {
            onOrderAudited4normalOrder(order);
            return;
        }

        onOrderAudited4ContractOrder(order);
    }
}
