/*
 * Declares the data-access interface for HouseServiceOrderEntity. Each method's @Sql annotation
 * gives the query type, the columns to set and a where-clause, and every :name placeholder in it
 * is filled from the argument tagged with the matching @SqlParam.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;

import java.util.List;

@Dao(entityClass = HouseServiceOrderEntity.class)
public interface IHouseServiceOrderDao extends IDao<HouseServiceOrderEntity> {
    /**
     * Returns one page of a customer's orders at one progress value, latest booking first. Both
     * book_time bounds are exclusive, and :pagefrom is a row offset, so pagefrom=20 with
     * pageSize=10 yields the 21st to 30th matches.
     */
    @Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where customer_user_id=:customerUserId and customer_user_type=:customerUserType" +
            " and order_progress=:orderProgress and book_time>:begindTime and book_time <:endTime order by book_time desc limit :pagefrom, :pageSize ")
    List<HouseServiceOrderEntity> findOrders2(@SqlParam("customerUserId") Long customerUserId, @SqlParam("customerUserType") Long customerUserType,
                                              @SqlParam("orderProgress") Integer orderProgress, @SqlParam("begindTime")Long begindTime,
                                              @SqlParam("endTime")Long endTime, @SqlParam("pagefrom")Integer pagefrom, @SqlParam("pageSize")Integer pageSize
                                              );

    /**
     * Deletes only the rows where both contract_no and corp_id match, so the same contract number
     * under another corp is kept.
     */
    @Sql(type = SqlType.DELETE, columns = "", condition = "  where contract_no=:contractNo and corp_id=:corpId")
    void deleteOrderByContract(@SqlParam("corpId")Long corpId, @SqlParam("contractNo") String contractNo);

    /**
     * Sets the coordinates on every order whose customer_addressid matches, not just on one order.
     */
    @Sql(type = SqlType.UPDATE_COLUMNS, columns = " customer_lat=:lat,customer_lng=:lng", condition = " where customer_addressid=:addressId ")
    void updateAddressLatLng(@SqlParam("addressId") Long addressId, @SqlParam("lat")Long lat, @SqlParam("lng")Long lng);

    @Sql(type = SqlType.QUERY4SQL_COUNT, columns = "count(id)", condition = "")
    Integer getCountBySql(String sql);

    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    List<HouseServiceOrderEntity> findOrdersBySql(String sql);
}
