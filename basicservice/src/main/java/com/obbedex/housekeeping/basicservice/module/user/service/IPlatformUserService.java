/*
 * Declares the data service for platform users, adding lookups of one user by promotion code and
 * by token.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;

/**
 * 描述 平台用户
 */

public interface IPlatformUserService extends IEntityDataService<PlatformUserEntity> {

    PlatformUserEntity getUserByPromotionCode(String promotionCode);

    PlatformUserEntity getUserByToken(String token);
}
