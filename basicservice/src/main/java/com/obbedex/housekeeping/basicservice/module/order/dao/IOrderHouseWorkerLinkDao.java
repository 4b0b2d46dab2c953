/*
 * Declares the data-access interface for HouseWorkerOrderLinkEntity rows, which link workers to
 * orders. Most queries select a worker by houseworker_mobile rather than by id and sort by id
 * descending. Each paged list method has a count method with the same where-clause, so a caller
 * can work out its page total. resetFetchCashe detaches orders from a withdrawal record by
 * clearing user_fetch_cash_id.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

import java.util.List;

@Dao(entityClass = HouseWorkerOrderLinkEntity.class)
public interface IOrderHouseWorkerLinkDao extends IDao<HouseWorkerOrderLinkEntity> {
    /**
     * Uses exclusive bounds on book_time and has no paging, so every match in the window comes
     * back. Rows with a null book_time never match.
     */
    @Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where houseworker_mobile=:houseWorkerMobile" +
            " and order_progress=:orderProgress and book_time>:begindTime and book_time <:endTime order by id desc ")
    List<HouseWorkerOrderLinkEntity> findWorkerOrders(@SqlParam("houseWorkerMobile") String houseWorkerMobile,
                                                      @SqlParam("orderProgress") Integer orderProgress,
                                                      @SqlParam("begindTime")Long begindTime,
                                                      @SqlParam("endTime")Long endTime);

    /**
     * Same as findWorkerOrders but also requires an exact audit_state. The bound placeholder here
     * is :beginTime, not :begindTime.
     */
    @Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where houseworker_mobile=:houseWorkerMobile" +
            " and order_progress=:orderProgress and audit_state=:auditState and book_time>:beginTime and book_time <:endTime order by id desc ")
    List<HouseWorkerOrderLinkEntity> findWorkerOrders2(@SqlParam("houseWorkerMobile") String houseWorkerMobile,
                                                      @SqlParam("orderProgress") Integer orderProgress,
                                                      @SqlParam("auditState") Integer auditState,
                                                      @SqlParam("beginTime")Long beginTime,
                                                      @SqlParam("endTime")Long endTime);

    /**
     * Keeps only rows whose data_from_type is 0 or null, and pages with :from as a row offset. For
     * example, from=10, size=10 returns the 11th to 20th newest matches.
     */
    @Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where houseworker_mobile=:houseWorkerMobile" +
            " and order_progress=:orderProgress and (data_from_type=0 or data_from_type is null) order by id desc limit :from,:size ")
    List<HouseWorkerOrderLinkEntity> findWorkerOrderList(@SqlParam("houseWorkerMobile") String houseWorkerMobile,
                                                      @SqlParam("orderProgress") Integer orderProgress,
                                                      @SqlParam("from")Integer from,
                                                      @SqlParam("size")Integer size);

    /**
     * Uses the same filter as findWorkerOrderList, so the two agree. For example, 23 matches with
     * size=10 give 3 pages, the last holding 3 rows.
     */
    @Sql(type = SqlType.QUERY_COUNT, columns = "count(id)", condition = "  where houseworker_mobile=:houseWorkerMobile" +
            " and order_progress=:orderProgress and (data_from_type=0 or data_from_type is null) order by id desc ")
    Integer getWorkerOrderCount(@SqlParam("houseWorkerMobile") String houseWorkerMobile,
                             @SqlParam("orderProgress") Integer orderProgress);
    /**
     * Like findWorkerOrderList but with no order_progress filter, so every progress value for the
     * worker is listed.
     */
    @Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where houseworker_mobile=:houseWorkerMobile" +
            " and (data_from_type=0 or data_from_type is null) order by id desc limit :from,:size ")
    List<HouseWorkerOrderLinkEntity> findWorkerOrderList2(@SqlParam("houseWorkerMobile") String houseWorkerMobile,
                                                         @SqlParam("from")Integer from,
                                                         @SqlParam("size")Integer size);

    /**
     * Count that pairs with findWorkerOrderList2, using the same mobile and data_from_type filter.
     */
    @Sql(type = SqlType.QUERY_COUNT, columns = "count(id)", condition = "  where houseworker_mobile=:houseWorkerMobile" +
            " and (data_from_type=0 or data_from_type is null) order by id desc ")
    Integer getWorkerOrderCount2(@SqlParam("houseWorkerMobile") String houseWorkerMobile);

    /**
     * Takes the full statement from the sql argument, so the caller supplies the table, the filter
     * and the paging.
     */
    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    List<HouseWorkerOrderLinkEntity> findOrdersBySql(String sql);

    @Sql(type = SqlType.QUERY4SQL_COUNT, condition = "")
    int getOrdersCountBySql(String sql);

    /**
     * 清空关联到该提现记录的订单的提现id
     */
    @Sql(type = SqlType.UPDATE_COLUMNS, columns = " user_fetch_cash_id=null", condition = " where user_fetch_cash_id=:userFetchCashId ")
    int resetFetchCashe(@SqlParam("userFetchCashId") Long userFetchCashId);

}
