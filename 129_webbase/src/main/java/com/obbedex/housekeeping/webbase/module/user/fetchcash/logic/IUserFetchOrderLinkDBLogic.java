/*
 * Declares deletion and lookups for records linking a user fetch id to an order's id and type, on
 * top of the generic entity operations inherited from IEntityLogic.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IUserFetchOrderLinkDBLogic extends IEntityLogic<UserFetchOrderLinkEntity> {
    /**
     * Removes every link for one fetch id and returns the count the delete reports.
     */
    long resetFetchCashe(Long fetchCashLogId);

    UserFetchOrderLinkEntity getFetchLink(Long fid, Long orderId, Integer orderType);

    UserFetchOrderLinkEntity getFetchLink(Long fetchId, HouseWorkerOrderLinkEntity order);

    UserFetchOrderLinkEntity getFetchLink(Long orderId, Integer orderType);

    UserFetchOrderLinkEntity getFetchLink(HouseWorkerOrderLinkEntity order);

}
