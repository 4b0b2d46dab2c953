/*
 * Service contract for order finance records: the generic entity operations plus a lookup of one
 * record by order id and order type.
 */
package com.obbedex.housekeeping.basicservice.module.finance.dbservice;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;

public interface IOrderFinanceInfoService extends IEntityDataService<OrderFinanceInfoEntity> {

    OrderFinanceInfoEntity getFinaceInfo(Long orderId, Integer orderType);
}
