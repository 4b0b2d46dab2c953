/*
 * Binds UserAddressEntity to the generic EntityMapper for the org address module, declaring no
 * methods of its own.
 */
package com.obbedex.housekeeping.webbase.module.org.address.mapper;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgUserAddressMapper extends EntityMapper<UserAddressEntity> {
}
