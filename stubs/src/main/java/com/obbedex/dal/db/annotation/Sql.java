// Stand-in for the maker's framework: the SQL a DAO interface method runs.
package com.obbedex.dal.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Sql {

	SqlType type();

	String columns() default "";

	String condition() default "";
}
