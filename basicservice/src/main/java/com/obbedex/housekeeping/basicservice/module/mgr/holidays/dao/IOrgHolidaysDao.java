/*
 * Runs caller-built SQL against holiday rows: findHolidaysList maps the result rows to entities
 * and getHolidaysCount returns a count, with the empty condition attributes leaving all query text
 * to the passed string.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.holidays.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;

import java.util.List;

@Dao(entityClass=OrgHolidaysEntity.class)
public interface IOrgHolidaysDao extends IDao<OrgHolidaysEntity> {
    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    public List<OrgHolidaysEntity> findHolidaysList(String sql);

    @Sql(type = SqlType.QUERY4SQL_COUNT, condition = "")
    public int getHolidaysCount(String sql);
}
