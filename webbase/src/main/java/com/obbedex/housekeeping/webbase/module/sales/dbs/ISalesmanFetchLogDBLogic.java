/*
 * Data-access contract for SalesmanFetchLogEntity that adds nothing beyond the generic
 * IEntityLogic operations.
 */
package com.obbedex.housekeeping.webbase.module.sales.dbs;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface ISalesmanFetchLogDBLogic extends IEntityLogic<SalesmanFetchLogEntity> {

}
