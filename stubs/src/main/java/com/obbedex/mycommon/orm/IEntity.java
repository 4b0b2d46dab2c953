// Stand-in for the maker's framework: the entity contract of its ORM (com.obbedex.mycommon.orm).
package com.obbedex.mycommon.orm;

import java.io.Serializable;

public interface IEntity extends Serializable {

	Long getId();

	void setId(Long id);

	String getMainKey();

	String[] getSubKeys();
}
