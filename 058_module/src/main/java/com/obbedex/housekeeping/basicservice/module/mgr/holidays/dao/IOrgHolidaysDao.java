/*
 * Declares database access for OrgHolidaysEntity rows, adding two methods that each run
 * caller-built SQL text: one returns matching entities, the other a row count.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.holidays.dao;

import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;

import java.util.List;

@Dao(entityClass = OrgHolidaysEntity.class)
public interface IOrgHolidaysDao extends IDao<OrgHolidaysEntity> {

    /**
     * The sql argument is complete query text; the service builds it with
     * SqlMapProvider.selectWhereData.
     */
    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    List<OrgHolidaysEntity> findHolidaysList(String sql);

    /**
     * Takes count SQL, as built by SqlMapProvider.selectWhereCount.
     */
    @Sql(type = SqlType.QUERY4SQL_COUNT, condition = "")
    long getHolidaysCount(String sql);
}
