/*
 * Implements the contact-to-user link service on BaseEntityDataService, supplying the DAO, a Redis
 * client and the cache key patterns that the base class works with. The constructor hands the main
 * key pattern, cache time and entity class to the base class. getSubKeys derives one secondary key
 * per entity from the contact telephone, user id and user type. Batch saves and the per-user
 * contact query call the DAO directly instead of going through the base class.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IContactUserLinkDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IContactUserLinkService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

public class ContactUserLinkServiceImpl extends BaseEntityDataService<ContactUserLinkEntity> implements IContactUserLinkService {
    @Inject
    private IContactUserLinkDao _dao;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * All three key patterns start with this prefix, so changing it changes every key this class
     * builds.
     */
    private static final String VERSION = "hk.v1.4.4_";
    private static final String CACHE_PRE_KEY = VERSION + "contact_user_linker_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    /**
     * Takes three values in order: contact telephone, user id and user type, as getSubKeys
     * supplies them.
     */
    private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_sub_%s_cache_%s_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    /**
     * Name of the Redis group that getCacheClient resolves; the family link and category config
     * services use the same name.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public ContactUserLinkServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, ContactUserLinkEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(ContactUserLinkEntity entity) {
        // Id and type become strings by concatenation, so a null id turns into the text "null";
        // for example, user id 12 and type 1 are passed as "12" and "1".
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, new Object[]{entity.getContactUserTel(), entity.getUserId() + "", entity.getUserType() + ""});
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<ContactUserLinkEntity> getDao() {
        return _dao;
    }

    @Override
    public List<ContactUserLinkEntity> saveList(List<ContactUserLinkEntity> entityList) {
        // Null or empty input returns null rather than an empty list, so callers must check the
        // result before using it.
        if(entityList == null || entityList.size() == 0){
            return null;
        }
        return _dao.saveList(entityList);
    }

    @Override
    public List<ContactUserLinkEntity> getUserContactList(Long userid, Integer usertype) {
        // A missing id or type returns an empty list without querying the DAO.
        if(userid == null || usertype == null){
            return Lists.newArrayList();
        }

        ContactUserLinkEntity param = new ContactUserLinkEntity();
        param.setUserId(userid);
        param.setUserType(usertype);

        // The DAO receives an entity carrying only user id and type, with null page index and page
        // size.
        List<ContactUserLinkEntity> groupsList = _dao.find(param, null, null);
        // A null or empty DAO result is replaced by a new empty list, so this method never returns
        // null.
        if(groupsList != null && groupsList.size() > 0){
            return groupsList;
        }
        return  Lists.newArrayList();
    }
}
