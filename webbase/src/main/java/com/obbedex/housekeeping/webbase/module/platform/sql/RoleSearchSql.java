/*
 * Builds the SQL text for a search of user–role links limited to one organization. It takes the
 * table name from the entity's @Table annotation and the column list from its entity metadata. It
 * then joins the platform user table with the organization filter, appends the where and order
 * parts produced by the Wheres object, and ends with a "limit offset, size" clause.
 */
package com.obbedex.housekeeping.webbase.module.platform.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoleSearchSql {
	protected static final Logger logger = LoggerFactory.getLogger(RoleSearchSql.class);
	
	/**
	 * 通过筛选策略Wheres获取检索后的用户角色关系项列表
	 * @param where
	 * @param orgId
	 * @param orgType
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws Exception 
	 */
	public String getUserRoleList(Wheres where, Long orgId, Integer orgType, Integer pageNum, Integer pageSize) throws Exception {
		Class<? extends IEntity> entityClass = PlatformUserRoleLinkEntity.class;
		StringBuffer sql = new StringBuffer();
		//select
		sql.append("select");
		Table atable = entityClass.getAnnotation(Table.class);
		if(atable == null) {
			// With no @Table annotation the method returns an empty string instead of SQL.
			return "";
		}
		String tableName = atable.name();
		//选择字段
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		List<EntityField> lists = entityMeta.getQuery();
		String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
		sql.append(selectsql);
		//from
		sql.append(" from " + tableName + " as tt ");
		//join + on
		String joinSql = " JOIN t_platform_user uT on uT.id = tt.user_id ";
		// orgId and orgType are joined into the ON clause as literal text, so only links whose
		// user has that org id and org type are returned.
		String subSql = " and uT.org_id= " + orgId;
		subSql += " and uT.org_type= " + orgType;
		sql.append(joinSql + subSql);
		
		//筛选条件
		String wheresql = where.validateWhere(lists, "tt");
		String ordersql = where.validateOrder(lists, true, "tt");
		sql.append(wheresql).append(ordersql);
		
		// pageNum counts from zero: pageNum 2 with pageSize 10 gives offset 20 and "limit 20, 10".
		// A missing pageNum with a pageSize means page 0, and a missing pageSize adds no limit.
		Integer pageNo = pageNum;
		//参数
		if(pageSize != null) {
			if(pageNum == null) {
				pageNo = 0;
			}
		}
		if(pageNo != null && pageSize != null) {
			int offset = pageNo * pageSize;
			int size = pageSize;
			sql.append(" limit " + offset + ", " + size);
		}
		return sql.toString();
	}
	
}
