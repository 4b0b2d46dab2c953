/*
 * DAO bound to OrgProductEntity: the generic entity operations come from IDao, and one annotated
 * query runs a substring search on product names.
 */
package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;

import java.util.List;

/**
 * 
 * 产品信息Dao描述
 */
@Dao(entityClass = OrgProductEntity.class)
public interface IOrgProductDao extends IDao<OrgProductEntity> {
	
	/**
	 * Wraps the parameter in % on both sides in SQL, so "clean" becomes "%clean%". Unlike the name
	 * queries in the sibling DAOs, this one filters on nstatus 0, and it sorts results by name
	 * descending.
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where org_id=:orgId and org_type=:orgType and nstatus=0 and name like concat(concat('%', :serachName), '%') order by name desc ")
	List<OrgProductEntity> searchProductByName(@SqlParam("orgId") Long orgId, @SqlParam("orgType") Integer orgType, @SqlParam("serachName") String name);
}
