/*
 * Builds raw SQL strings for house-worker order link rows: rows whose commission can be withdrawn,
 * and the rows or row count tied to one user fetch record. Each method takes the table name from
 * the entity's @Table annotation and gets the entity's query field list from its meta pair. Wheres
 * turns the caller's filters and ordering into fragments for the table alias, and fixed join
 * conditions are built from enum indexes. Paging appends "limit offset, size", with page numbers
 * counted from zero. Calls share no state.
 */
package com.obbedex.housekeeping.basicservice.module.order.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.EntityMetaSet;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static SQL builders for the house-worker order link entity; the SQL text is returned, not
 * executed.
 */
public class HouseWorkerOrderLinkSql {

    protected final static Logger logger = LoggerFactory.getLogger(HouseWorkerOrderLinkSql.class);

    /**
     * 获取 可以提现的佣金的订单
     * @param where
     * @param pageNum
     * @param pageSize
     * @return
     * @throws Exception
     */
    public static String genCanFetchCashOrderSql(Wheres where, Integer pageNum, Integer pageSize) throws Exception {
        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;
        final StringBuffer sql = new StringBuffer();
        sql.append("select");
        Table atable = entityClass.getAnnotation(Table.class);
        if (atable == null) {
            return "";
        }
        String tableName = atable.name();
        // Registers the entity class in a new meta set and reads its meta back; checkArgument
        // throws IllegalArgumentException if none is found.
        EntityMetaSet entityMetaSet = new EntityMetaSet();
        entityMetaSet.add(entityClass);
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair!=null, "Can't find the meta for the Entity " + entityClass);

        IEntityMeta<?> entityMeta = metaPair.first;
        List<EntityField> lists = entityMeta.getQuery();
        String selectsql = SqlMapProvider.getSelectSql(lists, "t");
        sql.append(selectsql);
        sql.append(" from " + tableName + " as t ");

        final StringBuffer joinSql = new StringBuffer();

        // A link row is kept only if its order, corp and progress match a house-service order that
        // is finished and has passed all three audit checks.
        joinSql.append(" JOIN t_order_houseservice oT on  t.order_id = oT.id and t.corp_id=oT.corp_id and t.order_progress=oT.order_progress");
        joinSql.append(" and oT.order_progress=" + Order4ProgressEnum.finished.getIndex());
        joinSql.append(" and oT.financial_verification_state=" + AuditStateEnum.Pass.getIndex());
        joinSql.append(" and oT.financial_audit_state=" + AuditStateEnum.Pass.getIndex());
        joinSql.append(" and oT.audit_state=" + AuditStateEnum.Pass.getIndex());

        sql.append(joinSql);

        // Both fragments use the field list and alias "t", so filter and sort names resolve
        // against the link table columns.
        String wheresql = where.validateWhere(lists, "t");
        String ordersql = where.validateOrder(lists, true, "t");
        sql.append(wheresql);
        // Starts with "and", so it is joined to the where fragment; it drops link rows whose id
        // already appears as order_id of a house-worker entry in the user fetch link table.
        sql.append("and t.id not in (select linkT.order_id from t_userfetch_order_link as linkT where linkT.order_type="+ OrderTypeEnum.houseworker.getIndex() +") ");

        sql.append(ordersql);
        Integer pageNo = pageNum;
        // A page size without a page number means the first page; pageNum=2, pageSize=20 gives
        // "limit 40, 20".
        if(pageSize != null && pageNum == null){
            pageNo = 0;
        }

        if(pageNo != null && pageSize != null){
            int offset = pageNo * pageSize;
            int size = pageSize;
            sql.append(" limit " + offset + ", " + size);
        }

        return sql.toString();
    }

    /**
     * Counts the link rows joined to one user fetch record, using the same join and filters as
     * genFetchOrderListSql.
     */
    public static String genFetchOrderCountList(Wheres where, Long userFetchId) throws Exception{
        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;
        Table atable = entityClass.getAnnotation(Table.class);
        String tableName = atable.name();
        Pair<IEntityMeta<?>, IEntityHelper> metaPair =
            SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair!=null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;
        List<EntityField> lists = entityMeta.getQuery();
        StringBuffer sqlBuf = new StringBuffer();
        // Joins each link row to its entry in the user fetch link table by house-worker order
        // type, then narrows the join to the given userFetchId.
        String joinSql = "JOIN t_userfetch_order_link LinkT on LinkT.order_id = tt.id and LinkT.order_type = " + OrderTypeEnum.houseworker.getIndex();

        String subSql = "";
        subSql += " and LinkT.user_fetch_id=" + userFetchId;

        sqlBuf.append(joinSql + subSql);
        String wheresql = where.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);
        // The filtered rows are wrapped in a subquery aliased "a", and the outer count(1) is
        // returned in a column named count.
        String sql = "select count(1) as count from (select 1" + " from " + tableName + " as tt " + sqlBuf.toString() + ") a";

        return sql;
    }

    /**
     * Unlike the cash query, a missing page number defaults to 0 and a missing page size to 50, so
     * a limit clause is always appended.
     */
    public static String genFetchOrderListSql(Wheres wheres, Long userFetchId, Integer pageNum, Integer pageSize){
        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;
        Table atable = entityClass.getAnnotation(Table.class);
        String tableName = atable.name();
        Pair<IEntityMeta<?>, IEntityHelper> metaPair =
            SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair!=null, "Can't find the meta for the Entity " + entityClass);

        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        final StringBuffer sqlBuf = new StringBuffer();
        List<EntityField> lists = entityMeta.getQuery();
        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
        sqlBuf.append("select");
        sqlBuf.append(selectsql);
        sqlBuf.append(" from " + tableName + " as tt ");

        String joinSql = " JOIN t_userfetch_order_link LinkT on LinkT.order_id = tt.id and LinkT.order_type = " + OrderTypeEnum.houseworker.getIndex();

        String subSql = "";
        subSql += " and LinkT.user_fetch_id=" + userFetchId;

        sqlBuf.append(joinSql + subSql);

        String wheresql = wheres.validateWhere(lists, "tt");
        String ordersql = wheres.validateOrder(lists, true, "tt");

        sqlBuf.append(wheresql).append(ordersql);

        Integer pageNo = pageNum;
        if(pageNum == null) pageNo = 0;
        if(pageSize == null) pageSize = 50;

        if(pageNo != null && pageSize != null){
            int offset = pageNo * pageSize;
            int size = pageSize;
            sqlBuf.append(" limit " + offset + ", " + size);
        }
        return sqlBuf.toString();
    }
}
