/*
 * MyBatis mapper for SrvSheetOrderEntity. It adds one paged list query whose SQL is built at run
 * time by GomertechLogicImpl.selectWhereData.
 */
package com.obbedex.housekeeping.webapi.module.gomertech.mapper;

import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.SrvSheetOrderEntity;
import com.obbedex.housekeeping.webapi.module.gomertech.logic.GomertechLogicImpl;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface ISRVSheetOrderMapper extends EntityMapper<SrvSheetOrderEntity>{

	/**
	 * This query mirrors IGomertechLogic.getSheetOrderList, with the entity class added as the
	 * first argument for the provider.
	 */
	@SelectProvider(type = GomertechLogicImpl.class, method = "selectWhereData")
	List<SrvSheetOrderEntity> getSheetOrderList(Class<?> clz, Wheres where, Integer pageNum, Integer pageSize);
}
