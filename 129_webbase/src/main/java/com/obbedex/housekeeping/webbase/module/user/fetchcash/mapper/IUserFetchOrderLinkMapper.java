/*
 * Entity mapper typed for link records, which the link logic uses for its queries and deletes.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper;

import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserFetchOrderLinkMapper extends EntityMapper<UserFetchOrderLinkEntity> {

}
