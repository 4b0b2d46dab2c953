/*
 * Looks up telephone-linked org users and issues login tokens for them, with each token's user id
 * kept in Redis. Guice passes the mapper to the MapperDao base through the constructor and also
 * injects it into _daoMapper, which getDaoMapper returns. findByTel queries through the inherited
 * findWhere. genUserToken writes a new token key to the Redis group named by cacheServiceName.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mapper.MapperDao;
import com.obbedex.housekeeping.webbase.common.mapper.where.Wheres;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IOrgUser4TelMapper;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.utils.Base64Util;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.mycommon.utils.TokenUtils;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公共逻辑实现
 */
public class OrgUser4TelephoneLogicImpl extends MapperDao<OrgUser4TelEntity> implements IOrgUser4TelLogic {
    protected final static Logger logger = LoggerFactory.getLogger(OrgUser4TelephoneLogicImpl.class);

    @Inject
    IOrgUser4TelMapper _daoMapper;

    @ServiceRedis
    @Inject
    protected INameResourceService<IRedis> cacheService;
    /**
     * Group name that getCacheClient passes to CacheUtils each time it resolves the Redis client.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgUser4TelephoneLogicImpl(IOrgUser4TelMapper mapper) {
        super(mapper, OrgUser4TelEntity.class);
    }

    @Override
    public IOrgUser4TelMapper getDaoMapper() {
        return _daoMapper;
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public OrgUser4TelEntity findByTel(String tel, Long orgId, Integer orgType) {
        // A missing phone, org id or org type returns null without running any query.
        if (StringUtils.isEmpty(tel) || orgId == null || orgType == null) {
            return null;
        }
        Wheres where = Wheres.where().equal("orgId", orgId)
                .equal("orgType", orgType).equal("tel", tel).orderDesc("id");
        // Reads up to 6 rows from offset 0, newest id first; asking for more than one row is what
        // lets the next check see duplicates.
        List<OrgUser4TelEntity> data = this.findWhere(OrgUser4TelEntity.class, where, 0, 6);
        if (data == null || data.size() == 0) {
            return null;
        }
        // With two or more matches this throws IllegalArgumentException instead of returning the
        // newest row.
        Preconditions.checkArgument(data.size() < 2);//查询到2个或以上用户 结果不是唯一的
        return data.get(0);
    }

    /**
     * Expiry passed to redis.set for every token: six times TimeUtils.DAY_SECONDS.
     */
    private int cache_time_token = TimeUtils.DAY_SECONDS * 6;

    /**
     * 获取用户可用token
     *
     * @param orgUser
     * @return token，参数无效时返回null
     */
    @Override
    public String genUserToken(OrgUser4TelEntity orgUser) {
        // Only a saved user with an id of 1 or more can get a token; anything else returns null.
        if (orgUser == null || orgUser.getId() == null || orgUser.getId() < 1) {
            return null;
        }
        Long userId = orgUser.getId();

        IRedis redis = this.getCacheClient();
        // The current millisecond time plus a random UUID seeds the token, so two calls for the
        // same user give different, unpredictable tokens.
        String key = System.currentTimeMillis() + UUID.randomUUID().toString();
        byte[] tokenbeyes = TokenUtils.getToken(userId + "", key);
        String token = Base64Util.encode(tokenbeyes);
        // Only '=' and '+' are swapped, so '/' can remain. The cache key is built from this
        // changed form, so only the returned string matches the stored key.
        token = token.replace("=", "_").replace("+", "-");
        String tokenKey = CacheUtils.genCacheKey("hk.v1.0.4_org_telUser5_cache_token_%s", token);
        // Stores the user id as text under the token key. Each call adds a new key, and earlier
        // tokens for the same user stay valid until they expire.
        redis.set(tokenKey, userId + "", cache_time_token);

        return token;
    }
}
