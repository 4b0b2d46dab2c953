/*
 * Serves corporation rows through the Redis-backed BaseEntityDataService and keeps an in-memory
 * map from corp id to that corp's shops. init schedules MyScheduleThread, which calls loadShop
 * repeatedly, and delFromCache also reloads after evicting a corp. loadShop pages through shops
 * with nstatus 0, keeps those whose org type is corp, groups them by orgId, sorts each list and
 * swaps the whole map into the static _shopList. getSuggestShop reads only that map and returns
 * the head of the corp's list.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.org.corp.dao.ICorpInfoDao;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorpInfoServiceImpl extends BaseEntityDataService<CorpInfoEntity> implements ICorpInfoService {

    protected final static Logger logger = LoggerFactory.getLogger(CorpInfoServiceImpl.class);

    @Inject
    private ICorpInfoDao _corpDao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    @Inject
    IShopService _shopService;
    @Inject
    IScheduleService _scheduleService;

    /**
     * Static, so all instances share one map, and volatile, so reader threads see the map that
     * loadShop swaps in. Until the first reload the map is empty and getSuggestShop returns null
     * for every corp.
     */
    static volatile Map<Long, List<ShopInfoEntity>> _shopList = Maps.newConcurrentMap();

    /**
     * Part of every cache key, giving "hk.v1.0.2_org_corpInfo_cache_%s"; changing it leaves
     * entries under the old prefix unread.
     */
    private static final String VERSION = "hk.v1.0.2_";
    private static final String CACHE_PRE_KEY = VERSION + "org_corpInfo_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public CorpInfoServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, CorpInfoEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(CorpInfoEntity corpInfoEntity) {
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<CorpInfoEntity> getDao() {
        return _corpDao;
    }

    @Override
    public void delFromCache(CorpInfoEntity corp) {
        super.delFromCache(corp);
        // Rebuilds the whole shop map on the caller's thread, so each eviction costs a full paged
        // scan of shops.
        loadShop();
    }

    @Override
    public void init() {
        // Passes a 5-second start and a 30-minute interval in TimeUtils units; init must be called
        // before the map refreshes on its own.
        _scheduleService.addFixedDelayTask(new MyScheduleThread(this), TimeUtils.SECOND * 5L, 30L * TimeUtils.MIN);
    }

    private void loadShop() {
        try {
            // The new map is built and sorted aside, then swapped in, so readers keep the old one
            // until the reload finishes.
            Map<Long, List<ShopInfoEntity>> shopMap = Maps.newConcurrentMap();
            ShopInfoEntity param = new ShopInfoEntity();
            param.setNstatus(0);
            // The loop ends on an empty batch or on one shorter than pageSize, so a last batch of
            // 20 stops it with no further query, while a full last batch costs one extra empty
            // query.
            int pageSize = 50;
            int page = 0;
            while (true) {
                List<ShopInfoEntity> shoplist = _shopService.find(param, page, pageSize);
                if (shoplist == null || shoplist.size() < 1) {
                    break;
                }
                for (ShopInfoEntity shop : shoplist) {
                    // A null orgType is tested first because comparing the Integer with an int
                    // unboxes it and would throw.
                    if (shop.getOrgType() == null || shop.getOrgType() != OrgTypeEnum.corp.getIndex()) {
                        continue;
                    }
                    List<ShopInfoEntity> corpShopList = shopMap.get(shop.getOrgId());
                    if (corpShopList == null) {
                        corpShopList = Lists.newArrayList();
                        shopMap.put(shop.getOrgId(), corpShopList);
                    }
                    corpShopList.add(shop);
                }
                if (shoplist.size() < pageSize) {
                    break;
                }
                page++;
            }
            for (Map.Entry<Long, List<ShopInfoEntity>> entry : shopMap.entrySet()) {
                Collections.sort(entry.getValue(), new ShopSuggestComparator());
            }
            _shopList = shopMap;
            logger.info("loadShop ok");
        } catch (Exception ex) {
            // A failure in a query or in the sort leaves the previous map in place, and it is only
            // logged.
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public ShopInfoEntity getSuggestShop(Long corpId, Double lat, Double lng) {
        if (_shopList == null || _shopList.size() < 1 || corpId == null) {
            return null;
        }
        // loadShop sorted this list, so index 0 holds the shop that ShopSuggestComparator ranks
        // first.
        List<ShopInfoEntity> shopList = _shopList.get(corpId);
        if (shopList == null || shopList.size() < 1) {
            return null;
        }
        if (lat == null || lng == null) {
            return shopList.get(0);
        }
        return shopList.get(0);
    }

    class ShopSuggestComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            ShopInfoEntity s1 = (ShopInfoEntity) o1;
            ShopInfoEntity s2 = (ShopInfoEntity) o2;
            if (s1.getSuggest() == null) {
                return 0;
            }
            if (s2.getSuggest() == null) {
                return 1;
            }
            // Gives descending order: with s1=3 and s2=5 it returns 2, so s1 sorts after s2 and
            // the higher suggest value comes first.
            int weight = s2.getSuggest() - s1.getSuggest();
            return weight;
        }
    }

    /**
     * 定时载入商铺列表
     */
    private static class MyScheduleThread implements Runnable {
        CorpInfoServiceImpl _selfService;

        public MyScheduleThread(CorpInfoServiceImpl service) {
            _selfService = service;
        }

        @Override
        public void run() {
            try {
                // loadShop catches its own exceptions, so the log line after this runs on every
                // pass, whether the reload succeeded or not.
                _selfService.loadShop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logger.info("CorpInfoServiceImpl loadShop");
        }
    }
}
