/*
 * Data access interface for ContractGoodsLinkEntity rows in t_contract_goods_link, exposing only
 * the inherited IDao operations.
 */
package com.obbedex.housekeeping.basicservice.module.contract.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;

@Dao(entityClass= ContractGoodsLinkEntity.class)
public interface IContractGoodsLinkDao extends IDao<ContractGoodsLinkEntity> {
   
}
