/*
 * EntityMapper typed to HouseWorkerUserEntity with no added methods; HouseWorkerLogicImpl passes
 * it to MapperDao.
 */
package com.obbedex.housekeeping.webbase.module.user.houseworker.mapper;

import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IHouseWorkerMapper extends EntityMapper<HouseWorkerUserEntity> {
}
