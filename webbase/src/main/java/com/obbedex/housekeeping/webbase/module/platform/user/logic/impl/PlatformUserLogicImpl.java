/*
 * Implements the user logic on a mapper-backed DAO plus a Redis cache group. Database lookups fill
 * in only the search field of a PlatformUserEntity or link entity, pass it to the mapper's find,
 * and then apply each method's own rule for zero, one or many matches: null, the first row, a
 * logged error or an exception. The token methods salt TokenUtils with the current time and a
 * random UUID, Base64-encode the result and swap '=' and '+' for cookie use. They then store
 * either the user id or a JSON-serialised WeChat bean in Redis with one shared expiry, and the
 * reading methods fetch that value back and rebuild a user or a bean from it.
 */
package com.obbedex.housekeeping.webbase.module.platform.user.logic.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.org.department.OrgDepartmentEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.department.logic.IOrgDepartmentDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.bean.WechatUserBaseInfoBean;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformUserRoleMapper;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.mappers.IPlatformUserMapper;
import com.obbedex.mycommon.utils.Base64Util;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.mycommon.utils.TokenUtils;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformUserLogicImpl extends MapperDao<PlatformUserEntity> implements IPlatformUserLogic {

    protected static final Logger logger = LoggerFactory.getLogger(PlatformUserLogicImpl.class);

    /**
     * Used for every query-by-example user search; the inherited get(id) goes through the mapper
     * given to the constructor instead.
     */
    @Inject
    IPlatformUserMapper _sysUserMapper;
    /**
     * Reads and writes the user-role link rows.
     */
    @Inject
    IPlatformUserRoleMapper _sysUserRoleMapper;


    /**
     * Turns role ids taken from link rows and departments into role entities.
     */
    @Inject
    IPlatformRoleLogic _roleLogic;

    /**
     * Looks up the user's office as a department to find its role id.
     */
    @Inject
    IOrgDepartmentDBLogic _departmentLogic;

    /**
     * Named Redis service from which getCacheClient picks the cache group.
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> _cacheService;

    /**
     * Expiry passed with every cache write in this class, for both login tokens and WeChat binding
     * tokens.
     */
    public final Integer COOKIE_USER_EXPIRE = TimeUtils.DAY_SECONDS;


    @Inject
    public PlatformUserLogicImpl(IPlatformUserMapper dao) {
        // Hands the mapper and entity class to MapperDao, which backs the inherited get used by
        // getUser and getUserByToken.
        super(dao, PlatformUserEntity.class);
    }


    @Override
    public void saveUserRole(PlatformUserRoleLinkEntity sysUserRoleEntity) {
        _sysUserRoleMapper.save(sysUserRoleEntity);
    }

    @Override
    public void deleteUserRole(PlatformUserRoleLinkEntity sysUserRoleEntity) {
        _sysUserRoleMapper.delete(sysUserRoleEntity);
    }

    @Override
    public List<PlatformUserRoleLinkEntity> findUserRoles(Long userId) {
        // A null, zero or negative id returns an empty list without any query. Otherwise only the
        // user id is set as the filter, and 0 and 50 are passed where the entity overload passes
        // nulls.
        if (userId != null && userId >= 1) {
            PlatformUserRoleLinkEntity param = new PlatformUserRoleLinkEntity();
            param.setUserId(userId);
            return _sysUserRoleMapper.find(param,
                    null, 0, 50);
        }
        return Lists.newArrayList();
    }

    @Override
    public List<PlatformUserRoleLinkEntity> findUserRoles(PlatformUserRoleLinkEntity param) {

        // Whatever fields the caller set on param filter the query, and there is no id check here,
        // unlike the other overload.
        return _sysUserRoleMapper.find(param,
                null, null, null);
    }

    @Override
    public List<PlatformRoleEntity> getUserRoles(Long uid) {
        List<PlatformUserRoleLinkEntity> linkList = findUserRoles(uid);
        // No links means no roles, so no role lookups are made.
        if (linkList == null || linkList.isEmpty()) {
            return Lists.newArrayList();
        }
        List<PlatformRoleEntity> roleList = Lists.newArrayList();
        for (PlatformUserRoleLinkEntity link : linkList) {
            // Each link costs one role lookup. Links whose role no longer resolves are skipped, so
            // the result can be shorter than the link list, and two links to one role add that
            // role twice.
            PlatformRoleEntity role = _roleLogic.get(link.getRoleId());
            if (role == null) {
                continue;
            }
            roleList.add(role);
        }
        return roleList;
    }

    /**
     * Yields at most one role, the one set on the user's office department. Each missing step
     * gives an empty list: an officeId of 0, a department that is not found, a department whose
     * roleId is null, or a role id that does not resolve.
     */
    public List<PlatformRoleEntity> getUserRoleByDepartment(PlatformUserEntity user) {
        if (user == null || user.getOfficeId() == null || user.getOfficeId() < 1) {
            return Lists.newArrayList();
        }
        OrgDepartmentEntity department = _departmentLogic.get(user.getOfficeId());
        if (department == null) {
            return Lists.newArrayList();
        }
        if (department.getRoleId() == null || department.getRoleId() < 1) {
            return Lists.newArrayList();
        }
        PlatformRoleEntity role = _roleLogic.get(department.getRoleId());
        if (role == null) {
            return Lists.newArrayList();
        }
        return Lists.newArrayList(role);
    }


    @Override
    public PlatformUserEntity getUserByMobile(String mobile) {
        PlatformUserEntity param = new PlatformUserEntity();
        param.setMobile(mobile);
        List<PlatformUserEntity> list = _sysUserMapper.find(param, null, null, null);
        // Only a single match counts: no match, or two users sharing the number, both give null.
        if (list != null && list.size() == 1) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public PlatformUserEntity getUser(Long userId, boolean readcache) {
        // Ids below 1 short-circuit to null; any other id is loaded through the inherited get.
        if (userId == null || userId < 1) {
            return null;
        }
        return get(userId);
    }

    @Override
    public List<PlatformUserEntity> getUserByWechat(String appid, String openId) {
        // Both ids are required, so an empty app id or open id gives an empty list instead of a
        // query that matches on one field only.
        if (StringUtils.isEmpty(appid) || StringUtils.isEmpty(openId)) {
            return Lists.newArrayList();
        }
        try {
            PlatformUserEntity param = new PlatformUserEntity();
            // The app id is matched through the weixinId field of the probe entity.
            param.setWeixinId(appid);
            param.setOpenId(openId);
            List<PlatformUserEntity> list = _sysUserMapper.find(param, null, null, null);
            return list;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Lists.newArrayList();
    }


    /**
     * 在缓存中根据token 存对应的userid
     *
     * @param token
     * @param userid
     */
    public String setUserToken(String token, long userid) {
        IRedis client = getCacheClient();
        //用户保存cookie的key值
        String keycookie = String.format("v1.0.6_hk_mgr_user_token_%s", token);
        // The caller's token is used as is, and the id is stored as its decimal string: token abc
        // with id 42 stores "42" under v1.0.6_hk_mgr_user_token_abc.
        client.set(keycookie, userid + "", COOKIE_USER_EXPIRE);
        return token;
    }

    /**
     * 获取redis缓存实例
     *
     * @return
     */
    @SuppressWarnings("rawtypes")
    protected IRedis getCacheClient() {
        // Every token read and write in this class goes through this one cache group.
        return CacheUtils.getRedisCacheClient(_cacheService, "core_cache_group_entity_0");
    }

    /**
     * 通过cookie在缓存中获取userid,再从数据库中获取用户信息
     *
     * @param cookie
     * @return
     */
    public PlatformUserEntity getUserByToken(String cookie) {
        // An empty token returns null without touching the cache.
        if (StringUtils.isEmpty(cookie)) {
            return null;
        }
        IRedis client = getCacheClient();
        String keycookie = String.format("v1.0.6_hk_mgr_user_token_%s", cookie);
        String strId = client.get(keycookie);
        // A key that is missing or has expired gives null.
        if (strId == null) {
            return null;
        }
        // The cached string must be a decimal id, or Long.valueOf throws NumberFormatException.
        PlatformUserEntity user = get(Long.valueOf(strId));
        return user;

    }

    /**
     * 生成token
     *
     * @param uid
     * @return
     */
    @Override
    public String generateToken(Long uid) {
        IRedis client = getCacheClient();
        // The current millisecond time plus a random UUID salts the token, so repeated logins by
        // one user give different, unpredictable tokens.
        String key = System.currentTimeMillis() + UUID.randomUUID().toString();
        // The uid as a string and the salted key are the two inputs from which TokenUtils produces
        // the raw token bytes.
        byte[] tokenbeyes = TokenUtils.getToken(uid + "", key);
        // Base64 output such as ab+c== becomes ab-c__ after the swaps below, while '/' is left
        // unchanged.
        String token = Base64Util.encode(tokenbeyes);
        //便于存储 cookie传输 base64生成串中存在 ‘=’ ‘+’ 这样的字符串
        token = token.replace("=", "_").replace("+", "-");
        //用户保存cookie的key值
        String tokenKey = CacheUtils.genCacheKey("v1.0.6_hk_mgr_user_token_%s", token);
        // The cache entry holds the user id as a string and expires per COOKIE_USER_EXPIRE; the
        // token itself, not the cache key, is returned.
        client.set(tokenKey, uid + "", COOKIE_USER_EXPIRE);
        return token;
    }





    /////////////////////////////////////////////////////////////////////////
    //推广码相关

    /**
     * 通过推广码查询用户信息 唯一性查询
     *
     * @param code
     * @return
     */
    public PlatformUserEntity getUserByPromotionCode(String code) {
        // An empty code means no user, and no query is made.
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        PlatformUserEntity param = new PlatformUserEntity();
        param.setPromotionCode(code);
        // The duplicate check below relies on this query returning a second row when a code is
        // shared.
        List<PlatformUserEntity> userlist = _sysUserMapper.find(param, null, 0, 5);
        if (userlist == null || userlist.size() < 1) {
            return null;
        }
        // Two or more users with one code make checkArgument throw IllegalArgumentException
        // instead of picking one.
        Preconditions.checkArgument(userlist.size() < 2);
        //一个推广码只能有一个用户
        return userlist.get(0);
    }


    /**
     * 生成推广码规则
     *
     * @return
     */
    public String genPromotionCode() {
        String promotionCode = "";
        int error = 0;
        // Up to 21 candidates are tried: error is 1 after the first taken code, and the loop stops
        // once it reaches 21. Each candidate costs one database query, and a candidate already
        // shared by several users throws from getUserByPromotionCode.
        do {
            promotionCode = IdGen.uuid();
            PlatformUserEntity user = getUserByPromotionCode(promotionCode);
            if (user == null) {
                return promotionCode;
            }
            error++;
        } while (error <= 20);
        // If every candidate is already taken, callers get an empty string rather than an
        // exception.
        promotionCode = "";
        return promotionCode;
    }


    /////////////////////////////////////////////////////////////////////////
    //身份证查重

    @Override
    public PlatformUserEntity getUserByIdCard(String idcardNo) {
        if (StringUtils.isEmpty(idcardNo)) {
            return null;
        }
        PlatformUserEntity param = new PlatformUserEntity();
        param.setIdCard(idcardNo);
        List<PlatformUserEntity> userlist = _sysUserMapper.find(param, null, 0, 5);
        if (userlist == null || userlist.size() < 1) {
            return null;
        }
        // Duplicates are only logged, and unlike with promotion codes the first row is still
        // returned.
        if (userlist.size() > 1) {
            logger.error("身份证:{} 有多人使用", idcardNo);
        }
        return userlist.get(0);
    }

    /**
     * 将用户微信认证信息放入缓存当中，
     *
     * @param bean
     * @return
     */
    public String generateWechatUserToken(WechatUserBaseInfoBean bean) {
        // The bean must not be null, because its getters are called first. If either id is
        // missing, the method returns null and nothing is cached.
        if (StringUtils.isEmpty(bean.getWechatAppId()) || StringUtils.isEmpty(bean.getUserOpenId())) {
            return null;
        }
        IRedis client = getCacheClient();
        String key = System.currentTimeMillis() + UUID.randomUUID().toString();
        // The open id takes the place the user id has in generateToken, followed by the same
        // time-plus-UUID salt and the same character swaps.
        byte[] tokenbeyes = TokenUtils.getToken(bean.getUserOpenId(), key);
        String token = Base64Util.encode(tokenbeyes);
        //便于存储 cookie传输 base64生成串中存在 ‘=’ ‘+’ 这样的字符串
        token = token.replace("=", "_").replace("+", "-");
        //用户保存的key值
        String tokenKey = CacheUtils.genCacheKey(PlatformUserLogicImpl.TOKEN_BIND_WECHAT_TEMP, token);
        // The whole bean is kept as JSON, so the token alone leads back to the app id and open id.
        client.set(tokenKey, JSONUtil.obj2Json(bean), COOKIE_USER_EXPIRE);
        return token;
    }


    /**
     * Key template for WeChat binding tokens; its prefix differs from the login-token key, so the
     * two kinds of entry are kept apart.
     */
    public final static String TOKEN_BIND_WECHAT_TEMP = "hk.v1.0.1_bind_wechauser_token_%s";

    @Override
    public WechatUserBaseInfoBean getWechatUserInfoByToken(String token) {
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        try {
            IRedis client = getCacheClient();
            String keycookie = String.format(PlatformUserLogicImpl.TOKEN_BIND_WECHAT_TEMP, token);
            String jsonData = client.get(keycookie);
            // No entry, whether it was never set or has expired, gives null.
            if (jsonData == null) {
                return null;
            }
            // Malformed JSON throws inside the try block and, like a cache failure, is logged and
            // turned into null.
            WechatUserBaseInfoBean jsonObj = JSONObject.parseObject(jsonData, WechatUserBaseInfoBean.class);
            return jsonObj;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;

    }


    /**
     * 使用的缓存组
     */
    private final String cacheServiceName = "core_cache_group_entity_0";


}
