/*
 * Builds raw SQL strings for a count query and a paged select over the table named by the @Table
 * annotation on OrgUser4WechatEntity, aliased tt. Both methods get the entity's query fields from
 * SqlMapProvider.getMetaPair and hand them, with alias tt, to the Wheres object that writes the
 * where text. When any address filter is given, both optionally inner-join t_user_address in the
 * same way. Filter values are written straight into the SQL text: strings pass through escapeSql
 * first, and bpId is appended as a number. The class keeps no state, so the two methods can be
 * called in any order.
 */
package com.obbedex.housekeeping.webbase.module.user.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class User4WechatSearchSql {

    protected static final Logger logger = LoggerFactory.getLogger(User4WechatSearchSql.class);

    // 转义单引号字符串字面量中的值
    private static String escapeSql(String value) {
        // Doubles each backslash, then each single quote, so the value can sit between the single
        // quotes the callers add; O'Hara becomes O''Hara and a\b becomes a\\b. Callers only pass
        // values that StringUtils.isNotEmpty accepted, so null never reaches it.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns a count query; the address join is added only when bpId or one of province, city,
     * district, community, address is given.
     */
    public String getUserCountByAddress(Wheres wheres ,Long bpId,Integer isBindTel,String province,String city,String district,String community,String address){
        Class<? extends IEntity> entityClass = OrgUser4WechatEntity.class;
        Table atable = entityClass.getAnnotation(Table.class);
        String tableName = atable.name();

        // checkArgument throws IllegalArgumentException when no metadata is registered for the
        // entity class.
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        List<EntityField> lists = entityMeta.getQuery();
        StringBuffer sqlBuf = new StringBuffer();
        // The join is inner, so users with no address row meeting every condition drop out; with
        // all six filters absent no join is added.
        if(StringUtils.isNotEmpty(province) || StringUtils.isNotEmpty(city) || StringUtils.isNotEmpty(district)|| StringUtils.isNotEmpty(community) || StringUtils.isNotEmpty(address) || (bpId != null) ){
            String joinSql = "JOIN t_user_address addressT on addressT.user_type = 2 and tt.id = addressT.user_id ";
            String subSql = "";
            // Each filter starts with " and " and follows straight after the ON condition, so it
            // limits which address rows join; bpId 7 and city X add " and addressT.link_bp_id=7
            // and addressT.city='X'".
            if(bpId != null){
                subSql = subSql + " and addressT.link_bp_id="+bpId;
            }
            if(StringUtils.isNotEmpty(province)){
                subSql = subSql + " and addressT.province='" + escapeSql(province) + "'";
            }
            if(StringUtils.isNotEmpty(city)){
                subSql = subSql + " and addressT.city='" + escapeSql(city) + "'";
            }
            if(StringUtils.isNotEmpty(district)){
                subSql = subSql + " and addressT.district='" + escapeSql(district) + "'";
            }
            if(StringUtils.isNotEmpty(community)){
                // LIKE with % on both sides matches substrings; escapeSql leaves % and _ in the
                // value, where they act as wildcards.
                subSql = subSql + " and addressT.community like'%" + escapeSql(community) + "%'";
            }
            if(StringUtils.isNotEmpty(address)){
                subSql = subSql + " and addressT.address like'%" + escapeSql(address) + "%'";
            }
            sqlBuf.append(joinSql + subSql);
        }

        if(isBindTel != null && isBindTel == 1){
        }

        // The where text comes after the join, so its conditions on tt are applied to the joined
        // rows.
        String wheresql = wheres.validateWhere(lists,"tt");
        sqlBuf.append(wheresql);

        // Counting rows of a derived table named a gives the number of joined rows, with no
        // ordering or paging.
        String sql = "select count(1) as count from (select 1 from "+tableName+" as tt "+ sqlBuf.toString()+") a";

        return sql;
    }

    public String getUserByAddress(Wheres where,Long bpId,Integer isBindTel,String province,String city,String district,String community,String address,Integer pageNum,Integer pageSize)throws Exception{
        Class<? extends IEntity> entityClass = OrgUser4WechatEntity.class;
        StringBuffer sql = new StringBuffer();
        sql.append("select");
        Table atable = entityClass.getAnnotation(Table.class);
        // An entity without @Table yields an empty string instead of SQL, and callers must handle
        // that value.
        if(atable == null){
            return  "";
        }
        String tableName = atable.name();
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        List<EntityField> lists = entityMeta.getQuery();
        // The column list comes from the same query fields later used for the where and order
        // clauses, each qualified with alias tt.
        String selectsql = SqlMapProvider.getSelectSql(lists,"tt");
        sql.append(selectsql);
        sql.append(" from "+tableName+" as tt ");

        // Same join and filters as the count query, so a count and its pages cover the same rows.
        if(StringUtils.isNotEmpty(province) || StringUtils.isNotEmpty(city) || StringUtils.isNotEmpty(district)|| StringUtils.isNotEmpty(community) || StringUtils.isNotEmpty(address) || (bpId != null) ){
            String joinSql = " JOIN t_user_address addressT on addressT.user_type = 2 and tt.id = addressT.user_id ";
            String subSql = "";
            if(bpId != null){
                subSql = subSql + " and addressT.link_bp_id="+bpId;
            }
            if(StringUtils.isNotEmpty(province)){
                subSql = subSql + " and addressT.province='" + escapeSql(province) + "'";
            }
            if(StringUtils.isNotEmpty(city)){
                subSql = subSql + " and addressT.city='" + escapeSql(city) + "'";
            }
            if(StringUtils.isNotEmpty(district)){
                subSql = subSql + " and addressT.district='" + escapeSql(district) + "'";
            }
            if(StringUtils.isNotEmpty(community)){
                subSql = subSql + " and addressT.community like'%" + escapeSql(community) + "%'";
            }
            if(StringUtils.isNotEmpty(address)){
                subSql = subSql + " and addressT.address like'%" + escapeSql(address) + "%'";
            }
            sql.append(joinSql + subSql);
        }

        String wheresql = where.validateWhere(lists,"tt");
        // Order text follows the where text, and paging is appended last, the order SQL needs.
        String ordersql = where.validateOrder(lists,true,"tt");
        sql.append(wheresql).append(ordersql);

        Integer pageNo = pageNum;
        // A page size with no page number means the first page; without a page size no limit is
        // added at all.
        if(pageSize != null && pageNum == null){
            pageNo = 0;
        }

        if(pageNo != null && pageSize != null){
            // Pages are zero-based: pageNum 2 and pageSize 20 give " limit 40, 20", rows 41 to 60.
            int offset = pageNo * pageSize;
            int size = pageSize;
            sql.append(" limit "+offset+", "+size);
        }
        return sql.toString();
    }

}
