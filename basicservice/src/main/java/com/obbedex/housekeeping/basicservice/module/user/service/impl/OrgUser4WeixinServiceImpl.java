/*
 * Reads and writes organization WeChat user rows through the inherited entity cache, with a
 * secondary cache key built from app id, open id, org id and org type. A separate Redis
 * token-to-user-id mapping sits beside it: genUserToken stores a random token against the user id
 * for ninety days, getOrgUserByToken turns it back into an entity load, and cleanUserToken removes
 * it. Phone and condition queries go straight to the DAO, and the salesman query builds its own
 * join SQL against the order table. Many paths log failures and return null, zero or an empty list
 * instead of throwing.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.dao.IOrgUser4WeixinDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.Base64Util;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.mycommon.utils.TokenUtils;

import java.security.SecureRandom;
import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机构微信用户表存取相关
 */
public class OrgUser4WeixinServiceImpl extends BaseEntityDataService<OrgUser4WechatEntity> implements IOrgUser4WeixinService {
    protected static final Logger logger = LoggerFactory.getLogger(OrgUser4WeixinServiceImpl.class);

    @Inject
    private IOrgUser4WeixinDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Prefix of every key built here, so changing it moves all of this service's keys to new
     * names.
     */
    private static final String VERSION = "hk.v1.0.8_";

    private static final String CACHE_PRE_KEY = VERSION + "org_weixinuser_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    /**
     * Four slots filled as weixinId, openId, orgId, orgType by both getSubKeys and getOrgUser;
     * both must keep this order so a lookup and its eviction hit the same key.
     */
    private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_cache_%s_%s_%s_%s";

    /**
     * Maps a token to the user's id as text; genUserToken writes it, getOrgUserByToken reads it,
     * cleanUserToken deletes it.
     */
    private final static String CACHE_TOKEN_KEY = CACHE_PRE_KEY + "_cache_token_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /**
     * Redis group that getCacheClient resolves from the injected resource service; token keys live
     * in this same group.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * 公用缓存token时间
     */
    private int cache_time_token = TimeUtils.DAY_SECONDS * 90;

    @Inject
    public OrgUser4WeixinServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgUser4WechatEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(OrgUser4WechatEntity entity) {
        // Each field is concatenated with an empty string, so a null field becomes the text null
        // in the key instead of failing.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getWeixinId() + "", entity.getOpenId() + "", entity.getOrgId() + "", entity.getOrgType() + "");
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<OrgUser4WechatEntity> getDao() {
        return _dao;
    }


    @Override
    public void delFromCache(OrgUser4WechatEntity entity) {
        super.delFromCache(entity);
    }


    @Override
    public OrgUser4WechatEntity getOrgUser(String weixinId, String openId, Long orgId, Integer orgType) {
        // Any missing part returns null before touching the cache, since the key needs all four
        // values.
        if (StringUtils.isEmpty(weixinId) || StringUtils.isEmpty(openId) || orgId == null || orgType == null) {
            return null;
        }
        String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, weixinId, openId, orgId, orgType);
        // The probe entity is filled with the same four values as the sub key, and both go to the
        // inherited getByIndex.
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
            String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
            String userId = redis.get(tokenKey);
            if (userId == null) {
                return null;
            }
            // The stored value is the decimal id from genUserToken; a value that does not parse
            // throws NumberFormatException, which the catch turns into null along with any Redis
            // failure.
            return this.get(Long.parseLong(userId));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void cleanUserToken(String token) {
        if (StringUtils.isEmpty(token)) {
            return;
        }
        try {
            IRedis redis = getCacheClient();
            String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
            // Deleting the key ends the token at once instead of at its ninety-day expiry;
            // failures are only logged, so the caller gets no signal.
            redis.del(tokenKey);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public String genUserToken(OrgUser4WechatEntity orgUser) {
        // Only a user with a positive id can receive a token; anything else returns null and
        // writes nothing.
        if (orgUser == null || orgUser.getId() == null || orgUser.getId() < 1) {
            return null;
        }
        //创建token与用户ID缓存关系
        Long userId = orgUser.getId();
        IRedis redis = getCacheClient();
        // A fresh 32-byte random seed, Base64-encoded, goes with the user id into TokenUtils; each
        // call writes a new key, and the user's earlier tokens stay valid until they expire or are
        // cleaned.
        byte[] seed = new byte[32];
        TOKEN_RANDOM.nextBytes(seed);
        String key = Base64Util.encode(seed);
        byte[] tokenbeyes = TokenUtils.getToken(userId + "", key);
        String token = Base64Util.encode(tokenbeyes);
        // Every '=' becomes '_' and every '+' becomes '-'; '/' is not replaced, so a token may
        // still contain it.
        token = token.replace("=", "_").replace("+", "-");
        if (orgUser.getIsTest() != null && orgUser.getIsTest() == 1) {
            // Test users get their id prefixed, e.g. id 42 and token abc- become 42abc-; the
            // prefixed string is what is stored and returned.
            token = userId + token;
            logger.info("for test user");
        }
        String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
        // The value is the id as decimal text, which getOrgUserByToken parses back with
        // Long.parseLong.
        redis.set(tokenKey, userId + "", cache_time_token);
        return token;
    }


    @Override
    public List<OrgUser4WechatEntity> getUserByLinkTel(Long corpId, String tel) {
        // A null company id or empty phone gives a new empty list, never null, as do an empty
        // result and any DAO failure.
        if (corpId == null || StringUtils.isEmpty(tel)) {
            return Lists.newArrayList();
        }
        try {
            OrgUser4WechatEntity param = new OrgUser4WechatEntity();
            param.setCorpId(corpId);
            param.setMemberTel(tel);
            //单个公司下分销不能太多
            List<OrgUser4WechatEntity> list = _dao.find(param, 0, 5);
            if (list == null || list.isEmpty()) {
                return Lists.newArrayList();
            } else {
                return list;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }
    }

    @Override
    public List<OrgUser4WechatEntity> getUserByBindTel(Long corpId, String wechatAppId, String tel) {
        if (corpId == null || StringUtils.isEmpty(tel)) {
            return Lists.newArrayList();
        }
        try {
            OrgUser4WechatEntity param = new OrgUser4WechatEntity();
            param.setCorpId(corpId);
            param.setMemberTel(tel);
            // wechatAppId is not checked, so a null app id is set on the probe as given.
            param.setWeixinId(wechatAppId);
            List<OrgUser4WechatEntity> list = _dao.find(param, null, null);
            if (list == null || list.isEmpty()) {
                return Lists.newArrayList();
            } else {
                return list;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }
    }

    @Override
    public void update2DB(OrgUser4WechatEntity orgUser) {
        if (orgUser == null) {
            return;
        }
        try {
            // The row is updated before the cache is evicted, so a later read reloads it; if the
            // update throws, nothing is evicted and the error is only logged.
            _dao.update(orgUser);
            delFromCache(orgUser);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public long getCountBySql(Wheres wheres) {
        try {
            String sql = SqlMapProvider.selectWhereCount2(OrgUser4WechatEntity.class, wheres, null);
            return this._dao.getCountBySql(sql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        // Failure returns 0, the same value as no matching rows.
        return 0;
    }

    @Override
    public List<OrgUser4WechatEntity> findUserBySql(Wheres wheres, Integer pageNo, Integer pageSize) {
        try {
            String sql = SqlMapProvider.selectWhereData(OrgUser4WechatEntity.class, wheres, pageNo, pageSize);
            return this._dao.findBySql(sql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Lists.newArrayList();
    }


    @Override
    public List<OrgUser4WechatEntity> findUser4Salesman(Wheres wheres, Integer orderByLastTime, Integer orderByOrderMoney,
                                                        Integer pageNo, Integer pageSize) {
        try {
            String sql = genSql4Salesman(wheres, orderByLastTime, orderByOrderMoney,
                    pageNo, pageSize);
            logger.warn(sql);
            return this._dao.findBySql(sql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

        }
        return Lists.newArrayList();
    }

    /**
     * Builds one row per user with the sum of actual_payment over that user's orders. For example
     * pageNum 2 and pageSize 20 give select <tt columns>, sum(erT.actual_payment) as actualPayment
     * from <table> as tt left JOIN ... group by tt.id order by last_login_time desc limit 40, 20.
     */
    static String genSql4Salesman(Wheres where, Integer orderByLastTime, Integer orderByOrderMoney, Integer pageNum,
                                  Integer pageSize) {
        Class<? extends IEntity> entityClass = OrgUser4WechatEntity.class;
        StringBuffer sql = new StringBuffer();
        sql.append("select");
        Table atable = entityClass.getAnnotation(Table.class);
        if (atable == null) {
            return "";
        }
        String tableName = atable.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        // Missing entity metadata throws IllegalArgumentException, which findUser4Salesman catches
        // and turns into an empty list.
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
        IEntityMeta<?> entityMeta = metaPair.first;
        List<EntityField> lists = entityMeta.getQuery();
        // Columns are qualified with the tt alias so they do not clash with the joined order
        // columns.
        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
        sql.append(" " + selectsql);
        sql.append(", sum(erT.actual_payment) as actualPayment");
        sql.append(" from " + tableName + " as tt ");

        String joinSql = " left JOIN t_eshop_org_order erT on tt.id = erT.customer_id ";
        // The customer_type test sits in the join condition, not the where clause, so users with
        // no matching orders still appear, with a null actualPayment.
        String subSql = " and erT.customer_type= " + UserTypeEnum.wechatUser4Org.getIndex();
        sql.append(joinSql + subSql);

        String wheresql = where.validateWhere(lists, "tt");
        sql.append(wheresql);
        // Grouping by tt.id folds each user's joined order rows into one row for the sum.
        sql.append(" group by tt.id");
        //order by
        String orderBy = " order by last_login_time desc ";
        // Newest login first is the default; an orderByOrderMoney of 1 overrides it, even when
        // orderByLastTime is also 1.
        if (orderByLastTime != null && orderByLastTime == 1) {
            orderBy = " order by last_login_time desc ";
        }
        if (orderByOrderMoney != null && orderByOrderMoney == 1) {
            orderBy = " order by actualPayment desc ";
        }
        sql.append(" " + orderBy);
        //limit
        Integer pageNo = pageNum;
        // A page size with no page number means the first page, offset 0.
        if (pageSize != null && pageNum == null) {
            pageNo = 0;
        }
        //没有pageSize时不加limit
        if (pageNo != null && pageSize != null) {
            // Offset is pageNo times pageSize in int arithmetic, e.g. page 3 of size 10 gives
            // limit 30, 10.
            int offset = pageNo * pageSize;
            int size = pageSize;
            sql.append(" limit " + offset + ", " + size);
        }
        return sql.toString();
    }

}
