/*
 * Builds SQL text for house service order statistics: order counts, sums of actual and due
 * payment, and order rows joined with contract state. Each method reads the table name from the
 * @Table annotation on HouseServiceOrderEntity and the query fields from SqlMapProvider's
 * metadata. It then appends optional join and filter text and the where text that
 * Wheres.validateWhere produces for alias "tt". The two count methods wrap the built text in
 * "select count(1) as count from (select 1 ...) a". The other two return their text directly.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.sql;

import com.google.common.base.Preconditions;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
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

import org.apache.commons.lang3.StringUtils;

public class HouseServiceOrderGenSql {

    /**
     * 统计一共有多少订单
     */
    public String genSql4OrderCount(
            Wheres wheres, String category) {
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
        // getAnnotation returns null when the entity has no @Table, so the next line would then
        // throw NullPointerException.
        Table tableAnnotation = entityClass.getAnnotation(Table.class);
        String tableName = tableAnnotation.name();
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        // A missing metadata pair fails with IllegalArgumentException before any SQL is built.
        Preconditions.checkArgument(metaPair != null,
                "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;
        // These query fields are what validateWhere is given to build the where text against the
        // "tt" alias.
        List<EntityField> lists = entityMeta.getQuery();
        StringBuffer sqlBuf = new StringBuffer();
        // The product join is added only for a non-empty category, so with no category every order
        // row is counted regardless of goods type.
        if (StringUtils.isNotEmpty(category)) {
            String joinSql =
                    "JOIN t_org_pdservice pdT on tt.goods_id = pdT.id and tt.goods_type = "
                            + GoodsTypeEnum.service.getIndex();
            String subSql = "";
            if (StringUtils.isNotEmpty(category)) {
                // The category is quoted as a literal after escaping, e.g. "a'b" gives " and
                // pdT.category='a''b'".
                subSql = subSql + " and pdT.category='" + escapeSqlLiteral(category) + "'";
            }
            sqlBuf.append(joinSql + subSql);
        }
        // The where text is appended after the join, so the join and its ON conditions come first
        // in the FROM part.
        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);

        // The inner query yields one constant per joined row, and the outer count(1) counts those
        // rows.
        String sql = "select count(1) as count from (select 1 from " + tableName + " as tt "
                + sqlBuf.toString() + ") a";
        return sql;
    }


    /**
     * 统计订单实付金额与应付金额的合计
     */
    public String genStatsPaymentSql(
            Wheres wheres, String category) {
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
        Table tableAnnotation = entityClass.getAnnotation(Table.class);
        String tableName = tableAnnotation.name();
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null,
                "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;
        StringBuffer sqlBuf = new StringBuffer();
        List<EntityField> lists = entityMeta.getQuery();
        // Both sums cover only the rows left after the optional category join and the where text.
        String fields = " sum(tt.actual_payment) as actualPayment, sum(tt.payment) as payment ";
        sqlBuf.append(fields);
        // No SELECT keyword is written, so the returned string starts with the sum column list.
        sqlBuf.append(" from " + tableName + " as tt ");
        if (StringUtils.isNotEmpty(category)) {
            String joinSql =
                    " JOIN t_org_pdservice pdT on tt.goods_id = pdT.id and tt.goods_type = "
                            + GoodsTypeEnum.service.getIndex();
            String subSql = "";
            if (StringUtils.isNotEmpty(category)) {
                subSql = subSql + " and pdT.category='" + escapeSqlLiteral(category) + "'";
            }
            sqlBuf.append(joinSql + subSql);
        }
        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);

        return sqlBuf.toString();
    }


    /**
     * 统计一共有多少订单（关联合同）
     */
    public String genSql4OrderCountWithContract(
            Wheres wheres, Integer contractState) {
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
        Table tableAnnotation = entityClass.getAnnotation(Table.class);
        String tableName = tableAnnotation.name();
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null,
                "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;
        List<EntityField> lists = entityMeta.getQuery();
        StringBuffer sqlBuf = new StringBuffer();

        // A LEFT JOIN keeps orders that have no contract with the same code and corp_id; their cT
        // columns are NULL.
        String joinSql =
                "LEFT JOIN t_contract_info cT on tt.contract_no = cT.code and tt.corp_id = cT.corp_id ";
        String subSql = "";
        sqlBuf.append(joinSql + subSql);
        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);
        // A NULL contract_state never equals the given value, so this filter also drops orders
        // with no matching contract.
        if (contractState != null) {
            // The contract state is appended after the where text; it opens a WHERE itself when
            // validateWhere returned empty text, and otherwise continues that clause with "and".
            sqlBuf.append((StringUtils.isBlank(wheresql) ? " where" : " and")
                    + " cT.contract_state=" + contractState + " ");
        }
        String sql = "select count(1) as count from (select 1 from " + tableName + " as tt "
                + sqlBuf.toString() + ") a";
        return sql;
    }


    /**
     * 查询订单及其关联合同的状态
     */
    public String genStatsPaymentSqlWithContract(
            Wheres wheres, Integer contractState) {
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
        Table tableAnnotation = entityClass.getAnnotation(Table.class);
        String tableName = tableAnnotation.name();
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null,
                "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;
        StringBuffer sqlBuf = new StringBuffer();
        List<EntityField> lists = entityMeta.getQuery();
        // The entity's query columns come first, and the contract state column is appended after
        // them with a leading comma.
        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
        sqlBuf.append(selectsql);
        sqlBuf.append(", cT.contract_state as contractState ");
        sqlBuf.append(" from " + tableName + " as tt ");



        // The contract is matched on both contract number and corp_id, so a code shared across
        // corps does not cross-join.
        String joinSql =
                " LEFT JOIN t_contract_info cT on tt.contract_no = cT.code and tt.corp_id = cT.corp_id ";
        String subSql = "";
        sqlBuf.append(joinSql + subSql);
        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);
        if (contractState != null) {
            // Same rule as in the count query: a WHERE is opened here when the where text from
            // validateWhere is empty, otherwise the filter continues it with "and".
            sqlBuf.append((StringUtils.isBlank(wheresql) ? " where" : " and")
                    + " cT.contract_state=" + contractState + " ");
        }

        // Unlike the count variant, these joined rows are returned as they are, with no count
        // wrapper.
        return sqlBuf.toString();
    }


    /**
     * 转义字符串字面量中的反斜杠和单引号
     */
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled and single quotes are doubled, e.g. it's\ becomes it''s\\; a
        // null value throws NullPointerException here.
        return value.replace("\\", "\\\\").replace("'", "''");
    }


}
