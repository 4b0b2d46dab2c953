/*
 * Builds a SQL select string for order-link rows, joined to the service-order table and narrowed
 * by goods, customer and booking time, then followed by where and order clauses that the Wheres
 * object validates against the entity's query fields. Entity metadata is looked up through a new
 * EntityMetaSet on each call.
 */
package com.obbedex.housekeeping.webbase.module.order;

import com.google.common.base.Preconditions;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderSearchSql {
    protected static final Logger logger = LoggerFactory.getLogger(OrderSearchSql.class);

    /**
     * Returns an empty string when the entity class has no Table annotation. Each numeric argument
     * is concatenated as text, so a null argument appears as the word null.
     */
    public String getLinksByCustomer(Wheres where, Long goodsId, Integer goodsType, Long customerUserId, Integer customerUserType, Long minTime) throws Exception {
        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;

        StringBuffer sql = new StringBuffer();
        sql.append("select");
        Table atable = entityClass.getAnnotation(Table.class);
        if (atable == null) {
            return "";
        }
        String tableName = atable.name();

        EntityMetaSet entityMetaSet = new EntityMetaSet();
        entityMetaSet.add(entityClass);
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet.getMetaPair(entityClass);
        // Throws IllegalArgumentException when no metadata pair is registered for the entity.
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        List<EntityField> lists = entityMeta.getQuery();
        // The same tt alias is used in the from clause and in the where and order calls, so the
        // column references line up.
        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");

        sql.append(selectsql);
        sql.append(" from " + tableName + " as tt ");
        //加入关联
        String joinSql = " JOIN t_order_houseservice serviceOrderT on serviceOrderT.code = tt.order_code ";
        // These conditions begin with "and", so they extend the join's on clause. For example,
        // goodsId 5 appends "and serviceOrderT.goods_id= 5".
        String subSql = " and serviceOrderT.goods_id= " + goodsId;
        subSql += " and serviceOrderT.goods_type= " + goodsType;
        subSql += " and serviceOrderT.customer_user_id= " + customerUserId;
        subSql += " and  serviceOrderT.customer_user_type= " + customerUserType;
        subSql += " and  serviceOrderT.book_time> " + minTime;
        sql.append(joinSql+subSql);

        String wheresql = where.validateWhere(lists, "tt");

        String ordersql = where.validateOrder(lists, true, "tt");

        // The where text is appended after the join, and the order text comes last.
        sql.append(wheresql).append(ordersql);
        return sql.toString();
    }

}
