/*
 * Service for org users keyed by telephone number, built on BaseEntityDataService with a Redis
 * index key of tel, orgId and orgType. Single-user reads go through the base-class cache, either
 * by id or by that index. List queries, searches and save call the DAO directly. A separate Redis
 * token key maps a login token to a user id, which getOrgUserByToken resolves through the cached
 * get.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.dao.IShopUser4TelDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUser4TelServiceImpl extends BaseEntityDataService<OrgUser4TelEntity> implements IOrgUser4TelService{

	protected static final Logger logger =  LoggerFactory.getLogger(OrgUser4TelServiceImpl.class);
	
	@Inject	private IShopUser4TelDao _dao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	public static final String VERSION = "hk.v1.1.0_";
	
	private static final String CACHE_KEY = VERSION+"org_telUser5_cache_%s";
	private static final String CACHE_SUB_KEY = VERSION + "org_telUser5_sub_%s_cache_%s_%s"; 	// tel,orgId,orgType

	/**
	 * This key holds a user id as a decimal string. This class only reads it, so whatever writes
	 * tokens must store that format.
	 */
	public static final String CACHE_TOKEN_KEY = VERSION + "org_telUser6_cache_token_%s";
	public static final String CACHE_USR_TOKEN_KEY = VERSION + "org_telUser6_cache_user_token_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public OrgUser4TelServiceImpl() {
		super(CACHE_KEY,CACHE_TIME, OrgUser4TelEntity.class);

	}
	@Override
	protected String[] getSubKeys(OrgUser4TelEntity entity) {
		// Index key from tel, orgId and orgType. getOrgUser builds the same string, so the
		// argument order must stay identical in both places.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, new Object[]{entity.getTel(),entity.getOrgId()+"",entity.getOrgType()+""});
		return new String[]{key};
	}
	
	
	protected IRedis getCacheClient(){
		return CacheUtils.getRedisCacheClient(cacheService,cacheServiceName);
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
		// Delegates to the base-class update, so any cache handling is whatever that method does.
		update(userShop);
	}

	@Override
	public OrgUser4TelEntity  save(OrgUser4TelEntity entity) {
		if(entity == null){
			return null;
		}
		// Goes to the DAO directly, not through the base class's add or update.
		OrgUser4TelEntity data = (OrgUser4TelEntity) _dao.save(entity);
		return data;
	}
	/**
	 * 通过手机号码获取门店用户信息
	 * @param orgId
	 * @param orgType
	 * @param tel
	 * @return
	 */
	@Override
	public OrgUser4TelEntity getOrgUser(Long orgId,Integer orgType, String tel) {
		// A missing org field or a blank tel returns null without any lookup.
		if(orgId == null || orgType == null || StringUtils.isEmpty(tel)){
			return null;
		}
		OrgUser4TelEntity param = new  OrgUser4TelEntity();
		param.setOrgType(orgType);
		param.setOrgId(orgId);
		param.setTel(tel);
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, new Object[]{param.getTel(),param.getOrgId()+"",param.getOrgType()+""});
		return getByIndex(param, key);
		
	}

	@Override
	public List<OrgUser4TelEntity> getOrgUsers(Long corpId, String tel) {
		if(corpId == null || StringUtils.isEmpty(tel)){
			return Lists.newArrayList();
		}
		OrgUser4TelEntity param = new  OrgUser4TelEntity();
		param.setCorpId(corpId);
		param.setTel(tel);
		// Matches corpId and tel across all orgs of the corp, using offset 0 and limit 5; a null
		// or empty result becomes an empty list.
		List<OrgUser4TelEntity> mlist = find(param, 0, 5);
		if(mlist == null || mlist.size()<1){
			return Lists.newArrayList();
		}
		return mlist;
	}

	@Override
	public List<OrgUser4TelEntity> findUser(Long orgId, Integer orgType, String serach, Integer pageNum,
			Integer pageSize) {
		if(orgId == null || orgType == null ){
			return Lists.newArrayList();
		}
		try {
			if(StringUtils.isEmpty(serach)){
				OrgUser4TelEntity param = new  OrgUser4TelEntity();
				param.setOrgId(orgId);
				param.setOrgType(orgType);
				// With no search text, the DAO offset is pageNum * pageSize, as in the search
				// branch below, when both paging values are given.
				return _dao.find(param, pageNum != null && pageSize != null ? Integer.valueOf(pageNum * pageSize) : pageNum, pageSize);
			}
			// Search defaults to the first 50 rows. With both paging values, pageNum 1 and
			// pageSize 20 give offset 20 and max 20.
			int from = 0;
			int max = 50;
			if(pageNum != null && pageSize != null){
				from = 	pageNum * pageSize;
				max = pageSize;
			}

			// Contains match: the search "138" becomes "%138%".
			String searchStr = "%" + serach +"%";
			return _dao.searchUser(orgId,orgType,searchStr, from, max);
		} catch (Exception e) {
			// Any failure in either branch is logged and returned as an empty list instead of
			// being thrown.
			logger.error(e.getMessage(),e);
			return Lists.newArrayList();
		}
	}

	@Override
	public OrgUser4TelEntity getOrgUserByToken(String token) {
		if(StringUtils.isEmpty(token)){
			return null;
		}
		try {
			IRedis redis = getCacheClient();
			String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, new Object[]{token});
			// A missing token key yields null. A value that is not a number throws in parseLong,
			// is caught below and also gives null.
			String userId = redis.get(tokenKey);
			if(userId==null){
				return null;
			}
			
			return get(Long.parseLong(userId));
		} catch (Exception e) {
			logger.error("", e);
			return null;
		}
	}

}
