/*
 * Builds one statistics SQL query over the house-service order table, inner-joined to the eshop
 * order table on order code and corp id and limited to successfully paid eshop orders in a
 * pay-time window. The caller supplies the select list, the group-by text and a Wheres filter; the
 * method only concatenates them, logs the SQL and returns it.
 */
package com.obbedex.housekeeping.webbase.module.order.sql;

import com.google.common.base.Preconditions;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class  GenSql4BPStats1 {
	protected final static Logger logger = LoggerFactory.getLogger(GenSql4BPStats1.class);

    public static String genStatsSql4Eshop(Wheres wheres, String fields, String groupBy,long startTime,long endTime) {
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
        Table atable = entityClass.getAnnotation(Table.class);
        String tableName = atable.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        // Throws IllegalArgumentException when no meta is registered for the entity.
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        StringBuffer sqlBuf = new StringBuffer();
        List<EntityField> lists = entityMeta.getQuery();

        sqlBuf.append("select ");
        sqlBuf.append(fields);
        sqlBuf.append(" from " + tableName+" as tt ");
        String joinSql="JOIN t_eshop_org_order eshopT on tt.order_code = eshopT.code and tt.corp_id=eshopT.corp_id ";
        sqlBuf.append(joinSql);
        // Both bounds are exclusive: with startTime 100 and endTime 200, only pay_time 101 to 199
        // passes.
        sqlBuf.append(" and eshopT.pay_time<"+endTime+" and eshopT.pay_time>"+startTime);
        sqlBuf.append(" and eshopT.pay_status="+OrderPayStatusEnum.PAY_SUCCESS.getIndex());
        // The filter is rendered against the entity's query fields with the alias tt and appended
        // right after the join conditions, so its text needs its own leading keyword or connector.
        String wheresql=wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);
        // Appended verbatim, so the caller must include the group by keyword, or pass an empty
        // string.
        sqlBuf.append(" "+groupBy);
        logger.info(sqlBuf.toString());
        return sqlBuf.toString();
    }



}
