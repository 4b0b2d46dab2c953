// Stand-in for the maker's framework: the column mapping of one entity class.
package com.obbedex.dal.orm;

import java.util.List;

public interface IEntityMeta<T> {

	/** All mapped columns of the entity. */
	@SuppressWarnings("rawtypes")
	List<EntityField> getQuery();
}
