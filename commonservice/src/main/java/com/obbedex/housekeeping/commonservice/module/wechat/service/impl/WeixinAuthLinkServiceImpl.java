/*
 * Serves authorization link records that pair a component app id with a WeChat app id, through the
 * cached entity base class. The constructor gives the base class the primary key format and cache
 * time, and getCacheClient and getDao supply the Redis client and DAO. getSubKeys and getAuthLink
 * both fill the two-slot sub key format with the component app id first and the WeChat app id
 * second. This keeps the key built for a lookup equal to the key built for a stored entity.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.commonservice.module.wechat.dao.IWeixinAuthLinkDao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAuthLinkService;
import com.obbedex.mycommon.utils.TimeUtils;

public class WeixinAuthLinkServiceImpl 
	extends BaseEntityDataService<WeixinAuthLinkEntity>
	implements IWeixinAuthLinkService
{
	@Inject
	private IWeixinAuthLinkDao _dao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	final static String VERSION = "hk.v1.0.2_";
	public final static int CACHE_TIME = TimeUtils.SECONDS_HOUR;
	private final static String CACHE_PRE_KEY = VERSION + "weixin_auth_link";
	private final static String CACHE_KEY = VERSION + "weixin_auth_link_cache_%s";
	/**
	 * There are two placeholders, the component app id and then the WeChat app id, and every
	 * caller must pass them in this order because swapping them gives a different key.
	 */
	private final static String CACHE_SUB_KEY = VERSION + "weixin_auth_link_sub_cache_%s_%s";
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public WeixinAuthLinkServiceImpl()
	{
		super(CACHE_KEY, CACHE_TIME, WeixinAuthLinkEntity.class);
	}
	
	protected IRedis getCacheClient()
	{
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	protected IDao<WeixinAuthLinkEntity> getDao()
	{
		return _dao;
	}


	public String getPreKey()
	{
		return CACHE_PRE_KEY;
	}

	@Override
	protected String[] getSubKeys(WeixinAuthLinkEntity entity)
	{
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getComponetAppId(), entity.getWeixinAppId());
		String[] keys = new String[]{key};
		return keys;
	}

	@Override
	public WeixinAuthLinkEntity getAuthLink(String componentAppId, String weixinAppId)
	{
		WeixinAuthLinkEntity param = new WeixinAuthLinkEntity();
		param.setComponetAppId(componentAppId);
		param.setWeixinAppId(weixinAppId);
		
		// The key is built from the same two values set on param, so the key and the query values
		// agree.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, componentAppId, weixinAppId);
		return (WeixinAuthLinkEntity) getByIndex(param, key);
	}

	@Override
	public void delFromCache(WeixinAuthLinkEntity entity)
	{
		super.delFromCache(entity);
	}
	
}
