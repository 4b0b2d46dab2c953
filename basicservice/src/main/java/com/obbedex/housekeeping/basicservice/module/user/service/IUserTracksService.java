/*
 * Declares the data service for user location tracks. It covers a find with an order-by string and
 * paging, adding a track, reading a capped number of a user's tracks, and deleting one track by id
 * for a user. It also records a house worker's position from longitude, latitude and an address,
 * with the creator's id and type.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;

import java.util.List;

public interface IUserTracksService extends IEntityDataService<UserTracksEntity> {
    List<UserTracksEntity> find(UserTracksEntity whereItem, String orderBy, Integer pageIndex, Integer pageSize);

    UserTracksEntity addTracks(UserTracksEntity tracks);

    List<UserTracksEntity> getTracks(Long userId, Integer userType, int count);

    int deleteTracks(Long userId, Integer userType, Long id);

    void addHouseWorkerTracks(HouseWorkerUserEntity houseWorker, Double longitude, Double latitude, String address, Long createBy, Integer createByUserType);
}
