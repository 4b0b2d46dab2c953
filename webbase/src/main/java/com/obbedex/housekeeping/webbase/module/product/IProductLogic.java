/*
 * Declares the lookup that fetches one goods record by its id and goods type.
 */
package com.obbedex.housekeeping.webbase.module.product;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

public interface IProductLogic{
    public GoodsInfoEntity getGoodsInfo(Long goodsId, Integer goodsType);
}
