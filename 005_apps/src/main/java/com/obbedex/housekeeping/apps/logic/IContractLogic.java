/*
 * Declares the contract operations for the apps layer: creating a contract for a corporation with
 * errors reported through a MsgResponse, and recomputing contract progress when one of its service
 * orders changes progress.
 */
package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;

public interface IContractLogic {
   /**
    * 创建合同
    * @param orgInfo
    * @param info
    * @param msg
    * @return
    */
   ContractInfoEntity createContract(CorpInfoEntity orgInfo, ContractInfoEntity info, MsgResponse msg);

   /**
    * 订单进度变化
    * @param order
    */
   void orderProgressChanged(HouseServiceOrderEntity order);
}
