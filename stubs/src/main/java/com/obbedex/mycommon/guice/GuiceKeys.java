// Stand-in for the maker's framework: Guice keys of parameterized types.
package com.obbedex.mycommon.guice;

import java.lang.reflect.Type;

import com.google.inject.Key;
import com.google.inject.util.Types;

public class GuiceKeys {

	@SuppressWarnings("unchecked")
	public static <T> Key<T> getSimpleKey(Class<?> rawType, Type[] typeArguments) {
		return (Key<T>) Key.get(Types.newParameterizedType(rawType, typeArguments));
	}
}
