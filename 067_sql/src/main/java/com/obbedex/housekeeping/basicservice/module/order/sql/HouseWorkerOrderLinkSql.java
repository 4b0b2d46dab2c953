/*
 * Builds two SQL strings over the house worker order link table, joined to the house service order
 * table, for links whose order is finished, has passed all three audit states and has no cash
 * fetch id yet. genCanFetchCashSql sums each worker's share of the order payment, grouped by
 * worker, and genCanFetchCashOrderSql lists the matching link rows with optional paging. Both read
 * the table name from the entity's Table annotation and the query fields from its entity meta.
 * Caller filters and sorting come from Wheres, checked against those fields under the alias t.
 */
package com.obbedex.housekeeping.basicservice.module.order.sql;

import com.google.common.base.Preconditions;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.EntityMetaSet;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

/**
 * Builds SQL for house worker order links that are finished, fully audited and not yet cashed out.
 */
public class HouseWorkerOrderLinkSql {

    public static String genCanFetchCashSql(Wheres where) throws Exception {
        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;
        StringBuffer sql = new StringBuffer();

        sql.append("select");

        Table atable = entityClass.getAnnotation(Table.class);
        // Without a Table annotation the method returns an empty string rather than SQL.
        if (atable == null)
            return "";
        String tableName = atable.name();
        EntityMetaSet entityMetaSet = new EntityMetaSet();
        entityMetaSet.add(entityClass);
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet.getMetaPair(entityClass);
        // Throws IllegalArgumentException when the entity meta cannot be built.
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        List<EntityField> lists = entityMeta.getQuery();

        // Each link earns its ratio times the order's actual payment; for example, a ratio of 0.3
        // on a payment of 200 adds 60 to that worker's money.
        sql.append(" t.order_id,t.houseworker_id,t.houseworker_mobile,t.houseworker_name\n,sum(t.devided_ratio*oT.actual_payment) as money ");

        sql.append(" from " + tableName + " as t ");

        StringBuffer joinSql = new StringBuffer();
        // The filters sit in the ON clause of an inner join, so links failing any of them drop out
        // of the result.
        joinSql.append(" JOIN t_order_houseservice oT on  t.order_id = oT.id and t.corp_id=oT.corp_id and t.order_progress=oT.order_progress");
        joinSql.append(" and oT.order_progress=" + Order4ProgressEnum.finished.getIndex());
        // A cash fetch id of null or 0 both count as not yet fetched.
        joinSql.append(" and (t.user_fetch_cash_id is null or t.user_fetch_cash_id=0)");
        joinSql.append(" and oT.financial_verification_state=" + AuditStateEnum.Pass.getIndex());
        joinSql.append(" and oT.financial_audit_state=" + AuditStateEnum.Pass.getIndex());
        joinSql.append(" and oT.audit_state=" + AuditStateEnum.Pass.getIndex());

        sql.append(joinSql);

        // The query field list and the alias t are passed so that the caller's conditions and sort
        // are built against this entity's columns.
        String wheresql = where.validateWhere(lists, "t");
        String ordersql = where.validateOrder(lists, true, "t");

        sql.append(wheresql);
        // Grouping must come after the where part and before the order part for the statement to
        // be valid SQL.
        sql.append(" group by t.houseworker_id ");
        sql.append(ordersql);
        return sql.toString();
    }

    public static String genCanFetchCashOrderSql(Wheres where, Integer pageNum, Integer pageSize) throws Exception {
        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;
        StringBuffer sql = new StringBuffer();

        sql.append("select");

        Table atable = entityClass.getAnnotation(Table.class);
        if (atable == null)
            return "";
        String tableName = atable.name();
        EntityMetaSet entityMetaSet = new EntityMetaSet();
        entityMetaSet.add(entityClass);
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        List<EntityField> lists = entityMeta.getQuery();

        // Selects every query field of the entity under the alias t, not a money total.
        String selectsql = SqlMapProvider.getSelectSql(lists, "t");
        sql.append(selectsql);

        sql.append(" from " + tableName + " as t ");

        StringBuffer joinSql = new StringBuffer();
        joinSql.append(" JOIN t_order_houseservice oT on  t.order_id = oT.id and t.corp_id=oT.corp_id and t.order_progress=oT.order_progress");
        joinSql.append(" and oT.order_progress=" + Order4ProgressEnum.finished.getIndex());
        joinSql.append(" and (t.user_fetch_cash_id is null or t.user_fetch_cash_id=0)");
        joinSql.append(" and oT.financial_verification_state=" + AuditStateEnum.Pass.getIndex());
        joinSql.append(" and oT.financial_audit_state=" + AuditStateEnum.Pass.getIndex());
        joinSql.append(" and oT.audit_state=" + AuditStateEnum.Pass.getIndex());

        sql.append(joinSql);

        String wheresql = where.validateWhere(lists, "t");
        String ordersql = where.validateOrder(lists, true, "t");

        sql.append(wheresql);
        sql.append(ordersql);

        // A page size without a page number means the first page
        Integer pageNo = pageNum;
        if (pageSize != null && pageNum == null) {
            pageNo = 0;
        }

        if (pageNo != null && pageSize != null) {
            // Page numbers are zero-based: page 2 with size 10 gives "limit 20, 10". With no page
            // size, no limit clause is added, even when a page number is given.
            int offset = pageNo * pageSize;
            int size = pageSize;
            sql.append(" limit " + offset + ", " + size);
        }

        return sql.toString();
    }
}
