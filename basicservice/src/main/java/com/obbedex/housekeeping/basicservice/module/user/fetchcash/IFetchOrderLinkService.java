/*
 * Data service for FetchOrderLinkEntity that adds removal of every order link belonging to one
 * withdrawal log.
 */
package com.obbedex.housekeeping.basicservice.module.user.fetchcash;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;

public interface IFetchOrderLinkService extends IEntityDataService<FetchOrderLinkEntity> {

    /**
     * 删除提现任务和订单关联
     */
    int resetFetchCashe(Long fetchCashLogId);
}
