/*
 * Cached data service for organisation users linked by WeChat identity. The base class gets the
 * entity cache key and a one-day lifetime, and this class supplies the DAO, a sub key from weixin
 * id, open id, org id and org type, and a Redis client from the core_cache_group_entity_0 group.
 * getOrgUser looks a user up through that sub key. genUserToken issues a token and stores the
 * token key with the user id in Redis for one day, and getOrgUserByToken reads that entry back and
 * loads the user by id.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.dao.IShopUser4WeixinDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.Base64Util;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.mycommon.utils.TokenUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUser4WeixinServiceImpl extends BaseEntityDataService<OrgUser4WechatEntity> implements IOrgUser4WeixinService {

    protected static final Logger logger = LoggerFactory
            .getLogger(OrgUser4WeixinServiceImpl.class);

    @Inject
    private IShopUser4WeixinDao _weixinUserShopDao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;


    private static final String VERSION = "hk.v1.0.3_";

    // 缓存key
    private static final String CACHE_KEY = VERSION
            + "org_weixinuser_cache_%s";

    private static final String CACHE_SUB_KEY = VERSION
            + "org_weixinuser_sub_cache_%s_%s_%s_%s";

    private static final String CACHE_TOKEN_KEY = VERSION
            + "org_weixinuser_cache_token_%s";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;// 缓存1天
    private final String cacheServiceName = "core_cache_group_entity_0";

    private int cache_time_token = TimeUtils.DAY_SECONDS;// 缓存1天

    @Inject
    public OrgUser4WeixinServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgUser4WechatEntity.class);
    }

    @Override
    protected String[] getSubKeys(OrgUser4WechatEntity entity) {

        // The argument order weixinId, openId, orgId, orgType must stay the same as in getOrgUser,
        // or the two methods build different keys for the same user.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getWeixinId() + "",
                entity.getOpenId() + "", entity.getOrgId() + "", entity.getOrgType() + "");

        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils
                .getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<OrgUser4WechatEntity> getDao() {
        return _weixinUserShopDao;
    }

    @Override
    public void delFromCache(OrgUser4WechatEntity user) {
        super.delFromCache(user);

    }

    @Override
    public OrgUser4WechatEntity getOrgUser(String weixinId, String openId, Long orgId, Integer orgType) {

        // Every argument is set on the probe entity as given, nulls included, and the sub key is
        // built from the same four values.
        String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, weixinId, openId, orgId, orgType);

        OrgUser4WechatEntity param = new OrgUser4WechatEntity();
        param.setWeixinId(weixinId);
        param.setOpenId(openId);
        param.setOrgType(orgType);
        param.setOrgId(orgId);


        return getByIndex(param, subkey);
    }

    @Override
    public OrgUser4WechatEntity getOrgUserByToken(String token) {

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

            // A stored id that is not a number, or a Redis failure, is caught below, logged, and
            // turned into null.
            return get(Long.parseLong(userId));


        } catch (Exception e) {

            logger.error("", e);
        }


        return null;
    }

    @Override
    public String genUserToken(OrgUser4WechatEntity orgUser) {
        // Only saved users get a token: a null user, a null id or an id below 1 returns null.
        if (orgUser == null || orgUser.getId() == null || orgUser.getId() < 1) return null;

        Long userId = orgUser.getId();
        IRedis redis = getCacheClient();
        // The current time in milliseconds is passed to TokenUtils with the user id, so repeated
        // calls give it different inputs.
        String key = System.currentTimeMillis() + "";

        byte[] tokenbeyes = TokenUtils.getToken(userId + "", key);

        String token = Base64Util.encode(tokenbeyes);
        // After Base64 encoding, '=' becomes '_' and '+' becomes '-'. This changed string is both
        // the returned token and the one used in the Redis key, so callers must present it
        // unchanged.
        token = token.replace("=", "_").replace("+", "-");


        String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);

        //缓存token对应的用户id
        redis.set(tokenKey, userId + "", cache_time_token);

        return token;
    }


}
