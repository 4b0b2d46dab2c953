/*
 * MyBatis mapper for SrvEmpBookingEntity. It adds one paged list query built by the shared
 * selectWhereData provider on GomertechLogicImpl.
 */
package com.obbedex.housekeeping.webapi.module.gomertech.mapper;

import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.SrvEmpBookingEntity;
import com.obbedex.housekeeping.webapi.module.gomertech.logic.GomertechLogicImpl;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface ISrvEmpBookingMapper extends EntityMapper<SrvEmpBookingEntity>{
	/**
	 * The query is named getlists here, in lower case, unlike the getLists methods on other
	 * mappers.
	 */
	@SelectProvider(type = GomertechLogicImpl.class, method = "selectWhereData")
	List<SrvEmpBookingEntity> getlists(Class<?> clz, Wheres where, Integer pageNum, Integer pageSize);
}
