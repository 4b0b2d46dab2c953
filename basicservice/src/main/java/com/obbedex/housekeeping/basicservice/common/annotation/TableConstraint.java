/*
 * Runtime-visible annotation for classes that lists their table index constraints as an array of
 * TableIndexConstraint entries, readable by reflection.
 */
package com.obbedex.housekeeping.basicservice.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表约束关系
 * 
 */

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface TableConstraint {
	TableIndexConstraint[] indexs();
}
