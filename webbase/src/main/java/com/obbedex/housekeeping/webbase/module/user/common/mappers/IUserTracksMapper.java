/*
 * Binds the generic MyBatis entity mapper to UserTracksEntity and adds no queries beyond the
 * inherited ones.
 */
package com.obbedex.housekeeping.webbase.module.user.common.mappers;

import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserTracksMapper extends EntityMapper<UserTracksEntity> {

}
