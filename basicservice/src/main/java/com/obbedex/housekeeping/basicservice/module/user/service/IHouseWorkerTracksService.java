/*
 * Declares the data-service contract for house worker track records, extending the generic entity
 * service with a paged lookup that also takes a token, a single insert, a per-user fetch capped by
 * a count, and a per-user delete bounded by an end time.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerTracksEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

import java.util.List;

public interface IHouseWorkerTracksService extends IEntityDataService<HouseWorkerTracksEntity> {

    List<HouseWorkerTracksEntity> find(HouseWorkerTracksEntity tracksEntity, String token,
                                       Integer pageNo, Integer pageLimit);

    HouseWorkerTracksEntity addTracks(HouseWorkerTracksEntity tracksEntity);

    List<HouseWorkerTracksEntity> getTracks(Long userId, Integer userType, int limit);

    int deleteTracks(Long userId, Integer userType, Long endTime);
}
