/*
 * Contract for finding HouseWorkerUserEntity rows by mobile or by organization, either straight
 * from storage or through a cache that delCache empties; HouseWorkerLogicImpl implements it.
 */
package com.obbedex.housekeeping.webbase.module.user.houseworker.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IHouseWorkerUserLogic extends IEntityLogic<HouseWorkerUserEntity> {

	HouseWorkerUserEntity getHouswWorkerByMobile(String mobile);

	List<HouseWorkerUserEntity> getHouswWorkerByOrg(Long bpId, Integer bpType);

	List<HouseWorkerUserEntity> getHouswWorkerByOrgFromCache(Long bpId, Integer bpType);

	void delCache();

}
