/*
 * Contract logic for a corp, built on three injected services. createContract fills in defaults,
 * then either rejects a caller-supplied code that already exists or builds one through
 * genContractCode2, which calls getContractCount. orderProgressChanged runs after an order
 * changes. It recounts finished orders on the order's contract and writes the totals to the
 * contract and to its goods link, marking the contract finished when the count reaches the total.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractAppLogicImpl implements IContractAppLogic {
    private static final Logger logger = LoggerFactory.getLogger(ContractAppLogicImpl.class);

    @Inject
     IContractInfoService _contractInfoService;

    @Inject
     IContractGoodsLinkService _contractGoodsLinkService;

    @Inject
     IHouseServiceOrderService _houseServiceOrderService ;

    /**
     * Returns 0 for a null corp, and 1 when no contract is found or the query throws. Otherwise it
     * returns the id of the first contract that findContract lists for the corp, not a list size.
     */
    private long getContractCount(CorpInfoEntity corpInfo) {
        if (corpInfo == null) {
            return 0;
        }
        try {
            ContractInfoEntity param = new ContractInfoEntity();
            param.setCorpId(corpInfo.getId());
            List<ContractInfoEntity> lists = _contractInfoService.findContract(param, 0, 4);
            if (lists == null || lists.size() < 1) {
                return 1;
            }
            ContractInfoEntity info = lists.get(0);
            return info.getId();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return 1;
    }

    /**
     * Returns a random uuid for a null corp or when formatting fails. Otherwise the code is the
     * corp code (or a fixed default prefix), then the eight-digit day, then "0" and the count. For
     * example, corp code "ab" with getContractCount returning 41 gives "ab" + day + "042".
     */
    public String genContractCode2(CorpInfoEntity orgInfo) {
        if (orgInfo == null) {
            return IdGen.uuid();
        }
        String corpCode = "lyjz";
        if (StringUtils.isNotEmpty(orgInfo.getCode())) {
            corpCode = orgInfo.getCode();
        }
        // DateFormat.format accepts a Number as epoch milliseconds, so the boxed Long can be
        // passed straight in.
        Long timeNow = System.currentTimeMillis();
        long count = this.getContractCount(orgInfo) + 1;
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
            String day = ymdFormat.format(timeNow);
            String codeFormat = corpCode + day + "0%d";
            return String.format(codeFormat, count);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return IdGen.uuid();
    }

    @Override
    public void orderProgressChanged(HouseServiceOrderEntity order) {
        //订单完成，要修改：合同：已完成次数，并且调整合同完成状态
        if (order == null) {
            return;
        }
        if (StringUtils.isEmpty(order.getContractNo())) {
            return;
        }
        try {
            // If no contract matches the code, getId throws, and the catch below logs it and skips
            // every update.
            ContractInfoEntity contractInfoEntity = _contractInfoService.getByCode(order.getCorpId(), order.getContractNo());
            ContractGoodsLinkEntity goodsLink = _contractGoodsLinkService.getContractGoods(
                    contractInfoEntity.getId(),
                    order.getGoodsId(), order.getGoodsType());
            // The same parameter object is reused. This first count covers every finished order on
            // the contract, and the second count narrows it to this order's goods.
            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setCorpId(order.getCorpId());
            param.setContractNo(order.getContractNo());
            param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
            Long contractFinish = _houseServiceOrderService.count(param);
            contractInfoEntity.setFinishedTimes(contractFinish.intValue());
            // The state changes only on exact equality and is never reverted here. With a total of
            // 5 work times, 5 finished orders marks the contract finished and 4 leaves its state
            // as it was.
            if (contractFinish.intValue() == contractInfoEntity.getTotalWorkTimes().intValue()) {
                contractInfoEntity.setContractState(ContractStateEnum.finished.getIndex());
            }
            // The contract is saved before the goods link is counted, so a later failure leaves
            // the contract updated but the link stale.
            _contractInfoService.update(contractInfoEntity);

            //修改合同项目完成次数
            param.setContractNo(order.getContractNo());
            param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
            param.setGoodsId(order.getGoodsId());
            param.setGoodsType(order.getGoodsType());
            Long goodsinish = _houseServiceOrderService.count(param);
            goodsLink.setFinishedTimes(goodsinish.intValue());
            _contractGoodsLinkService.update(goodsLink);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }


    }

    @Override
    public ContractInfoEntity createContract(OrgUserEntity creator,
                                             CorpInfoEntity orgInfo,
                                             ContractInfoEntity info,
                                             MsgResponse msg) {
        // msg must be non-null, since it carries the error code -100 or -10 whenever null is
        // returned.
        if (info == null || orgInfo == null) {
            msg.setCode(-100L);
            msg.setMsg("参数错误");
            return null;
        }
        // Locking on the interface class keeps the duplicate check and the insert together across
        // concurrent calls to this method.
        synchronized (IContractInfoService.class) {
            // These fields overwrite any values the caller set.
            info.setAuditState(AuditStateEnum.None.getIndex());
            info.setCreateTime(System.currentTimeMillis());

            info.setCorpId(orgInfo.getId());
            info.setContractState(ContractStateEnum.news.getIndex());
            info.setDataFromType(DataFromTypeEnum.localSys.getIndex());
            info.setDeleteTime(0L);
            if (creator != null) {
                info.setCreateUserid(creator.getId());
                info.setCreateUserType(UserTypeEnum.getUserType(creator));
            }

            //合同单号是否存在
            if (StringUtils.isNotEmpty(info.getCode())) {
                ContractInfoEntity info2 = _contractInfoService.getByCode(orgInfo.getId(), info.getCode());
                if (info2 != null) {
                    msg.setCode(-10L);
                    msg.setMsg("该合同号已经存在");
                    return null;
                }
            } else {
                //生成单号
                String code = this.genContractCode2(orgInfo);
                info.setCode(code);
            }
            return (ContractInfoEntity) _contractInfoService.add(info);
        }
    }
}
