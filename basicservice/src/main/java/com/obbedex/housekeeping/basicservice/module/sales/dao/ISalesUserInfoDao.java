/*
 * Declares data access for sales user records, using only the generic IDao operations bound to the
 * entity by the Dao annotation.
 */
package com.obbedex.housekeeping.basicservice.module.sales.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;

@Dao(entityClass=SalesUserInfoEntity.class)
public interface ISalesUserInfoDao extends IDao<SalesUserInfoEntity> {

}
