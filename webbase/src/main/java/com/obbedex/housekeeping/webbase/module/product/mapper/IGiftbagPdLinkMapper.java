/*
 * Mapper bound to GiftbagPdLinkEntity; it declares no methods, so every operation is inherited
 * from EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IGiftbagPdLinkMapper extends EntityMapper<GiftbagPdLinkEntity>{

	
}
