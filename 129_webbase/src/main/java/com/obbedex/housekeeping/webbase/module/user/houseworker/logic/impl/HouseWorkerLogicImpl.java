/*
 * Looks up HouseWorkerUserEntity rows through the MapperDao base built on the injected mapper,
 * returning one row by mobile or a list by organization. getHouswWorkerByOrgFromCache puts a Guava
 * cache in front of getHouswWorkerByOrg. That cache expires an entry one day after its last
 * access, stores only non-empty lists under a key built from organization id and type, and is
 * emptied by delCache.
 */
package com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.mapper.IHouseWorkerMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class HouseWorkerLogicImpl extends MapperDao<HouseWorkerUserEntity> implements IHouseWorkerUserLogic {

	@Inject public HouseWorkerLogicImpl(IHouseWorkerMapper mapper) {
		super(mapper, HouseWorkerUserEntity.class);
	}

	/**
	 * Drops every cached organization list so the next cached lookup queries again; any exception
	 * is swallowed.
	 */
	@Override public void delCache() {
		try{
			_orgUserCache.invalidateAll();
		}catch(Exception e){
			// 挂了。。无所谓了
		}
	}

	@Inject IHouseWorkerMapper _daoMapper;
	/**
	 * Entries arrive only through put in getHouswWorkerByOrgFromCache, because the loader below
	 * supplies no data.
	 */
	LoadingCache<String, List<HouseWorkerUserEntity>> _orgUserCache = CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.DAYS)
		.build(new OrgWorkerCacheLoader());

	private static class OrgWorkerCacheLoader extends CacheLoader<String, List<HouseWorkerUserEntity>> {
		public OrgWorkerCacheLoader() {
		}

		/**
		 * Guava's LoadingCache.get rejects this null by throwing, so a miss ends in the caller's
		 * catch block rather than being loaded here.
		 */
		@Override public List<HouseWorkerUserEntity> load(String key) throws Exception {
			return null;
		}
	}

	@Override public HouseWorkerUserEntity getHouswWorkerByMobile(String mobile) {
		if(StringUtils.isEmpty(mobile))
			return null;

		HouseWorkerUserEntity param = new HouseWorkerUserEntity();
		param.setMobile(mobile);
		// Only rows that have this mobile and a deleteTime of 0 match.
		param.setDeleteTime(0L);

		List<HouseWorkerUserEntity> lists = find(param, null, 0, 3);
		// Zero rows give null. Two or more rows make Preconditions.checkArgument throw
		// IllegalArgumentException, so a mobile must match at most one row.
		if(lists == null || lists.size() < 1)
			return null;

		else
			Preconditions.checkArgument(lists.size() < 2);

		return lists.get(0);
	}

	@Override public List<HouseWorkerUserEntity> getHouswWorkerByOrg(Long orgId, Integer orgType) {
		// Null id or type gives an empty mutable list, not null.
		if(orgId == null || orgType == null)
			return Lists.newArrayList();

		// Rows need deleteTime 0 and an employeeType other than the outgoing index, sorted by
		// orgType, orgId, then id, all descending.
		Wheres where = Wheres.where().equal("deleteTime", 0).notEqual("employeeType", EmployeeTypeEnum.outgoing.getIndex()).orderDesc("orgType").orderDesc("orgId").orderDesc("id");
		// For the corp type the filter is corpId alone and orgType is not matched; for other types
		// both orgId and orgType must equal the arguments.
		if(orgType == OrgTypeEnum.corp.getIndex()){
			where = where.equal("corpId", orgId);
		}else{
			where = where.equal("orgId", orgId).equal("orgType", orgType);
		}

		return findWhere(HouseWorkerUserEntity.class, where, null, null);
	}

	@Override public List<HouseWorkerUserEntity> getHouswWorkerByOrgFromCache(Long orgId, Integer orgType) {
		// Unlike getHouswWorkerByOrg, null arguments here yield null rather than an empty list.
		if(orgId == null || orgType == null)
			return null;

		// The key joins the digits of both numbers, e.g. orgId 15 and orgType 2 give "152".
		String key = "" + orgId + orgType;
		try{
			List<HouseWorkerUserEntity> lists = _orgUserCache.get(key);
			// Only a non-empty hit is returned. A miss throws inside get and lands in the catch,
			// and control then falls through to the query below.
			if(lists != null && lists.size() > 0)
				return lists;
		}catch(Exception e){
			// 尴尬，缓存出错。。不过无所谓，没这个数据而已。。
		}
		try{
			List<HouseWorkerUserEntity> lists = getHouswWorkerByOrg(orgId, orgType);
			// Empty results are not stored, so an organization with no workers is queried on every
			// call; a query exception returns null.
			if(lists != null && lists.size() > 0)
				_orgUserCache.put(key, lists);
			return lists;
		}catch(Exception e){
			return null;
		}
	}
}
