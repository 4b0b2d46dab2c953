/*
 * Caches corp records in Redis through the inherited entity data-service base, and also keeps an
 * in-memory map from corp id to that corp's shops. The map is rebuilt by loadShop, which pages
 * through every shop with status 0, keeps the corp-owned ones and sorts each corp's list by
 * suggest weight, highest first. init creates the empty map and schedules loadShop to run again
 * and again, and delFromCache also triggers a reload. getSuggestShop reads only the map: before
 * init or the first load it returns null.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.org.corp.dao.ICorpInfoDao;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorpInfoServiceImpl extends BaseEntityDataService<CorpInfoEntity> implements ICorpInfoService {

    protected static final Logger logger = LoggerFactory.getLogger(CorpInfoServiceImpl.class);

    @Inject
    private ICorpInfoDao _corpDao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    @Inject
    IShopService _shopService;


    @Inject
    IScheduleService  _scheduleService;

    /**
     * corpId  shopinfo list
     * */
    volatile Map<Long, List<ShopInfoEntity>> _shopList;


    private static final String VERSION = "hk.v1.0.1_";
    private static final String CACHE_KEY = VERSION + "org_corpInfo_cache_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;


    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public CorpInfoServiceImpl(){
        super(CACHE_KEY, CACHE_TIME, CorpInfoEntity.class);
    }

    /**
     * No secondary keys, so corp entries are cached only under CACHE_KEY.
     */
    @Override
    protected String[] getSubKeys(CorpInfoEntity entity) {
        return new String[0];
    }



    protected IRedis getCacheClient() {

        return CacheUtils.getRedisCacheClient(this.cacheService, this.cacheServiceName);
    }

    @Override
    protected IDao<CorpInfoEntity> getDao() {
        return _corpDao;
    }

    /**
     * After evicting the entry, the whole shop map is rebuilt on the caller's thread, so this call
     * lasts as long as a full paged shop scan.
     */
    @Override
    public void delFromCache(CorpInfoEntity entity) {
        super.delFromCache(entity);

        loadShop();
    }

    /**
     * Must run before getSuggestShop can return anything. The task is registered with a 5-second
     * initial value and a 30-minute delay, and each call registers another task.
     */
    @Override
    public void init(){
        _shopList = Maps.newConcurrentMap();

        _scheduleService.  addFixedDelayTask(new MyScheduleThread(this),TimeUtils.SECOND*5,30l*TimeUtils.MIN);


    }
    /**
     * Holds the service and runs loadShop on each scheduled run; the completion line is logged
     * whether or not the load threw.
     */
    private static class MyScheduleThread implements Runnable {
        CorpInfoServiceImpl _selfService;

        public MyScheduleThread(CorpInfoServiceImpl service) {
            _selfService = service;
        }

        @Override
        public void run() {
            try{
                _selfService.loadShop();;
            }catch (Exception e){
                e.printStackTrace();
            }
            logger.info("CorpInfoServiceImpl loadShop");
        }
    };

    /**
     * Builds and sorts a new map aside, then swaps it in, so readers keep the old one until the
     * reload finishes.
     */
    private void loadShop(){

        try {
            // A fresh map is filled, so readers of _shopList never see a half-built map.
            Map<Long, List<ShopInfoEntity>> shopMap = Maps.newConcurrentMap();

            ShopInfoEntity param = new ShopInfoEntity();
            param.setNstatus(0);
            // Pages count up from 0 and stop on an empty or short page. With 120 shops the pages
            // hold 50, 50 and 20, and the loop ends after the third because 20 is less than 50.
            int pageSize = 50;
            int page = 0;
            while (true) {
                List<ShopInfoEntity> shoplist = _shopService.find(param, page, pageSize);
                if (shoplist == null || shoplist.size() < 1) {
                    break;
                }
                for (ShopInfoEntity shop : shoplist) {
                    // Only shops whose org type is corp are kept, grouped under their org id as
                    // the corp id.
                    if (shop.getOrgType() != null && shop.getOrgType() == OrgTypeEnum.corp.getIndex()) {

                        List<ShopInfoEntity> corpShopList = shopMap.get(shop.getOrgId());
                        if (corpShopList == null) {
                            corpShopList = Lists.newArrayList();
                            shopMap.put(shop.getOrgId(), corpShopList);
                        }
                        corpShopList.add(shop);
                    }
                }

                if (shoplist.size() < pageSize) {
                    break;
                }
                page++;
            }

            for (Map.Entry<Long, List<ShopInfoEntity>> entry : shopMap.entrySet()) {
                // Sorts each corp's list so that index 0 holds the highest suggest weight.
                Collections.sort(entry.getValue(), new ShopSuggestComparator());
            }
            _shopList = shopMap;
            logger.info("loadShop ok");
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
    }


    /**
     * 获取企业推荐门店（推荐权重最高的门店）
     * */
    @Override
    public ShopInfoEntity getSuggestShop(Long corpId, Double lat,Double lng){
        // Returns null before the first load or when the corp has no shops.
        if(_shopList==null || _shopList.size()<1){
            return null;
        }
        // A null corp id returns null.
        if(corpId==null){
            return null;
        }
        List<ShopInfoEntity> shopList = _shopList.get(corpId);
        if(shopList==null || shopList.size()<1){
            return null;
        }

        if(lat==null || lng==null){

            return shopList.get(0);
        }

        return shopList.get(0);
    }

    /**
     * 门店排序
     * */
    class ShopSuggestComparator implements Comparator {


        /**
         * Orders by suggest weight, highest first: s1 weight 9 and s2 weight 4 give 4 - 9 = -5, so
         * s1 sorts ahead.
         */
        @Override
        public int compare(Object o1, Object o2) {
            ShopInfoEntity s1 = (ShopInfoEntity)o1;
            ShopInfoEntity s2= (ShopInfoEntity)o2;

            int weight = s2.getSuggest()-s1.getSuggest();
            return weight;

        }
    }


}
