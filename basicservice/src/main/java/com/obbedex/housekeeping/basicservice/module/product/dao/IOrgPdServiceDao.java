/*
 * DAO bound to OrgPdServiceEntity: the generic entity operations come from IDao, and one annotated
 * query finds org services by name.
 */
package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;

import java.util.List;

/**
 * 
 * 机构服务Dao描述
 */
@Dao(entityClass = OrgPdServiceEntity.class)
public interface IOrgPdServiceDao extends IDao<OrgPdServiceEntity>{
	
	/**
	 * Uses the name as a LIKE pattern exactly as passed, for rows of the given org and org type
	 * with nstatus 1. Without % in the argument, only names equal to it, apart from _ wildcards,
	 * are returned.
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where org_id=:orgId and org_type=:orgType and nstatus=1 and name like :name ")
	List<OrgPdServiceEntity> findByName(@SqlParam("orgId") Long orgId, @SqlParam("orgType") Integer orgType, @SqlParam("name") String name);
	
}
