/*
 * Implements contract creation and contract progress tracking. createContract fills in default
 * state, then either rejects a code the corporation already uses or builds one with
 * genContractCode2, all while holding a lock on IContractInfoService.class. orderProgressChanged
 * recounts the finished orders for a contract and for its goods line and stores those counts,
 * marking the contract finished when the count reaches its total work times.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IContractLogic;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractLogicImpl implements IContractLogic {

   private static final Logger logger = LoggerFactory.getLogger(ContractLogicImpl.class);

   @Inject
   IContractInfoService _contractInfoService;
   @Inject
   IContractGoodsLinkService _contractGoodsLinkService;
   @Inject
   IHouseServiceOrderService _houseServiceOrderService;

   /**
    * Returns the id of the first contract that findContract gives for the corporation (page 0,
    * size 4), not a row count. It returns 0 for a null corporation, and 1 when nothing is found or
    * the query throws.
    */
   private long getContractCount(CorpInfoEntity corpInfo) {
      if (corpInfo == null) {
         return 0;
      }
      try {
         ContractInfoEntity param = new ContractInfoEntity();
         param.setCorpId(corpInfo.getId());
         //查询该公司 最后一个合同
         List<ContractInfoEntity> lists = _contractInfoService.findContract(param, 0, 4);
         if (lists == null || lists.size() < 1) {
            return 1;
         }
         ContractInfoEntity info = lists.get(0);
         return info.getId().longValue();
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
      }
      return 1;
   }

   /**
    * 生成 合同编号 公司编码(无则用默认编码) + yyyyMMdd + 0 + 序号，序号为该公司最后一个合同 id 加一
    */
   public String genContractCode2(CorpInfoEntity orgInfo) {
      if (orgInfo == null) {
         return IdGen.uuid();
      }
      String corpCode = "lyjz";
      if (StringUtils.isNotEmpty(orgInfo.getCode())) {
         corpCode = orgInfo.getCode();
      }
      Long timeNow = System.currentTimeMillis();
      // The sequence is that id plus one: a last id of 41 gives 42, and a corporation with no
      // contracts gets 2 because getContractCount returns 1.
      long count = getContractCount(orgInfo) + 1;
      try {
         SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
         String day = ymdFormat.format(timeNow);
         // A literal 0 precedes the sequence, so 42 becomes corpCode + eight-digit day + "042". %d
         // is not padded, so a larger sequence only makes the code longer.
         String codeFormat = corpCode + day + "0%d";
         return String.format(codeFormat, count);
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
      }
      return IdGen.uuid();
   }

   @Override
   public void orderProgressChanged(HouseServiceOrderEntity order) {
      if (order == null) {
         return;
      }
      if (StringUtils.isEmpty(order.getContractNo())) {
         return;
      }
      try {
         ContractInfoEntity contractInfoEntity = _contractInfoService.getByCode(order.getCorpId(), order.getContractNo());
         ContractGoodsLinkEntity goodsLink = _contractGoodsLinkService.getContractGoods(order.getContractNo(), order.getGoodsId(), order.getGoodsType());

         //订单查询
         HouseServiceOrderEntity param = new HouseServiceOrderEntity();
         param.setCorpId(order.getCorpId());
         param.setContractNo(order.getContractNo());
         param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
         // This counts every finished order on the contract in this corporation, not only the
         // orders for this goods line.
         Long contractFinish = _houseServiceOrderService.count(param);
         contractInfoEntity.setFinishedTimes(contractFinish.intValue());
         // The state changes only on exact equality: with 10 total work times, nine finished
         // orders leave the state as it is and ten mark the contract finished.
         if (contractFinish.intValue() == contractInfoEntity.getTotalWorkTimes()) {
            contractInfoEntity.setContractState(ContractStateEnum.finished.getIndex());
         }
         _contractInfoService.update(contractInfoEntity);

         //更新分类
         param.setContractNo(order.getContractNo());
         param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
         param.setGoodsId(order.getGoodsId());
         param.setGoodsType(order.getGoodsType());
         Long goodsinish = _houseServiceOrderService.count(param);
         goodsLink.setFinishedTimes(goodsinish.intValue());
         _contractGoodsLinkService.update(goodsLink);
      } catch (Exception e) {
         // Every failure is logged and swallowed, including a null from either lookup. If the
         // goods-link step fails, the contract update is already saved.
         logger.error(e.getMessage(), e);
      }
   }

   @Override
   public ContractInfoEntity createContract(CorpInfoEntity orgInfo, ContractInfoEntity info, MsgResponse msg) {
      // msg is written on this path, so callers must pass a non-null msg.
      if (info == null || orgInfo == null) {
         msg.setCode(-100L);
         msg.setMsg("参数错误");
         return null;
      }
      // The lock makes the duplicate check, code generation and add run one call at a time within
      // this class loader, so concurrent calls cannot interleave between check and add.
      synchronized (IContractInfoService.class) {
         info.setAuditState(AuditStateEnum.None.getIndex());
         info.setCreateTime(System.currentTimeMillis());
         info.setCorpId(orgInfo.getId());
         info.setContractState(ContractStateEnum.news.getIndex());
         info.setDataFromType(DataFromTypeEnum.localSys.getIndex());
         if (StringUtils.isNotEmpty(info.getCode())) {
            ContractInfoEntity info2 = _contractInfoService.getByCode(orgInfo.getId(), info.getCode());
            // On a duplicate, -10 is reported and null returned, but info already carries the
            // defaults set above.
            if (info2 != null) {
               msg.setCode(-10L);
               msg.setMsg("该合同号已经存在");
               return null;
            }
         } else {
            String code = genContractCode2(orgInfo);
            info.setCode(code);
         }
         return _contractInfoService.add(info);
      }
   }
}
