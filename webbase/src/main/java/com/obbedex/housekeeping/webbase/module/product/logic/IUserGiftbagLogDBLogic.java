/*
 * Declares data access for user gift bag log entities using only the generic IEntityLogic
 * operations.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IUserGiftbagLogDBLogic extends IEntityLogic<UserGiftbagLogEntity> {

}
