/*
 * Automatically passes an order's financial audit and invoicing checks once its contract is fully
 * approved and fully paid, or passes invoicing once a finance-audited order's amounts match.
 * onOrderAudited checks a chain of conditions on the contract and returns silently at the first
 * one that fails. It then copies the contract's price for the order's goods into any unset payment
 * fields and stamps both states with the system user 0. Both handlers change the passed entity in
 * place and persist it only when updateDB is true.
 */
package com.obbedex.housekeeping.webapi.module.finance;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 财务接口实现
 */
public class FinanceLogicImpl implements IFinanceLogic {
    protected static final Logger logger = LoggerFactory.getLogger(FinanceLogicImpl.class);
    @Inject
    IContractInfoDBLogic _contractInfoLogic;
    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkLogic;
    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;
    @Inject
    IGlobalService _globalService;

    /**
     * Every early return leaves the order unchanged, and the contract is looked up by the order's
     * corp id and contract number.
     */
    @Override
    public void onOrderAudited(HouseServiceOrderEntity order, boolean updateDB) {
        if (order == null) {
            return;
        }
        try {
            if (StringUtils.isEmpty(order.getContractNo())) {
                return;
            }
            //获取合同信息
            ContractInfoEntity contractInfoEntity = _contractInfoLogic.getContractInfoByCode(order.getCorpId(), order.getContractNo());
            if (contractInfoEntity == null) {
                return;
            }
            // Returning on null states here keeps the unboxing comparison in the next check from
            // throwing.
            if (contractInfoEntity.getAuditState() == null || contractInfoEntity.getFinancialAuditState() == null) {
                return;
            }
            //合同必须是审核通过,才会自动财务审核
            if (!(contractInfoEntity.getAuditState() == AuditStateEnum.Pass.getIndex() && contractInfoEntity.getFinancialAuditState() == AuditStateEnum.Pass.getIndex())) {
                return;
            }
            //回款了尾款,财务才会自动审核订单
            if (contractInfoEntity.getActualPayment() == null) {
                return;
            }
            //回款金额小于合同的总金额，不会自动审核
            if (contractInfoEntity.getPayment() > contractInfoEntity.getActualPayment()) {
                return;
            }
            //合同下对应的此品牌的产品信息
            ContractGoodsLinkEntity goodsLink = _contractGoodsLinkLogic.getContractGoods(contractInfoEntity.getId(), order.getGoodsId(), order.getGoodsType());
            if (goodsLink == null) {
                GlobalServiceImpl.ErrorLogger.error("合同 {} 产品 {} 找不到", contractInfoEntity.getCode(), order.getGoodsName());
                return;
            }
            //填写实际结算金额
            if (order.getActualPayment() == null) {
                order.setActualPayment(goodsLink.getGoodsPayment());
            } else {
                // A value below 1, such as 0 or a negative, counts as unset and is replaced by the
                // goods price; 350 stays 350.
                if (order.getActualPayment() < 1) {
                    order.setActualPayment(goodsLink.getGoodsPayment());
                }
            }
            if (order.getPayment() == null) {
                order.setPayment(goodsLink.getGoodsPayment());
            } else {
                if (order.getPayment() < 1) {
                    order.setPayment(goodsLink.getGoodsPayment());
                }
            }

            //设置订单的财务审核状态
            order.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
            order.setFinancialAuditTime(System.currentTimeMillis());
            order.setFinancialAuditUser(0L);//系统的自动审核,userid为0，方便区分

            //设置开票状态
            order.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
            order.setFinancialVerificationTime(System.currentTimeMillis());
            order.setFinancialVerificationUser(0L);

            // With updateDB false the caller gets the modified entity and must save it itself.
            if (updateDB) {
                _houseWorkerOrderLogic.update(order);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public void onOrderFinanceAudited(HouseServiceOrderEntity order, boolean updateDB) {
        if (order == null) {
            return;
        }
        try {
            // Payment 500 with 500 received passes invoicing, while 500 with 480 does nothing; a
            // null amount or audit state throws here and is only logged by the catch below.
            if (order.getFinancialAuditState() == AuditStateEnum.Pass.getIndex() && order.getPayment().longValue() == order.getActualPayment().longValue()) {
                //设置开票状态
                order.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
                order.setFinancialVerificationTime(System.currentTimeMillis());
                order.setFinancialVerificationUser(0L);
                if (updateDB) {
                    _houseWorkerOrderLogic.update(order);
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
}
