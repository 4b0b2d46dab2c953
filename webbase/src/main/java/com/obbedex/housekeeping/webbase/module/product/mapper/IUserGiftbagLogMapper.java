/*
 * Mapper for UserGiftbagLogEntity that declares nothing and inherits all its operations from
 * EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserGiftbagLogMapper extends EntityMapper<UserGiftbagLogEntity>{

}
