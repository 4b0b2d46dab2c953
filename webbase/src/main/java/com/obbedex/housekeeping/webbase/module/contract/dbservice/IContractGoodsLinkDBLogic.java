package com.obbedex.housekeeping.webbase.module.contract.dbservice;

import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * Data access for the goods linked to a contract, with a shared Redis cache.
 */
public interface IContractGoodsLinkDBLogic extends IEntityLogic<ContractGoodsLinkEntity> {

    /**
     * Removes every cached goods-link entry, whatever contract it belongs to.
     */
    public void delAllCache();

    /**
     * 获取合同的服务列表
     *
     * @param contractId
     * @return
     */
    List<ContractGoodsLinkEntity> getGoodsList(Long contractId);

    /**
     * 获取合同中指定的记录
     *
     * @param contractId
     * @param goodsId
     * @param goodsType
     * @return
     */
    ContractGoodsLinkEntity getContractGoods(Long contractId, Long goodsId, Integer goodsType);

    /**
     * 删除合同商品
     *
     * @param contractId
     * @return
     */
    long deleteContractGoods(Long contractId);

}
