/*
 * Declares the data service for house worker category configs, adding a lookup of one config by
 * corp id and category string.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;

public interface IHouseWorkerCategoryConfigService extends IEntityDataService<HouseWorkerCategoryConfigEntity> {
     /**
      * The shown implementation returns null when category is null or empty, or when corpId is
      * null.
      */
     HouseWorkerCategoryConfigEntity getConfig(Long corpId, String category);
}
