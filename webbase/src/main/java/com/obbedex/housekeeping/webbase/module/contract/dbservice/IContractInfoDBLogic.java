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

/**
 * Data access and lifecycle operations for contracts, backed by IContractInfoMapper.
 */
public interface IContractInfoDBLogic extends IEntityLogic<ContractInfoEntity> {

    /**
     * Exposes the mapper for the custom count and payment statistics queries.
     */
    IContractInfoMapper getDao();

    /**
     * Clears every cached contract entry rather than a single one.
     */
    public void delAllCache();

    /**
     * Used by analysisContractState to tell new contracts from continuing ones; a count below 1
     * means new.
     */
    long getCountByUserAddress(Long corpId, Long userId, Integer userType, Long userAddressId);

    /**
     * @param buy
     * @param seller
     * @param corp
     * @param contract
     * @param buyerAddress
     * @return
     */
    ContractInfoEntity createContract(OrgUserEntity buy,
                                      OrgUserEntity seller,
                                      CorpInfoEntity corp,
                                      ContractInfoEntity contract,
                                      UserAddressEntity buyerAddress,
                                      MsgResponse response);

    /**
     * @param code
     * @return
     */
    ContractInfoEntity getContractInfoByCode(Long corpId, String code);

    /**
     * @param code
     * @param checkEntity
     * @return
     */
    ContractInfoEntity getContractInfoByCode(Long corpId, String code, boolean checkEntity);

    /**
     * 获取绑定该用户的合同信息
     * 有可能获取多个合同信息
     *
     * @param userId
     * @param userType
     * @return
     */
    List<ContractInfoEntity> getContractByUser(Long userId, Integer userType);


    /**
     * 获取用户和地址对应的合同数目
     *
     * @param state
     * @param userId
     * @param userType
     * @param userAddressId
     * @return
     */
    long getUserConractCount(Long corpId, Integer state, Long userId, Long userAddressId, Integer userType);

    /**
     * 获取指定的合同信息
     *
     * @param state
     * @param userId
     * @return
     */
    List<ContractInfoEntity> getContractList(Long corpId, Integer state, Long userId, Integer userType, Long userAddressId);

    /**
     * @param corpId
     * @param state
     * @param userId
     * @param userType
     * @param userAddressId
     * @param limit         为null则不限制
     * @return
     */
    List<ContractInfoEntity> getContractList(Long corpId, Integer state,
                                             Long userId, Integer userType,
                                             Long userAddressId, Integer limit);

    /**
     * @param code
     * @return
     */
    Integer getTontractOrderCount(Long corpId, String code, Long sellerId, Integer sellerType);

    /**
     *  已完成的合同服务订单数目
     *
     * @param code
     * @return
     */
    Integer getTontractFinishedCount(Long corpId, String code);

    /**
     * 获取用户在该地址下所有的合同总数目，不管是否有效
     *
     * @param contractEntity
     * @return
     */
    long getContractCountByUserAddress(ContractInfoEntity contractEntity);

    /**
     * 删除合同对应的当前订单
     *
     * @param serviceOrderEntity
     * @param ret
     * @return
     */
    boolean delContractOrder(HouseServiceOrderEntity serviceOrderEntity,
                             MsgResponse ret);

    /**
     * 添加合同服务订单
     *
     * @param orderEntity
     */
    HouseServiceOrderEntity addContractOrder(HouseServiceOrderEntity orderEntity, MsgResponse retCode);

    /**
     * 重设订单次数
     *
     * @param contractEntity
     */
    void resetComputeOrderFinishTimes4Order(ContractInfoEntity contractEntity);


    /**
     * 是否可以进入指派联动
     *
     * @param orgOrder
     * @param retCode
     * @return
     */
    boolean canDispatch(HouseServiceOrderEntity orgOrder, ContractInfoEntity contractEntity, MsgResponse retCode);

    /**
     * 创建合同执行订单
     *
     * @param contractEntity
     * @param taketUserEntity
     * @param goodsLinkEntity
     */
    void createContractOrder(ContractInfoEntity contractEntity,
                             OrgUserEntity taketUserEntity,
                             UserAddressEntity userAddress,
                             ContractGoodsLinkEntity goodsLinkEntity);

    /**
     * 合同被弃置
     *
     * @param entity
     */
    void onDiscarded(ContractInfoEntity entity);

    /**
     * 合同被异常终止
     *
     * @param entity
     */
    void onAbort(ContractInfoEntity entity);

    /**
     * 合同重启
     *
     * @param entity
     */
    void onResumeExecute(ContractInfoEntity entity);

    /**
     * 校准合同与订单中的员工关系的一致性
     *
     * @param entity
     */
    void checkOrgOnContractOrder(ContractInfoEntity entity);

    /**
     * @param corpId
     */
    void checkContractSignedState(Long corpId);


    /**
     * 重新计算订单序号
     *
     * @param corpId
     * @param contractCode
     */
    public void computeOrderSort(Long corpId, String contractCode);

    /**
     * 合同付款计算
     *
     * @param entity
     */
    void resetContractPayment(ContractInfoEntity entity);

    /**
     * 同步合同信息至订单
     *
     * @param contractEntity
     */
    void resetContractOrderInfo(ContractInfoEntity contractEntity);

    /**
     * 同步订单信息至合同
     *
     * @param corpId
     * @param contractCode
     */
    void updateOrderInfo4Contract(Long corpId, String contractCode);

    public void computeOrderSort(Long corpId, String contractCode, boolean onlyUnfinished);
}
