/*
 * Manages links between a telephone user and an organization, identified by orgId and orgType.
 * Records are cached by id and by a tel-plus-organization sub key. genUserToken writes two Redis
 * entries: token to user id, and user id to token. getOrgUserByToken and getOrgUserToken read
 * those entries back. findUser pages through the DAO directly and switches to a pattern search
 * when a search string is given. Failures in the token reads and in the search are logged and
 * returned as null or an empty list instead of being thrown.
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
import com.obbedex.housekeeping.basicservice.module.user.dao.IShopUser4TelDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.mycommon.utils.Base64Util;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.mycommon.utils.TokenUtils;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUser4TelServiceImpl extends BaseEntityDataService<OrgUser4TelEntity> implements
        IOrgUser4TelService {

    protected static final Logger logger = LoggerFactory.getLogger(OrgUser4TelServiceImpl.class);

    @Inject
    private IShopUser4TelDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    public static final String VERSION = "hk.v1.1.3_";

    private static final String CACHE_PRE_KEY = VERSION + "org_telUser5_cache";

    private static final String CACHE_KEY = VERSION + "org_telUser5_cache_%s";

    /**
     * getSubKeys and getOrgUser both fill this pattern from tel, orgId and orgType in that order,
     * so both must change together.
     */
    private static final String CACHE_SUB_KEY = VERSION + "org_telUser5_cache_cache_%s_%s";

    /**
     * Forward token entry: token to user id. The reverse entry below maps user id to token, and
     * genUserToken writes both.
     */
    public static final String CACHE_TOKEN_KEY = VERSION + "org_telUser5_cache_telUser6_token_%s";

    public static final String CACHE_USR_TOKEN_KEY = VERSION + "org_telUser5_cache_telUser6_user_token_%s";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    private int cache_time_token = TimeUtils.DAY_SECONDS * 30;

    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgUser4TelServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgUser4TelEntity.class);
    }

    @Override
    protected String[] getSubKeys(OrgUser4TelEntity entity) {
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getTel(),
                entity.getOrgId() + "", entity.getOrgType() + "");
        return new String[] { key };
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<OrgUser4TelEntity> getDao() {

        return _dao;
    }

    @Override
    public void delFromCache(OrgUser4TelEntity entity) {
        super.delFromCache(entity);
    }

    @Override
    public void updateShopUser(OrgUser4TelEntity userShop) {
        this.update(userShop);
    }

    @Override
    public OrgUser4TelEntity save(OrgUser4TelEntity entity) {
        // A null entity returns null without touching the DAO.
        if (entity == null) {
            return null;
        }
        // Saves through the DAO directly instead of the base class save, and returns whatever the
        // DAO returns.
        OrgUser4TelEntity data = _dao.save(entity);
        return data;
    }

    @Override
    public OrgUser4TelEntity getOrgUser(Long orgId,
                                        Integer orgType, String tel) {
        // A missing org id, org type or telephone returns null before any cache or database
        // lookup.
        if (orgId == null || orgType == null || StringUtils.isEmpty(tel))
            return null;
        OrgUser4TelEntity param = new OrgUser4TelEntity();
        param.setOrgType(orgType);
        param.setOrgId(orgId);
        param.setTel(tel);
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, param.getTel(), param.getOrgId() + "", param.getOrgType() + "");
        return this.getByIndex(param, key);
    }

    @Override
    public List<OrgUser4TelEntity> getOrgUsers(Long corpId, String tel) {
        if (corpId == null || StringUtils.isEmpty(tel))
            return Lists.newArrayList();
        OrgUser4TelEntity param = new OrgUser4TelEntity();
        param.setCorpId(corpId);
        param.setTel(tel);
        // The corpId and tel query is passed 0 and 5 as paging arguments.
        List<OrgUser4TelEntity> mlist = this.find(param, 0, 5);
        // A null or empty result becomes a new empty list, so callers never receive null.
        if (mlist == null || mlist.size() < 1)
            return Lists.newArrayList();

        return mlist;
    }

    @Override
    public List<OrgUser4TelEntity> findUser(Long orgId, Integer orgType,
                                            String serach, Integer pageNum, Integer pageSize) {
        if (orgId == null || orgType == null)
            return Lists.newArrayList();
        try {
            if (StringUtils.isEmpty(serach)) {
                OrgUser4TelEntity param = new OrgUser4TelEntity();
                param.setOrgId(orgId);
                param.setOrgType(orgType);
                // With both paging values, the offset is pageNum times pageSize: for example, page
                // 2 of size 20 starts at 40. If either value is missing, pageNum is passed through
                // unchanged.
                return _dao.find(param, pageNum != null && pageSize != null ? Integer.valueOf(pageNum * pageSize) : pageNum, pageSize);
            }
            int from = 0;
            int max = 50;
            // Without both paging values, the search falls back to offset 0 and at most 50 rows.
            // Page 3 of size 10 becomes offset 30 and max 10.
            if (pageNum != null && pageSize != null) {
                from = pageNum * pageSize;
                max = pageSize;
            }
            // The search text is wrapped in '%' wildcards, so searchUser gets a contains-style
            // LIKE pattern.
            String searchStr = "%" + serach + "%";
            return _dao.searchUser(orgId, orgType, searchStr, from, max);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Lists.newArrayList();
    }

    @Override
    public OrgUser4TelEntity getOrgUserByToken(String token) {
        if (StringUtils.isEmpty(token))
            return null;
        try {
            IRedis redis = getCacheClient();
            String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
            String userId = redis.get(tokenKey);
            // A token with no entry, because it is unknown or expired, gives null.
            if (userId == null)
                return null;

            return this.get(Long.parseLong(userId));
        } catch (Exception e) {
            logger.error("", e);
        }
        return null;
    }

    @Override
    public String getOrgUserToken(Long userId) {
        // Ids that are null or below 1 are rejected without a Redis call.
        if (userId == null || userId < 1l)
            return null;
        try {
            IRedis redis = getCacheClient();
            String tokenKey = CacheUtils.genCacheKey(CACHE_USR_TOKEN_KEY, userId);
            String token = redis.get(tokenKey);
            // This is the token last stored by genUserToken, because each call overwrites the
            // reverse entry.
            if (token != null)
                return token;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String genUserToken(OrgUser4TelEntity orgUser) {
        if (orgUser == null || orgUser.getId() == null || orgUser.getId() < 1) {
            return null;
        }
        Long userId = orgUser.getId();
        IRedis redis = getCacheClient();
        // Current milliseconds joined with a random UUID, so repeated calls for one user produce
        // different tokens.
        String key = System.currentTimeMillis() + UUID.randomUUID().toString();
        byte[] tokenbeyes = TokenUtils.getToken(userId + "", key);
        String token = Base64Util.encode(tokenbeyes);
        // Replaces the '=' and '+' characters of the Base64 output, leaving '/' unchanged.
        token = token.replace("=", "_").replace("+", "-");
        String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
        // The two writes are separate calls. The forward entry for an older token still resolves
        // until it expires, even after the reverse entry points to a newer one.
        redis.set(tokenKey, userId + "", cache_time_token);
        final String userTokenKey = CacheUtils.genCacheKey(CACHE_USR_TOKEN_KEY, userId);
        redis.set(userTokenKey, token, cache_time_token);
        return token;
    }

}
