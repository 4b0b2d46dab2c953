package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * Gift bag lookups, where a bag is found by org id, org type and name.
 */
public interface IGiftbagProductInfoDBLogic extends IEntityLogic<GiftbagProductInfoEntity> {

    /**
     * 获取礼包信息
     * @param orgId
     * @param orgType
     * @param name
     * @return
     */
    GiftbagProductInfoEntity getGiftBag(Long orgId,Integer orgType,String name);

    /**
     * Removes the cached gift bags from Redis.
     */
    void delAllCache();

}
