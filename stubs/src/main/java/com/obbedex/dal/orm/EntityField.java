// Stand-in for the maker's framework: one bean property of an entity and the column it maps to.
package com.obbedex.dal.orm;

import java.lang.reflect.Method;

public class EntityField<T> {

	private final String columnName;
	private final String attribueName;
	private final Method getter;
	private final Method setter;

	public EntityField(String columnName, String attribueName, Method getter, Method setter) {
		this.columnName = columnName;
		this.attribueName = attribueName;
		this.getter = getter;
		this.setter = setter;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getAttribueName() {
		return attribueName;
	}

	public String getSetterMethod() {
		return setter.getName();
	}

	public Class<?> getType() {
		return setter.getParameterTypes()[0];
	}

	public Object getValue(T entity) {
		try {
			return getter.invoke(entity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setValue(T entity, Object value) {
		try {
			setter.invoke(entity, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
