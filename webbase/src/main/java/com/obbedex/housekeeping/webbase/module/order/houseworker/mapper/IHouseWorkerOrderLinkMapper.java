/*
 * MyBatis mapper for house worker order link entities that adds three queries to the inherited
 * EntityMapper methods. Their SQL is built at call time by OrderSearchSql and OrderFetchGenSql
 * from the Wheres and the other arguments.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.mapper;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.order.sql.OrderFetchGenSql;
import com.obbedex.housekeeping.webbase.module.order.sql.OrderSearchSql;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IHouseWorkerOrderLinkMapper extends EntityMapper<HouseWorkerOrderLinkEntity>{
    @SelectProvider(type = OrderSearchSql.class, method = "getLinksByCustomer")
    public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(Wheres wheres, Long customerId, Integer orderType, Long lastQueryId, Integer maxFetch, Long houseworkerId);

    /**
     * Takes the same Wheres and houseworker id as getFetchOrderList and uses the same provider
     * class.
     */
    @SelectProvider(type = OrderFetchGenSql.class, method = "genFetchCount4Count")
    public long getFetchOrderCount(Wheres wheres, Long houseworkerId);

    /**
     * Adds pageNum and pageSize to the arguments that getFetchOrderCount takes.
     */
    @SelectProvider(type = OrderFetchGenSql.class, method = "genFetchOrderListSql")
    public List<HouseWorkerOrderLinkEntity> getFetchOrderList(Wheres wheres, Long houseworkerId, Integer pageNum, Integer pageSize);
}
