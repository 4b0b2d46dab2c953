/*
 * Reads the HouseWorkerCategoryConfigEntity for a corp id and category, either directly through
 * getConfig or through the static getConfigFromCache. The constructor stores itself in a static
 * field so that static code can reach the injected query. A static Guava cache shared by all
 * instances holds found configs for 10 minutes after each write, until delCache empties it.
 */
package com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerCategoryConfigLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.mapper.IHouseWorkerCategoryConfigMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class HouseWorkerCategoryConfigLogicImpl extends MapperDao<HouseWorkerCategoryConfigEntity>
		implements IHouseWorkerCategoryConfigLogic {

	/**
	 * Holds the last constructed instance; while it is null, getConfigFromCache can only return
	 * what is already cached.
	 */
	private static HouseWorkerCategoryConfigLogicImpl _instance;
	private static final Cache<String, HouseWorkerCategoryConfigEntity> _configCache = CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.MINUTES).build();

	@Inject public HouseWorkerCategoryConfigLogicImpl(IHouseWorkerCategoryConfigMapper mapper) {
		super(mapper, HouseWorkerCategoryConfigEntity.class);
		_instance = this;
	}

	public static void delCache() {
		_configCache.invalidateAll();
	}

	/** the corp's config of a worker category, kept 10 minutes once read */
	public static HouseWorkerCategoryConfigEntity getConfigFromCache(Long corpId, String category) {
		// For example, corpId 7 and category "clean" give the key "7_clean". Missing configs are
		// never cached, so each miss queries the database again.
		String key = corpId + "_" + category;
		HouseWorkerCategoryConfigEntity config = _configCache.getIfPresent(key);
		if (config == null && _instance != null) {
			config = _instance.getConfig(corpId, category);
			if (config != null)
				_configCache.put(key, config);
		}
		return config;
	}

	@Inject
	IHouseWorkerCategoryConfigMapper _daoMapper;

	@Override
	public HouseWorkerCategoryConfigEntity getConfig(Long corpId, String category) {
		// Returns null for a null corp or an empty category, and when no row matches; if two or
		// more rows match, checkArgument below throws IllegalArgumentException.
		if(corpId == null || StringUtils.isEmpty(category))
			return null;

		HouseWorkerCategoryConfigEntity param = new HouseWorkerCategoryConfigEntity();
		param.setCorpId(corpId);
		param.setCategory(category);

		// Uses the field-injected mapper directly, not the base class's find.
		List<HouseWorkerCategoryConfigEntity> lists = _daoMapper.find(param, null, 0, 3);
		if(lists == null || lists.size() < 1)
			return null;
		else
			Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}
}
