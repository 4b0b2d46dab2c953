/*
 * Builds SQL over the house worker order link table, aliased tt, joined with
 * t_userfetch_order_link restricted to the houseworker order type. One method counts the matching
 * rows, the other lists them with ordering and paging. Both optionally narrow the join to one
 * user_fetch_id and then append the Wheres conditions checked against the entity's query fields.
 */
package com.obbedex.housekeeping.webbase.module.order.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderFetchGenSql {
    protected static final Logger logger = LoggerFactory.getLogger(OrderFetchGenSql.class);

    /**
     * 查询获取的订单记录数量
     *
     */
    public String genFetchCount4Count(Wheres wheres, Long userFetchId) {

        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;

        // 获取表名
        Table tableAnnotation = entityClass.getAnnotation(Table.class);
        // The table name comes from the entity's @Table annotation; without one, calling name() on
        // null throws NullPointerException.
        String tableName = tableAnnotation.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        // Throws IllegalArgumentException when no entity meta is registered for the class.
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        // 获取实体获取字段
        List<EntityField> lists = entityMeta.getQuery();

        // 生成字段 where   语句
        StringBuffer sqlBuf = new StringBuffer();

        // 常规数据
        String joinSql= "JOIN t_userfetch_order_link LinkT on LinkT.order_id = tt.id and LinkT.order_type = " + OrderTypeEnum.houseworker.getIndex();

        // A null userFetchId adds no user filter, so link rows of every user with the houseworker
        // type are included.
        String subSql = "";
        if (userFetchId != null) {
            subSql +=" and LinkT.user_fetch_id=" + userFetchId;
        }
        sqlBuf.append(joinSql + subSql);

        String wheresql = wheres.validateWhere(lists, "tt");
        // The joined query is then wrapped as a subquery and counted, so each joined row counts
        // once: an order with two matching rows in t_userfetch_order_link counts twice.
        sqlBuf.append(wheresql);

        // 组合数据
        String sql = "select count(1) as count from (select 1 from "+tableName+" as tt "+sqlBuf.toString()+") a";

        // 返回语句
        return sql;
    }

    /**
     * 生成一次主动搜索的SQL语句
     *
     */
    public String genFetchOrderListSql(Wheres wheres, Long userFetchId, Integer pageNum, Integer pageSize) {

        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;

        // 获取表名
        Table tableAnnotation = entityClass.getAnnotation(Table.class);
        String tableName = tableAnnotation.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        // 生成字段 where   语句
        StringBuffer sqlBuf = new StringBuffer();

        // 获取实体获取字段
        List<EntityField> lists = entityMeta.getQuery();

        // The select list is built from the entity's query fields under alias tt and appended
        // directly after the select keyword.
        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
        sqlBuf.append("select");
        sqlBuf.append(selectsql);
        sqlBuf.append(" from " + tableName + " as tt ");

        // 常规数据
        String joinSql= " JOIN t_userfetch_order_link LinkT on LinkT.order_id = tt.id and LinkT.order_type = " + OrderTypeEnum.houseworker.getIndex();

        String subSql = "";
        if (userFetchId != null) {
            subSql +=" and LinkT.user_fetch_id=" + userFetchId;
        }
        sqlBuf.append(joinSql + subSql);

        String wheresql = wheres.validateWhere(lists, "tt");

        // 默认都是降序
        String ordersql = wheres.validateOrder(lists, true, "tt");

        // Conditions must come before ordering, and paging is appended after both because limit
        // ends the statement.
        sqlBuf.append(wheresql).append(ordersql);

        // 查询语句
        Integer pageNo = pageNum;
        // Pages are zero-based: a null page becomes 0 and a null size becomes 50, so with neither
        // given the query ends in limit 0, 50.
        if(pageNum == null) pageNo = 0;

        if(pageSize ==null) pageSize = 50;

        // 分页语句
        if(pageNo != null && pageSize != null) {
            // The offset is page times size: page 2 with size 20 gives limit 40, 20.
            int offset = pageNo * pageSize;
            int size = pageSize;
            sqlBuf.append(" limit "+offset +", "+size);
        }

        // 返回语句
        return sqlBuf.toString();
    }

}
