/*
 * Looks up an organisation's user record by telephone number through the generic mapper DAO, and
 * issues random login tokens that are stored in a Redis cache group, each mapping back to the user
 * id. Both methods return null when a required input is missing.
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

import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUser4TelephoneLogicImpl extends MapperDao<OrgUser4TelEntity> implements IOrgUser4TelLogic {

	protected final static Logger logger = LoggerFactory.getLogger(OrgUser4TelephoneLogicImpl.class);

	@Inject
	IOrgUser4TelMapper _daoMapper;

	@Inject
	public OrgUser4TelephoneLogicImpl(IOrgUser4TelMapper mapper) {
		super(mapper, OrgUser4TelEntity.class);
	}

	/**
	 * Returns the field-injected mapper, which is set after the constructor runs, not the one
	 * passed to super.
	 */
	@Override
	public IOrgUser4TelMapper getDaoMapper() {
		return _daoMapper;
	}

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	private final String cacheServiceName = "core_cache_group_entity_0";
	/**
	 * Token lifetime handed to redis.set, six times TimeUtils.DAY_SECONDS.
	 */
	private int cache_time_token = TimeUtils.DAY_SECONDS * 6;

	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

	/**
	 * Resolves the Redis client for the named cache group on every call rather than holding one.
	 */
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(this.cacheService, cacheServiceName);
	}

	@Override
	public OrgUser4TelEntity findByTel(String tel, Long orgId, Integer orgType) {
		if (StringUtils.isEmpty(tel) || orgId == null || orgType == null) {
			return null;
		}
		// Rows are ordered newest id first, and findWhere is given 0 and 6 so the result stays
		// small.
		Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("tel", tel)
				.orderDesc("id");
		List<OrgUser4TelEntity> data = this.findWhere(OrgUser4TelEntity.class, where, 0, 6);
		if (data == null || data.size() == 0) {
			return null;
		}
		// A telephone must be unique within one orgId and orgType pair; two or more matches throw
		// IllegalArgumentException instead of silently picking the newest.
		Preconditions.checkArgument(data.size() < 2);
		return data.get(0);
	}

	@Override
	public String genUserToken(OrgUser4TelEntity orgUser) {
		if (orgUser == null || orgUser.getId() == null || orgUser.getId() < 1)
			return null;
		Long userId = orgUser.getId();
		IRedis redis = this.getCacheClient();
		byte[] randomBytes = new byte[32];
		TOKEN_RANDOM.nextBytes(randomBytes);
		// Mixing the current time with 32 bytes from SecureRandom means two tokens for the same
		// user differ.
		String key = System.currentTimeMillis() + Base64Util.encode(randomBytes);
		byte[] tokenbeyes = TokenUtils.getToken(userId + "", key);
		String token = Base64Util.encode(tokenbeyes);
		// make the Base64 token safe for use in URLs and cache keys
		token = token.replace("=", "_").replace("+", "-");
		// The entry maps the token to the user id as a string, so a lookup by token recovers the
		// user until the entry expires.
		String tokenKey = CacheUtils.genCacheKey("hk.v1.0.5_org_telUser5_cache_token_%s", token);
		redis.set(tokenKey, userId + "", cache_time_token);
		return token;
	}

}
