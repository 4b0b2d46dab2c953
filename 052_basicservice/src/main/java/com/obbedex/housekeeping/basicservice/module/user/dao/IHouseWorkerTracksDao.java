/*
 * Declares annotation-driven data access for house worker track rows, adding to the inherited
 * generic operations a bulk delete of one user's older tracks.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerTracksEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;

@Dao(entityClass = HouseWorkerTracksEntity.class)
public interface IHouseWorkerTracksDao extends IDao<HouseWorkerTracksEntity> {

  /**
   * Deletes only rows with id strictly below maxId for the given user and type, so the row whose
   * id equals maxId is kept.
   */
  @Sql(type = SqlType.DELETE, condition = " where user_id=:userId and user_type=:useType and id<:maxId")
  int deleteTracks(@SqlParam("userId") Long userId, @SqlParam("useType") Integer userType, @SqlParam("maxId") Long maxId);
}
