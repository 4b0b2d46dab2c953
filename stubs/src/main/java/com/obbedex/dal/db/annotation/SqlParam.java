// Stand-in for the maker's framework: names the SQL parameter a DAO method argument is bound to.
package com.obbedex.dal.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface SqlParam {

	String value();
}
