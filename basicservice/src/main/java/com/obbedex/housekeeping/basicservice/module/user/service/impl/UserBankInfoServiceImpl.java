/*
 * Keeps users' bank card records through the shared entity data service. A single card is read by
 * user id, user type and card number using getByIndex with a sub key that matches the one
 * getSubKeys builds from an entity. Paged listing and counting go straight to the DAO.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserBankInfoDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserBankInfoServiceImpl extends BaseEntityDataService<UserBankInfoEntity>
		implements
			IUserBankInfoService {
	protected static final Logger logger = LoggerFactory.getLogger(UserBankInfoServiceImpl.class);
	@Inject
	private IUserBankInfoDao _dao;

	private static final String VERSION = "hk.v1.0.1_";

	private static final String CACHE_PRE_KEY = VERSION + "user_bankinfo_cache_id";

	private static final String _CACHE_KEY = CACHE_PRE_KEY + "_%s";

	/**
	 * Three %s slots: user id, user type, then card number, in the same order in getSubKeys and
	 * getUserBankInfo.
	 */
	public static final String CACHE_SUB_KEY = VERSION + "user_bankinfo_cache_id_subcache_%s_%s_%s";

	/**
	 * One-day entity cache lifetime, passed to the base class.
	 */
	public static final int _CACHE_TIME = TimeUtils.DAY_SECONDS;

	@ServiceRedis
	@Inject
	protected INameResourceService<IRedis> _cacheService;

	private final String _cacheServiceName = "core_cache_group_entity_0";


	@Inject
	public UserBankInfoServiceImpl() {
		super(_CACHE_KEY, _CACHE_TIME, UserBankInfoEntity.class);
	}


	@Override
	protected IDao<UserBankInfoEntity> getDao() {
		return _dao;
	}


	public String getPreKey() {
		return CACHE_PRE_KEY;
	}


	@Override
	protected String[] getSubKeys(UserBankInfoEntity entity) {
		// The card number is used as given, while id and type go through + "", so a null id gives
		// the text "null".
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,
				new Object[]{entity.getUserId() + "", entity.getUserType() + "", entity.getCardNo()});
		return new String[]{key};
	}


	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}


	@Override
	public List<UserBankInfoEntity> find(UserBankInfoEntity entity, Integer pageNum, Integer pageSize) {
		// Sorted by bank_name descending, then id descending; only a null result becomes an empty
		// list, and an empty one is returned as is.
		List<UserBankInfoEntity> data = _dao.find2(entity, " bank_name desc, id desc ", pageNum, pageSize);
		if (data == null) {return Lists.newArrayList();}
		return data;
	}


	@Override
	public long getUserBankCount(Long userId, Integer userType) {
		// A null id or type returns 0 with no query.
		if (userId == null || userType == null) {return 0;}
		UserBankInfoEntity param = new UserBankInfoEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		// Counts with a probe entity that carries only the user id and type.
		return _dao.count(param);
	}


	@Override
	public UserBankInfoEntity getUserBankInfo(Long userId, Integer userType, String cardNo) {
		// StringUtils.isEmpty rejects both a null and a zero-length card number.
		if (userId == null || userType == null || StringUtils.isEmpty(cardNo)) {return null;}
		UserBankInfoEntity param = new UserBankInfoEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		param.setCardNo(cardNo);
		// Key built from the probe fields in the same order as getSubKeys, so it matches the key
		// of the same card.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,
				new Object[]{param.getUserId() + "", param.getUserType() + "", param.getCardNo()});
		return getByIndex(param, key);
	}

}
