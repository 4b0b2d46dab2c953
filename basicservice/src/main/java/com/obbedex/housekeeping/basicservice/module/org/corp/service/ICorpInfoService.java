/*
 * Corp data service contract covering cache eviction, an init hook that starts background shop
 * reloading, and a shop suggestion from a corp id and coordinates.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;

public interface ICorpInfoService extends IEntityDataService<CorpInfoEntity> {

    @Override
    void delFromCache(CorpInfoEntity corpInfo);

    void init();


    ShopInfoEntity getSuggestShop(Long corpId, Double lat, Double lng);
}
