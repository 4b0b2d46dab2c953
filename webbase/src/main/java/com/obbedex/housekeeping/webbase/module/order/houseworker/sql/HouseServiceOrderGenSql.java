/*
 * Generates the SQL text for the IHouseServiceOrderMapper provider methods. Each method reads the
 * table name from the entity's @Table annotation and the query fields from SqlMapProvider
 * metadata, has Wheres render the conditions against the alias tt, and then appends optional
 * joins, contract-state filters, ordering and limits. The count methods wrap an inner "select 1"
 * in an outer count(1), so rows are counted after the joins are applied. The category value is
 * quoted through escapeSqlLiteral. extendWhere and extendOrderCond are appended exactly as given,
 * and contract states are joined as integers.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.sql;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseServiceOrderGenSql {
    protected static final Logger logger = LoggerFactory.getLogger(HouseServiceOrderGenSql.class);

    // Escapes a value placed inside a single-quoted SQL string literal.
    private static String escapeSqlLiteral(String value){
        // Backslashes are doubled and quotes are doubled; for example, O'Brien becomes O''Brien
        // and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public String genSql4OrderCount(Wheres wheres, String category){
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;

        Table atable = entityClass.getAnnotation(Table.class);
        String tableName = atable.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        // Fails with IllegalArgumentException when the entity has no registered metadata.
        Preconditions.checkArgument(metaPair!=null, "Can't find the meta for the Entity "+entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;
        List<EntityField> lists = entityMeta.getQuery();

        StringBuffer sqlBuf = new StringBuffer();

        // The join is added only for a non-empty category. It limits orders to service-type goods
        // whose t_org_pdservice row has that category.
        if(StringUtils.isNotEmpty(category)){
            String joinSql = "JOIN t_org_pdservice pdT on tt.goods_id = pdT.id and tt.goods_type = "+GoodsTypeEnum.service.getIndex();
            String subSql = "";
            if(StringUtils.isNotEmpty(category)){
                subSql = subSql + " and pdT.category='"+escapeSqlLiteral(category) +"'";
            }
            sqlBuf.append(joinSql + subSql);
        }

        // The where text follows the join directly, with no separator added here.
        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);

        // For example, with category A this gives "select count(1) as count from (select 1 from
        // <table> as tt JOIN t_org_pdservice pdT on ... and pdT.category='A'<where>) a".
        String sql = "select count(1) as count from ("+"select 1 from " +tableName +" as tt "+ sqlBuf.toString() + ") a";
        return sql;
    }

    public String genStatsPaymentSql(Wheres wheres, String category){
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;

        Table atable = entityClass.getAnnotation(Table.class);
        String tableName = atable.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair!=null, "Can't find the meta for the Entity "+entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        StringBuffer sqlBuf = new StringBuffer();

        List<EntityField> lists = entityMeta.getQuery();

        sqlBuf.append("select ");

        // Aggregates over all matching rows into one row whose aliases match the entity's
        // actualPayment and payment fields.
        sqlBuf.append(" sum(tt.actual_payment) as actualPayment, sum(tt.payment) as payment ");
        sqlBuf.append(" from "+tableName +" as tt ");

        if(StringUtils.isNotEmpty(category)){
            String joinSql = " JOIN t_org_pdservice pdT on tt.goods_id = pdT.id and tt.goods_type = "+GoodsTypeEnum.service.getIndex();
            String subSql = "";
            if(StringUtils.isNotEmpty(category)){
                subSql = subSql + " and pdT.category='"+escapeSqlLiteral(category) +"'";
            }
            sqlBuf.append(joinSql + subSql);
        }

        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);

        return sqlBuf.toString();
    }

    public String genSql4OrderCountWithContract(Wheres wheres, String extendWhere, List<Integer> contractStateList){
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;

        Table atable = entityClass.getAnnotation(Table.class);
        String tableName = atable.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair!=null, "Can't find the meta for the Entity "+entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;

        List<EntityField> lists = entityMeta.getQuery();

        StringBuffer sqlBuf = new StringBuffer();
        // LEFT JOIN keeps orders that have no matching contract, so they are still counted.
        String joinSql = "LEFT JOIN t_contract_info cT on tt.contract_no = cT.code and tt.corp_id=cT.corp_id ";
        String subSql = "";
        sqlBuf.append(joinSql + subSql);

        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);
        // extendWhere is appended verbatim right after the where text, so it must bring its own
        // leading space and connective.
        if(StringUtils.isNotEmpty(extendWhere)){
            sqlBuf.append(extendWhere);
        }
        if(contractStateList != null && contractStateList.size() > 0){
            String clist = Joiner.on(",").join(contractStateList);
            // Orders with a null contract_no always pass; the others need a contract state in the
            // list. For example, [1,3] gives "cT.contract_state in (1,3)".
            sqlBuf.append(" and if (tt.contract_no is null,1=1,cT.contract_state in ("+clist+"))");
        }
        String sql = "select count(1) as count from ("+"select 1 from " +tableName +" as tt "+ sqlBuf.toString() + ") a";
        return sql;
    }

    public String genOrderListSqlWithContract(Wheres wheres, String extendWhere, String extendOrderCond, List<Integer> contractStateList, Integer pageNum, Integer pageSize){
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
        Table atable = entityClass.getAnnotation(Table.class);
        String tableName = atable.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair!=null, "Can't find the meta for the Entity "+entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        StringBuffer sqlBuf = new StringBuffer(2048);
        List<EntityField> lists = entityMeta.getQuery();

        // Builds the column list from the query fields, qualified with the tt alias.
        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
        sqlBuf.append("select");
        sqlBuf.append(selectsql);
        sqlBuf.append(" from "+tableName +" as tt ");

        String joinSql = " LEFT JOIN t_contract_info cT on tt.contract_no = cT.code and tt.corp_id=cT.corp_id ";
        String subSql = "";
        sqlBuf.append(joinSql + subSql);

        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);
        if(StringUtils.isNotEmpty(extendWhere)){
            sqlBuf.append(extendWhere);
        }
        if(contractStateList != null && contractStateList.size() > 0){
            String clist = Joiner.on(",").join(contractStateList);
            sqlBuf.append(" and if (tt.contract_no is null,1=1,cT.contract_state in ("+clist+"))");
        }

        // The leading "order by " is stripped, with a case-sensitive match, so that the Wheres
        // ordering can follow extendOrderCond. For example, "x desc" and "tt.id" give " order by x
        // desc,tt.id".
        String ordersql = StringUtils.removeStart(wheres.validateOrder(lists, false, "tt").trim(), "order by ");
        if(StringUtils.isNotEmpty(extendOrderCond)){
            sqlBuf.append(" order by "+extendOrderCond);
            if(StringUtils.isNotEmpty(ordersql)){
                sqlBuf.append(","+ordersql);
            }
        }else if(StringUtils.isNotEmpty(ordersql)){
            sqlBuf.append(" order by "+ordersql);
        }

        Integer pageNo = pageNum;
        if(pageNum == null)
            pageNo = 0;
        if(pageSize == null)
            pageSize = 50;

        if ((pageNo != null) && (pageSize != null)) {
            // A zero-based page gives the offset; for example, page 2 with size 20 gives "limit
            // 40, 20".
            int offset = pageNo*pageSize;
            int size = pageSize;
            sqlBuf.append(" limit " + offset + ", " + size);
        }

        return sqlBuf.toString();
    }
}
