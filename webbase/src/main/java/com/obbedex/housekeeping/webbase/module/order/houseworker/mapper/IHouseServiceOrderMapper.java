/*
 * MyBatis mapper for house service orders that adds counting, payment-sum, e-shop stats and
 * contract-aware listing queries to the inherited EntityMapper methods. The SQL for each one is
 * generated at call time by a provider method, which receives the arguments in the same order.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.mapper;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.order.houseworker.sql.HouseServiceOrderGenSql;
import com.obbedex.housekeeping.webbase.module.order.sql.GenSql4BPStats1;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IHouseServiceOrderMapper extends EntityMapper<HouseServiceOrderEntity> {
    /**
     * keysearch fills the provider's category argument; it adds a service-category join and filter
     * when non-empty.
     */
    @SelectProvider(type = HouseServiceOrderGenSql.class, method = "genSql4OrderCount")
    public long getOrderCount(Wheres wheres, String keysearch);

    /**
     * Returns the sums of actual_payment and payment, mapped onto entity fields, in one aggregate
     * row.
     */
    @SelectProvider(type = HouseServiceOrderGenSql.class, method = "genStatsPaymentSql")
    public List<HouseServiceOrderEntity> statsOrderPayment(Wheres wheres, String category);

    @SelectProvider(type = GenSql4BPStats1.class, method = "genStatsSql4Eshop")
    public List<HouseServiceOrderEntity> statsEshopOrder(Wheres wheres, String name, String contact, long createBegin, long createEnd, Long shopId);

    /**
     * keysearch is appended as-is after the generated where clause; an empty contractStateList
     * adds no contract filter.
     */
    @SelectProvider(type = HouseServiceOrderGenSql.class, method = "genSql4OrderCountWithContract")
    public long getOrderCountWithContract(Wheres wheres, String keysearch, List<Integer> contractStateList);

    /**
     * Null pageNum and pageSize default to 0 and 50; extendOrderCond is placed ahead of the Wheres
     * ordering.
     */
    @SelectProvider(type = HouseServiceOrderGenSql.class, method = "genOrderListSqlWithContract")
    public List<HouseServiceOrderEntity> getOrderListWithContract(Wheres wheres, String keysearch, String extendOrderCond, List<Integer> contractStateList, Integer pageNum, Integer pageSize);
}
