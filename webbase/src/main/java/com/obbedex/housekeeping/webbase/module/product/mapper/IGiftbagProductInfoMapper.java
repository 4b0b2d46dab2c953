/*
 * Mapper typed to GiftbagProductInfoEntity with an empty body, relying entirely on the generic
 * operations EntityMapper supplies.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IGiftbagProductInfoMapper extends EntityMapper<GiftbagProductInfoEntity>{
	
}
