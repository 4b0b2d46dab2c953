/*
 * Contract operations that application code calls: creating a contract for a corp, reacting to an
 * order's progress change, and counting a contract's orders by corp id and contract number.
 */
package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public interface IContractAppLogic {

    /**
     * ContractAppLogicImpl reads the order's corp id, contract number and goods to recount
     * finished orders.
     */
    void orderProgressChanged(HouseServiceOrderEntity houseServiceOrderEntity);

    /**
     * Returns the created contract, or null with an error code and message set on the response.
     */
    ContractInfoEntity createContract(OrgUserEntity orgUserEntity,
                                      CorpInfoEntity corpInfoEntity,
                                      ContractInfoEntity contractInfoEntity, MsgResponse response);

    long getOrderCount4Contract(Long corpId, String contractNo);

    long getFinishedOrderCount4Contract(Long corpId, String contractNo);
}
