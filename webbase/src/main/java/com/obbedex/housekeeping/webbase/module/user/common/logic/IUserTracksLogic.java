/*
 * Declares a query for the most recent access tracks of a user, capped at a given count.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 用户的访问足迹
 */
public interface IUserTracksLogic extends IEntityLogic<UserTracksEntity> {
    public List<UserTracksEntity> getlastTracks(Long user, Integer userType, int max);
}
