package com.obbedex.housekeeping.basicservice.module.contract.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;

import java.util.List;

/**
 * 合同关联商品
 *
 */
public interface IContractGoodsLinkService extends IEntityDataService<ContractGoodsLinkEntity> {

    /**
     * 获取合同中商品
     * @param contractId 合同id
     * @param goodsId 商品id
     * @param goodsType 商品类型
     * @return 合同关联商品
     */
    public ContractGoodsLinkEntity getContractGoods(Long contractId, Long goodsId, Integer goodsType);

    /**
     * 获取合同关联商品
     * @param contractId 合同id
     * @return 合同关联商品集合
     */
    public List<ContractGoodsLinkEntity> getGoodsList(Long contractId);

    /**
     * 删除合同中商品
     * @param contractId 合同id
     * @return 删除数量
     */
    public long deleteContractGoods(Long contractId);

    /**
     * 保存合同中商品
     * @param lists 商品集合
     * @return 保存结果
     */
    public List<ContractGoodsLinkEntity> saveList(List<ContractGoodsLinkEntity> lists);
}
