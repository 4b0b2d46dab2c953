/*
 * Declares the DAO for OrgElectricalOrderEntity, with no fixed filters. It offers only two
 * methods, and each takes a complete SQL statement from the caller, one returning rows and one a
 * count.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;

import java.util.List;

@Dao(entityClass = OrgElectricalOrderEntity.class)
public interface IOrgElectricalOrderDao extends IDao<OrgElectricalOrderEntity> {
    /**
     * The condition is empty, so the sql argument carries the entire query, including any
     * where-clause and limit.
     */
    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    List<OrgElectricalOrderEntity> findOrdersBySql(String sql);

    @Sql(type = SqlType.QUERY4SQL_COUNT, condition = "")
    int getCountBySql(String sql);
}
