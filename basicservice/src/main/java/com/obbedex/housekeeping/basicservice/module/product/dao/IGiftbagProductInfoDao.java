/*
 * DAO bound to GiftbagProductInfoEntity: the generic entity operations come from IDao, and one
 * annotated query finds gift bags by name.
 */
package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;

import java.util.List;

/**
 * 
 * 礼包Dao描述
 */
@Dao(entityClass = GiftbagProductInfoEntity.class)
public interface IGiftbagProductInfoDao extends IDao<GiftbagProductInfoEntity>{
	
	/**
	 * Uses the name as a LIKE pattern exactly as passed, for rows of the given org and org type
	 * with nstatus 1. No wildcards are added, so a caller who wants a substring search passes
	 * "%spa%" rather than "spa".
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where org_id=:orgId and org_type=:orgType and nstatus=1 and name like :name ")
	List<GiftbagProductInfoEntity> findByName(@SqlParam("orgId") Long orgId, @SqlParam("orgType") Integer orgType, @SqlParam("name") String name);
	
}
