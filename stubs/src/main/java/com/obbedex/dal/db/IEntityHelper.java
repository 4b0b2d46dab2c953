// Stand-in for the maker's framework: turns an entity into named SQL parameters (attribute names).
package com.obbedex.dal.db;

import com.obbedex.mycommon.orm.IEntity;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public interface IEntityHelper {

	SqlParameterSource toSource(IEntity entity);
}
