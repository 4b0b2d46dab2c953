/*
 * Declares the shared dictionary data-access contract, whose annotated getTrees query selects id,
 * name, pid, value and sort for every row whose dtype equals the argument.
 */
package com.obbedex.housekeeping.basicservice.module.dic.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

public interface IDicBaseDao<T extends IEntity> extends IDao<T>{
	@Sql(type = SqlType.QUERY_ENTITY, columns = "id, name, pid, value, sort", condition = "  where dtype=:dtype")
	List<T> getTrees(@SqlParam("dtype") String dtype);
}
