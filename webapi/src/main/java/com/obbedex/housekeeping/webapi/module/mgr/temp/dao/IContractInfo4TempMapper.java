/*
 * MyBatis entity mapper for contract records, giving TempLogicImpl its generic get and where-list
 * queries.
 */
package com.obbedex.housekeeping.webapi.module.mgr.temp.dao;

import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IContractInfo4TempMapper extends EntityMapper<ContractInfoEntity> {
}
