/*
 * Declares the order log service, which adds nothing to the generic entity data service.
 */
package com.obbedex.housekeeping.basicservice.module.order.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;

public interface IOrderLogService extends IEntityDataService<OrderLogEntity>{
	
}
