/*
 * Declares the data-access interface for house worker track entities, taking generic operations
 * from IDao and adding one annotation-driven bulk delete.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerTracksEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;

/**
 * 家政员足迹Dao
 */
@Dao(entityClass = HouseWorkerTracksEntity.class)
public interface IHouseWorkerTracksDao extends IDao<HouseWorkerTracksEntity> {

    /**
     * Deletes one user's tracks of the given user type with time strictly below maxTime, so rows
     * stamped exactly at maxTime stay; the :useType placeholder binds to the useType parameter
     * name.
     */
    @Sql(type = SqlType.DELETE, condition = " where user_id=:userId and user_type=:useType and time<:maxTime")
    int deleteTracks(@SqlParam("userId") Long userId, @SqlParam("useType") Integer useType, @SqlParam("maxTime") Long maxTime);
}
