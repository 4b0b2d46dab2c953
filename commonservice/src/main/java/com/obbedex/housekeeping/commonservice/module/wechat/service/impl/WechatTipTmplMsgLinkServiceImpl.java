/*
 * Entity data service for links between a WeChat account, a tip message type and a template id,
 * cached in Redis for an hour. Besides the main key, each entity is also cached under a sub key
 * made from its WeChat id and tip type. getTemplateId builds that same sub key to find the
 * template id for the pair.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.commonservice.module.wechat.dao.IWechatTipTmplMsgLinkDao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatTipTmplMsgLinkEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatTipTmplMsgLinkService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;

public class WechatTipTmplMsgLinkServiceImpl extends BaseEntityDataService<WechatTipTmplMsgLinkEntity>
		implements IWechatTipTmplMsgLinkService {
	@Inject
	IWechatTipTmplMsgLinkDao _dao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Prefix on every cache key; changing it makes new keys, so old cached entries are no longer
	 * read.
	 */
	static final String VERSION = "hk.v1.0.1_";
	public static final int CACHE_TIME = TimeUtils.SECONDS_HOUR;
	private static final String CACHE_PRE_KEY = VERSION + "WechatTipTmplMsgLink";
	private static final String CACHE_KEY = VERSION + "WechatTipTmplMsgLink_cache_%s";
	/**
	 * Sub key with WeChat id first and tip type second; getSubKeys and getTemplateId must fill it
	 * in this order or lookups miss.
	 */
	private static final String CACHE_SUB_KEY = VERSION + "WechatTipTmplMsgLink_sub_cache_%s_%s";

	@Inject
	public WechatTipTmplMsgLinkServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, WechatTipTmplMsgLinkEntity.class);
	}

	protected IDao<WechatTipTmplMsgLinkEntity> getDao() {
		return _dao;
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	protected String[] getSubKeys(WechatTipTmplMsgLinkEntity entity) {
		// Example: weixinId "wx1" with tip type "order" gives the sub key for ("wx1", "order"),
		// the same key getTemplateId builds for those values.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getWeixinId(), entity.getTipMsgType());
		return new String[] { key };
	}

	/**
	 * Name of the Redis group that getCacheClient resolves through CacheUtils.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public String getTemplateId(String tipType, String weixinId) {
		// Both parts of the sub key are required; if either is empty, null is returned with no
		// lookup.
		if (StringUtils.isEmpty(tipType) || StringUtils.isEmpty(weixinId)) {
			return null;
		}
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, weixinId, tipType);
		WechatTipTmplMsgLinkEntity param = new WechatTipTmplMsgLinkEntity();
		param.setWeixinId(weixinId);
		param.setTipMsgType(tipType);
		// Passes the base lookup both the sub key and a filter entity holding the same pair.
		WechatTipTmplMsgLinkEntity t = getByIndex(param, key);
		// No link for this account and tip type gives null, the same as empty input.
		if (t == null) {
			return null;
		}
		return t.getTemplateid();
	}

}
