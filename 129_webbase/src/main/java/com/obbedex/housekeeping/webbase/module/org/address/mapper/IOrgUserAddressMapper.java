package com.obbedex.housekeeping.webbase.module.org.address.mapper;

import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.webbase.common.mapper.EntityMapper;

/**
 * Mapper bound to user address entities; it adds nothing beyond the generic entity mapper.
 */
public interface IOrgUserAddressMapper extends EntityMapper<UserAddressEntity> {
}
