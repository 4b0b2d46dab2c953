/*
 * Looks up a corporation's configuration row by corp id, with an in-memory Guava LoadingCache in
 * front of the DAO. getCorpConfig passes the id to the cache, and on a miss the cache's loader
 * calls back into getCorpConfigFromDb. Loaded entries expire a day after they are written. Any
 * failure, including no row or more than one row, reaches the caller as null.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.corp.dao.ICorpConfigDao;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpConfigService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorpConfigServiceImpl implements ICorpConfigService {
    protected final static Logger logger = LoggerFactory.getLogger(CorpConfigServiceImpl.class);

    @Inject
    private ICorpConfigDao _dao;

    /**
     * Built during construction, while _dao is still unset; this works only because the loader
     * runs lazily, after Guice has injected the field.
     */
    LoadingCache<Long,CorpConfigEntity> _corpConfigLoadCache = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.DAYS)
            .build(new CorpConfigCacheLoader(this));

    @Inject
    public CorpConfigServiceImpl() {
    }

    private CorpConfigEntity getCorpConfigFromDb(Long corpId){
        CorpConfigEntity param = new CorpConfigEntity();
        param.setCorpId(corpId);
        List<CorpConfigEntity> lists = _dao.find(param,0,2);
        if(lists == null || lists.size()<1){
            return null;
        }
        Preconditions.checkArgument(lists.size()<2);
        return lists.get(0);
    }

    @Override
    public CorpConfigEntity getCorpConfig(Long corpId) {
        if(corpId == null){
            return null;
        }
        // A null from the loader makes Guava's get throw instead of caching it, so a corp with no
        // config row goes back to the database on every call.
        try {
            return _corpConfigLoadCache.get(corpId);
        }catch (Exception ex){
            return null;
        }
    }

    @Override
    public ICorpConfigDao getDao() {
        return _dao;
    }

    private static class CorpConfigCacheLoader extends CacheLoader<Long, CorpConfigEntity>{
        CorpConfigServiceImpl _service;
        public CorpConfigCacheLoader(CorpConfigServiceImpl service){
            _service = service;
        }

        @Override
        public CorpConfigEntity load(Long key) throws Exception {
            return _service.getCorpConfigFromDb(key);
        }
    }
}
