/*
 * Declares the mapper for AddressWorkerLinkEntity records; all of its methods come from the
 * generic EntityMapper it extends.
 */
package com.obbedex.housekeeping.webbase.module.user.address.mappers;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IAddressWorkerLinkMapper extends EntityMapper<AddressWorkerLinkEntity> {
}
