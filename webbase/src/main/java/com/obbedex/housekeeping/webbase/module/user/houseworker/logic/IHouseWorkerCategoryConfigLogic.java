/*
 * Entity logic for HouseWorkerCategoryConfigEntity, adding getConfig, which fetches the single row
 * for a corp id and category.
 */
package com.obbedex.housekeeping.webbase.module.user.houseworker.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IHouseWorkerCategoryConfigLogic extends IEntityLogic<HouseWorkerCategoryConfigEntity> {

	HouseWorkerCategoryConfigEntity getConfig(Long corpId, String category);

}
