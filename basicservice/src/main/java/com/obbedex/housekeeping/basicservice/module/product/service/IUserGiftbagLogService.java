/*
 * Service over UserGiftbagLogEntity that declares nothing beyond the generic data operations.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;

public interface IUserGiftbagLogService extends IEntityDataService<UserGiftbagLogEntity>{

}
