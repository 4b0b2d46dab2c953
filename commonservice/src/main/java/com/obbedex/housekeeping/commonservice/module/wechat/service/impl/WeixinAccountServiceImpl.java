/*
 * Serves WeChat account records through the cached entity base class, looking them up either by
 * app id through a cached secondary key or by origin id straight through the DAO. The constructor
 * hands the base class the primary key format and cache time, while getCacheClient and getDao
 * supply the Redis client and DAO. getSubKeys and getAccountByAppid build the secondary key from
 * the same format and the weixin id, so the key built for a lookup equals the one built for the
 * stored entity.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.commonservice.module.wechat.dao.IWeixinAccountDao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

public class WeixinAccountServiceImpl 
	extends BaseEntityDataService<WeixinAccountEntity>
	implements IWeixinAccountService
{
	@Inject
	private IWeixinAccountDao _weixinAccountDao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Every key format below starts with VERSION, so changing it moves all cache entries of this
	 * class to new key names.
	 */
	final static String VERSION = "hk.v1.0.3_";
	public final static int CACHE_TIME = TimeUtils.SECONDS_HOUR;
	private final static String CACHE_PRE_KEY = VERSION + "weixin_account";
	private final static String CACHE_KEY = VERSION + "weixin_account_%s";
	private final static String CACHE_SUB_KEY = VERSION + "weixin_accountsub_cache_%s";
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public WeixinAccountServiceImpl()
	{
		super(CACHE_KEY, CACHE_TIME, WeixinAccountEntity.class);
	}
	
	protected IRedis getCacheClient()
	{
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	protected IDao<WeixinAccountEntity> getDao()
	{
		return _weixinAccountDao;
	}


	public String getPreKey()
	{
		return CACHE_PRE_KEY;
	}

	@Override
	protected String[] getSubKeys(WeixinAccountEntity entity)
	{
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getWeixinId());
		String[] keys = new String[]{key};
		return keys;
	}
	
	@Override
	public WeixinAccountEntity getAccountByAppid(String appid)
	{
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, appid);
		WeixinAccountEntity param = new WeixinAccountEntity();
		param.setWeixinId(appid);
		WeixinAccountEntity entity = (WeixinAccountEntity)getByIndex(param, subkey);
		return entity;
	}
	
	@Override
	public WeixinAccountEntity getAccountByOrginId(String orginId)
	{
		WeixinAccountEntity param = new WeixinAccountEntity();
		param.setOriginId(orginId);
		// Only page 0 with up to three rows is read, with no cache, and two rows are enough to
		// spot a duplicate origin id.
		List<WeixinAccountEntity> weixinAccounts = findlist(param, 0, 3);
		// A null or empty result gives null, while two or more rows make checkArgument throw
		// IllegalArgumentException instead of picking one.
		if(weixinAccounts == null || weixinAccounts.size() < 1)
			return null;
		// an origin id must map to at most one account
		Preconditions.checkArgument(weixinAccounts.size() < 2);
		return weixinAccounts.get(0);
	}
	
	@Override
	public List<WeixinAccountEntity> findlist(WeixinAccountEntity param, Integer pageNo,
			Integer pageSize)
	{
		// Queries the DAO directly, so list results never go through the cache.
		return _weixinAccountDao.find(param, pageNo, pageSize);
	}

	@Override
	public void delFromCache(WeixinAccountEntity waccount)
	{
		super.delFromCache(waccount);
	}
}
