/*
 * Declares the mapper for UserAddressEntity records; it inherits every method from the generic
 * EntityMapper and adds none.
 */
package com.obbedex.housekeeping.webbase.module.user.address.mappers;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserAddressMapper extends EntityMapper<UserAddressEntity> {
 
}
