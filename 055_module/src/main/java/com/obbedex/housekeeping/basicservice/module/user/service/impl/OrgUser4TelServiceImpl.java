/*
 * Cached data service for organisation users identified by telephone. The base class gets the
 * entity cache key and a one-day lifetime, while this class supplies the DAO, a sub key built from
 * telephone, org id and org type, and a Redis client from the core_cache_group_entity_0 group.
 * getOrgUser finds the single record for an org, type and telephone, and findUser pages through an
 * org's users, optionally filtered by a search term. Tokens are only read here: a Redis entry maps
 * the token key to a user id, which is then loaded by id.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.dao.IShopUser4TelDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUser4TelServiceImpl extends BaseEntityDataService<OrgUser4TelEntity> implements IOrgUser4TelService {

    protected static final Logger logger = LoggerFactory.getLogger(OrgUser4TelServiceImpl.class);
    @Inject
    private IShopUser4TelDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;


    /**
     * The version prefix and the token key formats are public, so keys built outside this class
     * match the ones read here.
     */
    public static final String VERSION = "hk.v1.0.5_";

    // 缓存key
    private static final String CACHE_KEY = VERSION
            + "org_telUser5_cache_%s";

    private static final String CACHE_SUB_KEY = VERSION
            + "org_telUser5_sub_%s_cache_%s_%s";


    public static final String CACHE_TOKEN_KEY = VERSION
            + "org_telUser5_cache_token_%s";

    public static final String CACHE_USR_TOKEN_KEY = VERSION
            + "org_telUser5_cache_user_token_%s";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;// 缓存1天
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgUser4TelServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgUser4TelEntity.class);
    }

    @Override
    protected String[] getSubKeys(OrgUser4TelEntity entity) {

        // Org id and org type become strings by concatenation, so a null value shows up in the key
        // as the text "null".
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getTel(),
                entity.getOrgId() + "", entity.getOrgType() + "");

        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils
                .getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<OrgUser4TelEntity> getDao() {
        return _dao;
    }

    @Override
    public void delFromCache(OrgUser4TelEntity user) {
        super.delFromCache(user);

    }

    @Override
    public void updateShopUser(OrgUser4TelEntity userShop) {

        update(userShop);
    }


    @Override
    public OrgUser4TelEntity save(OrgUser4TelEntity entity) {
        // Writes through the DAO directly; a null entity returns null without reaching the DAO.
        if (entity == null) return null;
        OrgUser4TelEntity data = _dao.save(entity);
        return data;
    }

    @Override
    public OrgUser4TelEntity getOrgUser(Long orgId, Integer orgType, String tel) {

        if (orgId == null || orgType == null || StringUtils.isEmpty(tel)) return null;

        OrgUser4TelEntity param = new OrgUser4TelEntity();
        param.setOrgType(orgType);
        param.setOrgId(orgId);
        param.setTel(tel);

        // Fetches up to three rows only to detect duplicates. No rows gives null, exactly one is
        // returned, and two or more make Preconditions.checkArgument throw
        // IllegalArgumentException.
        List<OrgUser4TelEntity> mlist = find(param, 0, 3);
        if (mlist == null || mlist.size() < 1) {
            return null;
        }

        Preconditions.checkArgument(mlist.size() < 2);

        return mlist.get(0);
    }

    @Override
    public List<OrgUser4TelEntity> findUser(Long orgId, Integer orgType, String serach, Integer pageNum, Integer pageSize) {


        if (orgId == null || orgType == null) return Lists.newArrayList();
        try {

            if (StringUtils.isEmpty(serach)) {
                OrgUser4TelEntity param = new OrgUser4TelEntity();
                param.setOrgId(orgId);
                param.setOrgType(orgType);

                // pageNum is a zero-based page index, so pageNum 2 with pageSize 20 gives offset
                // 40 and limit 20. If either value is null, pageNum itself is passed as the offset
                // and pageSize as the limit.
                return _dao.find(param, pageNum != null && pageSize != null ? Integer.valueOf(pageNum * pageSize) : pageNum, pageSize);
            } else {
                // Without paging values, a search returns the first 50 matches; with them, page 1
                // of size 10 gives offset 10 and limit 10.
                int from = 0;
                int max = 50;
                if (pageNum != null && pageSize != null) {
                    from = pageNum * pageSize;
                    max = pageSize;
                }
                // The term gets % on both sides, so "li" is sent as "%li%".
                String searchStr = "%" + serach + "%";

                return _dao.searchUser(orgId, orgType, searchStr, from, max);
            }

        } catch (Exception e) {
            // Any failure in either branch is logged and returned as an empty list, which looks
            // the same to callers as no matches.
            logger.error(e.getMessage(), e);

            return Lists.newArrayList();
        }
    }

    @Override
    public OrgUser4TelEntity getOrgUserByToken(String token) {

        if (StringUtils.isEmpty(token)) {
            return null;
        }

        try {
            IRedis redis = getCacheClient();
            //缓存的token
            String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
            String userId = redis.get(tokenKey);

            if (userId == null) {
                return null;
            }

            // A stored id that is not a number, or a Redis failure, lands in the catch below and
            // results in null.
            return get(Long.parseLong(userId));


        } catch (Exception e) {

            logger.error("", e);
        }
        return null;
    }


}
