/*
 * Declares the storage and business operations on contracts. These cover cache clearing, creating
 * a contract for a user, corporation and address, lookup by contract code, and per-user and paged
 * listings and counts. They also cover adding and removing a contract's service orders, dispatch
 * checks, reactions to discard, abort and resumption, and recomputing order sort, payment and
 * order info. FinanceLogicImpl uses the contract through the two-argument getContractInfoByCode
 * and the inherited get.
 */
package com.obbedex.housekeeping.webbase.module.contract.dbservice;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.contract.mapper.IContractInfoMapper;

import java.util.List;

public interface IContractInfoDBLogic extends IEntityLogic<ContractInfoEntity> {
    /**
     * Exposes the mapper itself for callers that query it directly instead of through the
     * IEntityLogic methods.
     */
    IContractInfoMapper getDao();

    void delAllCache();

    long getCountByUserAddress(Long corpId, Long userId, Integer contractStyle, Long addressId);

    /**
     * Receives a caller-supplied MsgResponse besides the entities, as do delContractOrder,
     * addContractOrder and canDispatch, so outcomes can be written into it as well as returned.
     */
    ContractInfoEntity createContract(OrgUserEntity userInfo, CorpInfoEntity corpInfo, ContractInfoEntity contractInfo,
                                      UserAddressEntity userAddressInfo, MsgResponse response);

    ContractInfoEntity getContractInfoByCode(Long corpId, String contractNo);

    /**
     * Same lookup with an added isLock flag; FinanceLogicImpl calls only the two-argument form.
     */
    ContractInfoEntity getContractInfoByCode(Long corpId, String contractNo, boolean isLock);

    List<ContractInfoEntity> getContractByUser(Long corpId, Integer queryState);

    long getUserConractCount(Long corpId, Integer queryState, Long userId, Long addressId, Integer state);

    List<ContractInfoEntity> getContractList(Long corpId, Integer queryState, Long start, Integer size, Long addressId);

    /**
     * Same paged listing as the overload above, with an added state argument.
     */
    List<ContractInfoEntity> getContractList(Long corpId, Integer queryState, Long start, Integer size, Long addressId, Integer state);

    Integer getTontractOrderCount(Long corpId, String contractNo,Long start, Integer size);

    Integer getTontractFinishedCount(Long corpId, String contractNo);

    long getContractCountByUserAddress(ContractInfoEntity contract);

    boolean delContractOrder(HouseServiceOrderEntity order, MsgResponse msgResponse);

    HouseServiceOrderEntity addContractOrder(HouseServiceOrderEntity order, MsgResponse msgResponse);

    void resetComputeOrderFinishTimes4Order(ContractInfoEntity contract);

    boolean canDispatch(HouseServiceOrderEntity order, ContractInfoEntity contract, MsgResponse msgResponse);

    void createContractOrder(ContractInfoEntity contractInfo, OrgUserEntity userOrg, ContractGoodsLinkEntity contractGoods);

    void onDiscarded(ContractInfoEntity contract);

    void onAbort(ContractInfoEntity contract);

    void onResumeExecute(ContractInfoEntity contract);

    void checkOrgOnContractOrder(ContractInfoEntity contract);

    void checkContractSignedState(Long contractId);

    void computeOrderSort(Long corpId, String contractCode);

    void resetContractPayment(ContractInfoEntity contract);

    void resetContractOrderInfo(ContractInfoEntity contract);
}
