/*
 * Reads telephone members from the database and issues login tokens kept in Redis. genUserToken
 * writes two entries with the same lifetime: one maps the token to the user id, and one maps the
 * user id to the token, so getOrgUserToken can find the newest token for a user. Phone lookups
 * filter by tel, and the list and count variants also require deleteTime 0. setLinkTel changes the
 * entity only in memory, so the caller must save it.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IOrgUser4TelMapper;
import com.obbedex.mycommon.utils.Base64Util;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.mycommon.utils.TokenUtils;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 商家的会员信息
 */
public class OrgUser4TelephoneLogicImpl extends MapperDao<OrgUser4TelEntity> implements IOrgUser4TelLogic {

	protected static final Logger logger = LoggerFactory.getLogger(OrgUser4TelephoneLogicImpl.class);

	@Inject
	IOrgUser4TelMapper _daoMapper;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	private final String cacheServiceName = "core_cache_group_entity_0";

	/**
	 * Shared expiry for both token entries, so the token-to-user and user-to-token keys lapse
	 * together.
	 */
	private int cache_time_token = TimeUtils.DAY_SECONDS * 30;// 30天

	@Inject
	public OrgUser4TelephoneLogicImpl(IOrgUser4TelMapper mapper) {
		super(mapper, OrgUser4TelEntity.class);
	}

	@Override
	public IOrgUser4TelMapper getDaoMapper() {
		return this._daoMapper;
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(this.cacheService, this.cacheServiceName);
	}

	@Override
	public OrgUser4TelEntity findByTel(String tel, Long orgId, Integer orgType) {
		if (StringUtils.isEmpty(tel) || orgId == null || orgType == null) {
			return null;
		}
		// Sorted newest first; up to 6 rows are read only to detect duplicates.
		Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("tel", tel).orderDesc("id");
		List<OrgUser4TelEntity> dataList = this.findWhere(OrgUser4TelEntity.class, where, 0, 6);
		if (dataList == null || dataList.size() < 1) {
			return null;
		}
		// Two or more members with the same phone in one org raise IllegalArgumentException
		// instead of one being picked.
		Preconditions.checkArgument(dataList.size() < 2);
		return dataList.get(0);
	}

	@Override
	public List<OrgUser4TelEntity> findByTel(String tel) {
		if (StringUtils.isEmpty(tel)) {
			return Lists.newArrayList();
		}
		OrgUser4TelEntity param = new OrgUser4TelEntity();
		param.setTel(tel);
		// The sample entity carries tel and deleteTime 0 as the filter.
		param.setDeleteTime(0L);
		return this.find(param, null, null, null);
	}

	@Override
	public int getUserCountByTel(String tel) {
		if (StringUtils.isEmpty(tel)) {
			return 0;
		}
		try {
			OrgUser4TelEntity param = new OrgUser4TelEntity();
			param.setTel(tel);
			param.setDeleteTime(0L);
			// The long count is narrowed to int; a query failure is logged and reported as 0, the
			// same as no match.
			return (int) this.getCount(param);
		} catch (Exception E) {
			logger.error(E.getMessage(), E);
			return 0;
		}
	}

	@Override
	public String getOrgUserToken(Long userId) {
		if (userId == null || userId < 1) {
			return null;
		}
		try {
			IRedis mc = getCacheClient();
			// This is the key pattern genUserToken writes the latest token under, so the method
			// returns null once that entry expires or if no token was ever issued.
			String tokenKey = CacheUtils.genCacheKey("hk.v1.1.3_org_telUser5_cache_telUser6_user_token_%s", new Object[]{userId});
			String token = mc.get(tokenKey);
			if (token != null) {
				return token;
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String genUserToken(OrgUser4TelEntity user) {
		if (user == null || user.getId() == null || user.getId() < 1) {
			return null;
		}
		Long userId = user.getId();
		IRedis mc = this.getCacheClient();
		// The current time in milliseconds plus a random UUID seeds the token, so each call yields
		// a new, unpredictable token and the older one stays valid until it expires.
		String key = System.currentTimeMillis() + UUID.randomUUID().toString();
		byte[] tokenBytes = TokenUtils.getToken(userId + "", key);
		String token = Base64Util.encode(tokenBytes);
		// For example, 'ab+c=' becomes 'ab-c_'; a '/' is left as it is.
		token = token.replace("=", "_").replace("+", "-");

		String tokenKey = CacheUtils.genCacheKey("hk.v1.1.3_org_telUser5_cache_telUser6_token_%s", new Object[]{token});
		// The token-to-user entry lets a token presented later be resolved back to the user id.
		mc.set(tokenKey, userId + "", cache_time_token);// 过期

		String userTokenKey = CacheUtils.genCacheKey("hk.v1.1.3_org_telUser5_cache_telUser6_user_token_%s", new Object[]{userId});
		// Overwrites the pointer to the user's earlier token, so getOrgUserToken returns only this
		// one.
		mc.set(userTokenKey, token, cache_time_token);// 过期

		return token;
	}

	@Override
	public void setLinkTel(OrgUser4TelEntity user, String linkTel) {
		if (user == null || StringUtils.isEmpty(linkTel)) {
			return;
		}
		// 最多支持5个
		if (StringUtils.isEmpty(user.getLinkTel1())) {
			user.setLinkTel1(linkTel);
		} else if (StringUtils.isEmpty(user.getLinkTel2())) {
			user.setLinkTel2(linkTel);
		} else if (StringUtils.isEmpty(user.getLinkTel3())) {
			user.setLinkTel3(linkTel);
		} else if (StringUtils.isEmpty(user.getLinkTel4())) {
			user.setLinkTel4(linkTel);
		} else if (StringUtils.isEmpty(user.getLinkTel5())) {
			user.setLinkTel5(linkTel);
		} else {
			user.setLinkTel5(linkTel);
		}
	}
}
