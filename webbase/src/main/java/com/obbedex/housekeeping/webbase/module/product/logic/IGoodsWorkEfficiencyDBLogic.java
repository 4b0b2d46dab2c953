/*
 * Declares data access for work efficiency rows. Rows are selected by goods id and goods type,
 * with price policy and unit as finer filters. It also declares cached list reads and a cache
 * purge on top of the generic IEntityLogic operations.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IGoodsWorkEfficiencyDBLogic extends IEntityLogic<GoodsWorkEfficiencyEntity> {

    long delWorkEfficiencyByGoods(Long goodsId, Integer goodsType);

    void delCache();

    List<GoodsWorkEfficiencyEntity> getWorkEfficiencyList(Long goodsId, Integer goodsType, Integer pricePolicy);

    List<GoodsWorkEfficiencyEntity> getWorkEfficiencyListFromCache(Long goodsId, Integer goodsType, Integer pricePolicy);

    GoodsWorkEfficiencyEntity getWorkEfficiency(Long goodsId, Integer goodsType, Integer pricePolicy, Integer perunit);
}
