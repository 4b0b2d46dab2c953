/*
 * Binds the generic MyBatis entity mapper to UserFetchCashLogEntity and adds no queries beyond the
 * inherited ones.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper;

import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserFetchCashLogMapper extends EntityMapper<UserFetchCashLogEntity> {

}
