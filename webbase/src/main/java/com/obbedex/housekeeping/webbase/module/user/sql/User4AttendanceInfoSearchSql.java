/*
 * Builds SQL text for UserAttendanceInfoEntity rows joined to a user table, as a count query and a
 * paged row query. Both take the table name from the entity's @Table annotation and the field list
 * from SqlMapProvider's meta. Each joins t_user_houseworker when userType is the houseworker index
 * and t_platform_user otherwise, adds corp, org and org-type conditions to that join, then appends
 * the Wheres clause on alias tt. The strings are returned, not run.
 */
package com.obbedex.housekeeping.webbase.module.user.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class User4AttendanceInfoSearchSql {
	protected final static Logger logger = LoggerFactory.getLogger(User4AttendanceInfoSearchSql.class);

	public String getUserAttendanceCount(Wheres wheres, Long corpId, Long orgId, Integer orgType, Integer userType) {
		String userTable = "t_platform_user";
		// Any other userType joins the platform user table.
		if(userType == UserTypeEnum.houseworker.getIndex()){
			userTable = "t_user_houseworker";
		}

		Class<? extends IEntity> entityClass = UserAttendanceInfoEntity.class;
		Table atable = entityClass.getAnnotation(Table.class);
		String tableName = atable.name();

		// 找到entity和mapper
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		// Throws IllegalArgumentException when no meta is registered for the entity.
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;

		List<EntityField> lists = entityMeta.getQuery();
		StringBuffer sqlBuf = new StringBuffer();
		//拼接sql
		String joinSql = "JOIN "  + userTable + " userT on  tt.user_id = userT.id ";
		// Every filter below starts with "and", so it extends the ON condition of the join on
		// alias userT rather than forming a WHERE clause.
		String subSql = "";
		// Null ids and type skip their condition; numbers are appended as digits, e.g. corpId 9
		// adds " and userT.corp_id=9".
		if(corpId != null) {
			subSql += " and userT.corp_id=" + corpId;
		}
		if(orgId != null) {
			subSql += " and userT.org_id=" + orgId;
		}
		if(orgType != null) {
			subSql += " and userT.org_type=" + orgType;
		}
		// The delete_time = 0 condition is added on every call.
		subSql += " and userT.delete_time= 0 ";
		sqlBuf.append(joinSql + subSql);

		// The fields from getQuery let validateWhere build its condition against alias tt.
		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);

		// Wrapping the joined select in derived table a makes count(1) count the joined rows:
		// select count(1) as count from (select 1 from ... ) a.
		String sql = "select count(1) as count from (select 1 from " + tableName + " as tt " + sqlBuf.toString() + ") a";
		return sql;
	}

	public String getUserAttendanceInfo(Wheres where, Long corpId, Long orgId, Integer orgType, Integer userType, Integer pageNum, Integer pageSize)
			throws Exception {
		Class<? extends IEntity> entityClass = UserAttendanceInfoEntity.class;
		String userTable = "t_platform_user";
		if(userType == UserTypeEnum.houseworker.getIndex()){
			userTable = "t_user_houseworker";
		}


		StringBuffer sql = new StringBuffer();
		sql.append("select");
		Table atable = entityClass.getAnnotation(Table.class);
		// Without @Table on the entity the result is an empty string.
		if(atable == null)
			return "";
		String tableName = atable.name();
		// 找到entity和mapper
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;

		List<EntityField> lists = entityMeta.getQuery();
		// 拼接select
		String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
		// The column list for the tt fields follows the select keyword.
		sql.append(selectsql);
		// 表格
		sql.append(" from " + tableName + " as tt ");
		//拼接sql
		String joinSql = "JOIN "  + userTable + " userT on  tt.user_id = userT.id ";
		String subSql = "";
		if(corpId != null) {
			subSql += " and userT.corp_id=" + corpId;
		}
		if(orgId != null) {
			subSql += " and userT.org_id=" + orgId;
		}
		if(orgType != null) {
			subSql += " and userT.org_type=" + orgType;
		}
		subSql += " and userT.delete_time=0 ";
		sql.append(joinSql + subSql);
		// where
		String wheresql = where.validateWhere(lists, "tt");
		// order
		String ordersql = where.validateOrder(lists, true, "tt");
		// The order text from the same Wheres goes after the where text.
		sql.append(wheresql).append(ordersql);

		// 呼呼~生成完成
		Integer pageNo = pageNum;
		// Page numbers are zero-based. pageSize 20 without pageNum gives limit 0, 20, and pageNum
		// 2 with pageSize 20 gives limit 40, 20. A page number without a size adds no limit.
		if(pageSize != null && pageNum == null) {
			pageNo = 0;
		}
		if(pageNo != null && pageSize != null) {
			int offset = pageNo * pageSize;
			int size = pageSize;
			sql.append(" limit " + offset + ", " + size);
		}

		return sql.toString();
	}
}
