/*
 * Builds SQL text over OrgUser4TelEntity rows, as a count query and a paged row query that share
 * the same optional joins. A join on t_user_address is added when bpId or any address part is
 * given, with each string passed through escapeSql. A join on t_org_user_wechat by tel is added
 * when isBindWechat is 1. Then comes the Wheres clause on alias tt, and for the row query the
 * order and a limit.
 */
package com.obbedex.housekeeping.webbase.module.user.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.EntityMetaSet;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class User4TelSearchSql {
	protected final static Logger logger = LoggerFactory.getLogger(User4TelSearchSql.class);

	// 转义字符串字面量中的反斜杠和单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Backslashes and single quotes are both doubled, so it's becomes it''s and a\b becomes
		// a\\b inside the quoted literal. Input must be non-null, and every caller checks
		// isNotEmpty first.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public String getUserCountByAddress(Wheres wheres, Long bpId, Integer isBindWechat, String province, String city,
										   String district, String community, String address) {

		Class<? extends IEntity> entityClass = OrgUser4TelEntity.class;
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
		if(StringUtils.isNotEmpty(province) || StringUtils.isNotEmpty(city) || StringUtils.isNotEmpty(district)
				|| StringUtils.isNotEmpty(community) || StringUtils.isNotEmpty(address) || bpId != null) {
			// This join is added only when bpId or at least one address part is present. It
			// matches address rows with user_type 1 whose user_id equals tt.id, and each condition
			// below extends its ON clause.
			String joinSql = "JOIN t_user_address addressT on addressT.user_type = 1 and tt.id = addressT.user_id ";
			String subSql = "";
			// bpId is assigned rather than appended because it is the first condition that can be
			// added.
			if(bpId != null) {
				subSql = " and addressT.link_bp_id=" + bpId;
			}
			// Province, city and district must match exactly, while community and address match
			// anywhere as a substring, e.g. community ab gives like'%ab%'.
			if(StringUtils.isNotEmpty(province)) {
				subSql += " and addressT.province='" + escapeSql(province) + "'";
			}
			if(StringUtils.isNotEmpty(city)) {
				subSql += " and addressT.city='" + escapeSql(city) + "'";
			}
			if(StringUtils.isNotEmpty(district)) {
				subSql += " and addressT.district='" + escapeSql(district) + "'";
			}
			if(StringUtils.isNotEmpty(community)) {
				subSql += " and addressT.community like'%" + escapeSql(community) + "%'";
			}
			if(StringUtils.isNotEmpty(address)) {
				subSql += " and addressT.address like'%" + escapeSql(address) + "%'";
			}
			sqlBuf.append(joinSql + subSql);
		}

		// Only the value 1 adds the wechat join; 0 or null leave users unfiltered by wechat. As an
		// inner join, it keeps only users whose tel equals some member_tel.
		if(isBindWechat != null && isBindWechat == 1) {
			String joinSql = " JOIN t_org_user_wechat wechatT on wechatT.member_tel = tt.tel ";
			sqlBuf.append(joinSql);
		}

		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);

		// The derived table a lets count(1) count the rows of the joined result.
		String sql = "select count(1) as count from (select 1 from " + tableName + " as tt " + sqlBuf.toString() + ") a";
		return sql;
	}

	public String getUserByAddress(Wheres where, Long bpId, Integer isBindWechat, String province, String city,
								   String district, String community, String address, Integer pageNum, Integer pageSize) throws Exception {

		Class<? extends IEntity> entityClass = OrgUser4TelEntity.class;
		StringBuffer sql = new StringBuffer();
		sql.append("select");
		Table atable = entityClass.getAnnotation(Table.class);
		// Returns an empty string if the entity lacks @Table.
		if(atable == null)
			return "";
		String tableName = atable.name();
		// 找到entity和mapper
		EntityMetaSet entityMetaSet = new EntityMetaSet();
		// The meta comes from a fresh EntityMetaSet holding just this class, not from
		// SqlMapProvider as in the count method.
		entityMetaSet.add(entityClass);
		Pair<IEntityMeta<?> , IEntityHelper> metaPair = entityMetaSet.getMetaPair(entityClass);

		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		List<EntityField> lists = entityMeta.getQuery();
		// 拼接select
		String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
		sql.append(selectsql);
		// The four wechat columns are selected only together with the wechat join below, because
		// they refer to alias wechatT.
		if(isBindWechat != null && isBindWechat == 1) {
			sql.append(",wechatT.weixin_id as wechatAppId,wechatT.openid as wechatOpenId,wechatT.nick_name as wechatNickName ,wechatT.id as " +
					"userId4Wechat");
		}
		// 表格
		sql.append(" from " + tableName + " as tt ");
		//拼接sql
		if(StringUtils.isNotEmpty(province) || StringUtils.isNotEmpty(city) || StringUtils.isNotEmpty(district)
				|| StringUtils.isNotEmpty(community) || StringUtils.isNotEmpty(address) || bpId != null) {
			// These are the same address join and conditions as in getUserCountByAddress, so the
			// count and the page cover the same rows.
			String joinSql = " JOIN t_user_address addressT on addressT.user_type = 1 and tt.id = addressT.user_id ";
			String subSql = "";
			if(bpId != null) {
				subSql = " and addressT.link_bp_id=" + bpId;
			}
			if(StringUtils.isNotEmpty(province)) {
				subSql += " and addressT.province='" + escapeSql(province) + "'";
			}
			if(StringUtils.isNotEmpty(city)) {
				subSql += " and addressT.city='" + escapeSql(city) + "'";
			}
			if(StringUtils.isNotEmpty(district)) {
				subSql += " and addressT.district='" + escapeSql(district) + "'";
			}
			if(StringUtils.isNotEmpty(community)) {
				subSql += " and addressT.community like'%" + escapeSql(community) + "%'";
			}
			if(StringUtils.isNotEmpty(address)) {
				subSql += " and addressT.address like'%" + escapeSql(address) + "%'";
			}
			sql.append(joinSql + subSql);
		}

		if(isBindWechat != null && isBindWechat == 1) {
			String joinSql = " JOIN t_org_user_wechat wechatT on wechatT.member_tel = tt.tel ";
			sql.append(joinSql);
		}
		// where
		String wheresql = where.validateWhere(lists, "tt");
		// order
		String ordersql = where.validateOrder(lists, true, "tt");
		// The order text is appended after the where text.
		sql.append(wheresql).append(ordersql);

		// 呼呼~生成完成
		Integer pageNo = pageNum;
		// Page numbers are zero-based: pageNum 3 with pageSize 10 gives limit 30, 10. pageSize
		// alone means page 0, and pageNum alone adds no limit.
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
