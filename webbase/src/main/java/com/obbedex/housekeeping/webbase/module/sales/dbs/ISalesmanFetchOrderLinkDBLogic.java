/*
 * Data-access contract for SalesmanFetchOrderLinkEntity; its body is empty, so it offers only the
 * inherited IEntityLogic operations.
 */
package com.obbedex.housekeeping.webbase.module.sales.dbs;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface ISalesmanFetchOrderLinkDBLogic extends IEntityLogic<SalesmanFetchOrderLinkEntity>{

}
