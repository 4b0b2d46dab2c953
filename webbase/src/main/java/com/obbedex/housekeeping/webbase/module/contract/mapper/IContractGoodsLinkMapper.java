/*
 * Mapper for contract–goods link entities; it declares nothing beyond what EntityMapper provides.
 */
package com.obbedex.housekeeping.webbase.module.contract.mapper;

import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IContractGoodsLinkMapper extends EntityMapper<ContractGoodsLinkEntity> {
}
