package com.obbedex.housekeeping.basicservice.common.utils;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

public class MySQLUtil {

	/** a new object of the same class with every bean property copied, or null when it fails */
	@SuppressWarnings("unchecked")
	public static <T> T cloneEntity(T entity) {
		if (entity == null)
			return null;
		try {
			// This needs an accessible no-argument constructor. Otherwise the catch below returns
			// null.
			T clone = (T) entity.getClass().getDeclaredConstructor().newInstance();
			// Properties without both a getter and a setter are skipped, such as "class" from
			// getClass. Each getter result is handed to the setter unchanged, with no deep copy
			// made here.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(entity.getClass()).getPropertyDescriptors())
				if (pd.getReadMethod() != null && pd.getWriteMethod() != null)
					pd.getWriteMethod().invoke(clone, pd.getReadMethod().invoke(entity));
			return clone;
		} catch (Exception e) {
			// Any failure returns null, including a getter or setter that throws, so a non-null
			// input can also give null.
			return null;
		}
	}
}
