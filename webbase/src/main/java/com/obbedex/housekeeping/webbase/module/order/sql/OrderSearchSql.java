/*
 * Builds one query listing house worker order link rows whose house service order matches one
 * customer and one goods item and was booked after a given time. The link table, aliased tt, is
 * inner joined to t_order_houseservice by order code, and the customer and goods filters are added
 * to that join. The Wheres conditions and ordering, checked against the entity's query fields,
 * follow.
 */
package com.obbedex.housekeeping.webbase.module.order.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderSearchSql {


    protected static final Logger logger = LoggerFactory.getLogger(OrderSearchSql.class);

    public String getLinksByCustomer(Wheres where, Long goodsId, Integer goodsType
            , Long customerUserId, Integer customerUserType, Long minTime)
            throws Exception {


        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;

        // 生成字段where  语句
        StringBuffer sql = new StringBuffer();
        sql.append("select");
        //获取表名
        Table tableAnnotation = entityClass.getAnnotation(Table.class);

        // Without a @Table annotation the method returns an empty string instead of SQL.
        if(tableAnnotation == null) return "";
        String tableName = tableAnnotation.name();


        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        //获取实体获取字段
        List<EntityField> lists = entityMeta.getQuery();

        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");

        sql.append(selectsql);
        sql.append(" from " + tableName + " as tt ");


        // 常规数据
        String joinSql= " JOIN t_order_houseservice serviceOrderT on serviceOrderT.code = tt.order_code ";


        String subSql = "";
        // Each argument is written into the text as is, so a null one becomes null in the
        // comparison and matches no row; book_time must be strictly later than minTime.
        subSql +=" and serviceOrderT.goods_id= "+goodsId;

        subSql +=" and serviceOrderT.goods_type= "+goodsType;

        subSql +=" and serviceOrderT.customer_user_id= "+customerUserId;
        subSql +=" and  serviceOrderT.customer_user_type= "+customerUserType;
        subSql +=" and  serviceOrderT.book_time> "+minTime;
        sql.append(joinSql+subSql);

        // 系统内置查询参数的生成逻辑
        String wheresql = where.validateWhere(lists, "tt");
        // 默认都是降序
        String ordersql = where.validateOrder(lists, true, "tt");

        sql.append(wheresql).append(ordersql);

        return sql.toString();
    }


}
