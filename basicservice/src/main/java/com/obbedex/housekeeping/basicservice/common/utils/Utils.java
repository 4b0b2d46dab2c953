/*
 * Reports whether cls is parentCls itself or a subclass or implementation of it.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

public class Utils {

	public static boolean isInstanceof(Class<?> cls,Class<?> parentCls){
		return parentCls.isAssignableFrom(cls);
	}
}
