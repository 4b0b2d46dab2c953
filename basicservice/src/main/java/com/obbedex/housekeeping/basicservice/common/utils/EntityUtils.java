/*
 * Bridges ORM entity classes with JSON-style maps and SQL text. Each method builds an
 * EntityMetaSet for the class, fetches its meta and helper pair, and walks the meta's query
 * fields. buildWhereCond turns JSON keys that match column names into an AND-joined condition.
 * toObject reads an entity's non-null attribute values into a map keyed by attribute name.
 * toEntity fills a new instance from such a map through its setters.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.beust.jcommander.internal.Maps;
import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.EntityMetaSet;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.mycommon.orm.IEntity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class EntityUtils {

	/**
	 * Starts with 1=1 so every matched column can be appended with a leading and. A null obj gives
	 * just " 1=1 ". Keys are matched against column names, not attribute names.
	 */
	@SuppressWarnings("rawtypes")
	public static <T extends IEntity> String buildWhereCond(
			Class<T> classEntity, JSONObject obj) {
		StringBuffer whereCond = new StringBuffer();
		whereCond.append(" 1=1 ");
		if (obj == null)
			return whereCond.toString();
		List<String> columnList = getQueryFields(classEntity);
		for (String column : columnList) {
			if (obj.containsKey(column)) {
				// The name column is a prefix match, e.g. Li becomes and name like 'Li%'.
				if (column.equals("name")) {
					whereCond.append(" and name like '");
					whereCond.append(escapeSql(String.valueOf(obj.get(column))) + "%' ");
				} else {
					whereCond.append(" and " + column + "=");
					Object value = obj.get(column);
					// Null, numbers and booleans are appended unquoted, so null is written as the
					// text null. Anything else is quoted and escaped, e.g. O'Neil becomes
					// 'O''Neil'.
					if (value == null || value instanceof Number || value instanceof Boolean) {
						whereCond.append(value);
					} else {
						whereCond.append("'" + escapeSql(String.valueOf(value)) + "'");
					}
					whereCond.append(" ");
				}
			}
		}
		return whereCond.toString();
	}

	// 转义字符串中的反斜杠和单引号，使其只能作为SQL字面量
	private static String escapeSql(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static <T extends IEntity> List<String> getQueryFields(
			Class<T> classEntity) {
		// A new EntityMetaSet is created on each call.
		EntityMetaSet entityMetaSet = new EntityMetaSet();
		entityMetaSet.add(classEntity);
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet
				.getMetaPair(classEntity);
		// A class with no meta fails here with IllegalArgumentException.
		Preconditions.checkArgument(metaPair != null,
				"Can't find the meta for the Entity " + classEntity);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		@SuppressWarnings("rawtypes")
		List<EntityField> lists = entityMeta.getQuery();
		List<String> nameList = Lists.newArrayList();
		for (EntityField field : lists) {
			// Column names come back in the order the meta lists its query fields.
			nameList.add(field.getColumnName());
		}
		return nameList;
	}

	public static Map<String, Object> toObject(IEntity entity) {
		// A null entity gives null, not an empty map.
		if (entity == null)
			return null;
		EntityMetaSet entityMetaSet = new EntityMetaSet();
		entityMetaSet.add(entity.getClass());
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet
				.getMetaPair(entity.getClass());
		Preconditions.checkArgument(metaPair != null,
				"Can't find the meta for the Entity " + entity.getClass());
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		SqlParameterSource sqlParameterSource = helper.toSource(entity);
		Map<String, Object> jsonObject = Maps.newHashMap();
		@SuppressWarnings("rawtypes")
		List<EntityField> lists = entityMeta.getQuery();
		for (int n = 0; n < lists.size(); n++) {
			EntityField field = lists.get(n);
			Object objValue = sqlParameterSource.getValue(field
					.getAttribueName());
			// Null attributes are left out, so the map holds only set fields.
			if (objValue != null) {
				jsonObject.put(field.getAttribueName(), objValue);
			}
		}
		return jsonObject;
	}
	
	public static <T extends IEntity> T toEntity(Class<T> classEntity,Map<String, Object> jsonObject) throws Exception{
		EntityMetaSet entityMetaSet = new EntityMetaSet();
		entityMetaSet.add(classEntity);
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet
				.getMetaPair(classEntity);
		Preconditions.checkArgument(metaPair != null,
				"Can't find the meta for the Entity " + classEntity);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		@SuppressWarnings("unchecked")
		T entity = (T) classEntity.newInstance();
		@SuppressWarnings("rawtypes")
		List<EntityField> lists = entityMeta.getQuery();
		for (int n = 0; n < lists.size(); n++) {
			EntityField field = lists.get(n);
			Object objValue = jsonObject.get(field
					.getAttribueName());
			// Absent or null keys leave the field at its default. The setter is found by the
			// field's declared type, so a map value of another type, e.g. Integer for a Long
			// field, fails at invoke.
			if (objValue != null) {
				Method method = classEntity.getMethod(field.getSetterMethod(), field.getType());
				method.invoke(entity, objValue);
			}
		}
		return entity;
	}
	
	

}
