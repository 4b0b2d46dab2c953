/*
 * Builds, logs and returns one statistics query over the house service order table, inner joined
 * to the eshop order table by order code and corp and restricted to eshop orders paid successfully
 * within a time window, optionally for one bp. The select list and the group clause are passed in
 * by the caller as raw text. The extra conditions come from Wheres, checked against the entity's
 * query fields under alias tt.
 */
package com.obbedex.housekeeping.webbase.module.order.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生成订单统计的查询SQL
 *
 */
public class GenSql4BPStats1 {

    protected static final Logger logger = LoggerFactory.getLogger(GenSql4BPStats1.class);

    /**
     * 生成一次统计请求的SQL语句
     *
     */
    public static String genStatsSql4Eshop(Wheres wheres, String fields, String groupBy, long startTime, long endTime, Long bpId){
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;

        // 获取表名
        Table tableAnnotation = entityClass.getAnnotation(Table.class);
        String tableName = tableAnnotation.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        // Throws IllegalArgumentException when no entity meta is registered for the class.
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        // 生成字段 where   语句
        StringBuffer sqlBuf = new StringBuffer();

        // 获取实体获取字段
        List<EntityField> lists = entityMeta.getQuery();
        sqlBuf.append("select ");
        sqlBuf.append(fields);
        sqlBuf.append(" from "+tableName+" as tt ");


        // 常规数据
        String joinSql= "JOIN t_eshop_org_order eshopT on tt.eorderCode = eshopT.code and tt.corp_id=eshopT.corp_id ";
        sqlBuf.append(joinSql);

        // Both bounds are exclusive and sit in the join's ON clause, so unmatched orders drop out:
        // with startTime 100 and endTime 200, pay_time 101 to 199 counts.
        sqlBuf.append(" and eshopT.pay_time<"+endTime+" and eshopT.pay_time>"+startTime);

        sqlBuf.append(" and eshopT.pay_status="+ OrderPayStatusEnum.PAY_SUCCESS.getIndex());

        if(bpId != null){
            sqlBuf.append(" and eshopT.bp_id="+bpId);
        }

        String wheresql = wheres.validateWhere(lists, "tt");
        sqlBuf.append(wheresql);

        // 分组语句
        sqlBuf.append(" " + groupBy);

        // groupBy was appended verbatim after one space, so the caller must supply the whole
        // clause including its keyword; the finished SQL is logged at info level before it is
        // returned.
        logger.info(sqlBuf.toString());

        return sqlBuf.toString();
    }



}
