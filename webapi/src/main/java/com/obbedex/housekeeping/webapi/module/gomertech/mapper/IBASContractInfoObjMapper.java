/*
 * MyBatis mapper for BASContractInfoEntity. It adds two list queries whose SQL is built at run
 * time by provider methods on GomertechLogicImpl, alongside whatever EntityMapper inherits.
 */
package com.obbedex.housekeeping.webapi.module.gomertech.mapper;

import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.BASContractInfoEntity;
import com.obbedex.housekeeping.webapi.module.gomertech.logic.GomertechLogicImpl;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IBASContractInfoObjMapper extends EntityMapper<BASContractInfoEntity>{

	/**
	 * The entity class is passed in as clz, so the shared selectWhereData provider is told the
	 * target type at each call.
	 */
	@SelectProvider(type = GomertechLogicImpl.class, method = "selectWhereData")
	List<BASContractInfoEntity> getContractInfoList(Class<?> clz, Wheres where, Integer pageNum, Integer pageSize);

	/**
	 * The selectWhereData2 provider receives a join string besides the class, filter and paging
	 * values given to selectWhereData.
	 */
	@SelectProvider(type = GomertechLogicImpl.class, method = "selectWhereData2")
	List<BASContractInfoEntity> getContractInfoList2(Class<?> clz, Wheres where, String join, Integer pageNum, Integer pageSize);
}
