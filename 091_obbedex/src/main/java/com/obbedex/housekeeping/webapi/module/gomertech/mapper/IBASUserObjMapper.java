package com.obbedex.housekeeping.webapi.module.gomertech.mapper;

import com.obbedex.housekeeping.webapi.module.gomertech.entity.BASUserObjEntity;
import com.obbedex.housekeeping.webapi.module.gomertech.logic.GomertechLogicImpl;
import com.obbedex.housekeeping.webbase.common.mapper.EntityMapper;
import com.obbedex.housekeeping.webbase.common.mapper.where.Wheres;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IBASUserObjMapper extends EntityMapper<BASUserObjEntity>{

	@SelectProvider(type = GomertechLogicImpl.class, method = "selectWhereData")
	List<BASUserObjEntity> getUserList(Class<?> clz, Wheres where, Integer pageNum, Integer pageSize);

}
