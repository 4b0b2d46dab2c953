/*
 * Declares the data service for house worker users: lookups by telephone and by token, token
 * generation for a worker id, updates, cache removal for one worker, and a count of workers in a
 * company for a user type.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;

public interface IHouseWorkerService extends IEntityDataService<HouseWorkerUserEntity> {
    @Override
    void delFromCache(HouseWorkerUserEntity workerEntity);

    HouseWorkerUserEntity getHouseWorkerByTelephone(String telephone);

    String generateToken(Long workerId);

    HouseWorkerUserEntity getHouseWorkerByToken(String token);

    void updateHouseWorker(HouseWorkerUserEntity workerUser);
    /**
     * 获取公司某类型下符合条件的人员数量（include禁用的人员）
     * @param corpId
     * @param userType
     * @return
     */
    int getWorkerCount(Long corpId, Integer userType);
}
