/*
 * Stores each user's wallet in the database behind the base data service's Redis cache, indexed by
 * a sub key built from user id and user type. Lookups go through getByIndex with that sub key.
 * Wallet creation and point updates both hold one class-wide lock, so within this process the
 * check-then-insert and the cache removals around the SQL increment never interleave. Operation
 * logs and recharge logs go straight to their DAOs with no caching.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao.IUserRechargeLogDao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao.IUserWalletInfoDao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao.IWalletUserLogDao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserWalletServiceImpl extends BaseEntityDataService<UserWalletInfoEntity> implements IUserWalletService {
	protected static final Logger logger = LoggerFactory.getLogger(UserWalletServiceImpl.class);
	
	@Inject
	private IUserWalletInfoDao _dao;
	@Inject
	private IWalletUserLogDao _logDao;
	@Inject
	private IUserRechargeLogDao _rechargeLogDao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
    /**
     * Every cache key below starts with this prefix, so changing it leaves existing cached entries
     * unreachable.
     */
    private final static String VERSION = "hk.v1.0.2_";
    private final static String CACHE_PRE_KEY = VERSION+"user_wallet";
    private final static String CACHE_KEY = VERSION+"user_wallet_cache_%s";
    /**
     * getSubKeys and getUserWallet must fill this the same way, user id then user type as a
     * string, or a wallet will not be found under the key it was cached with.
     */
    private final static String CACHE_SUB_KEY = VERSION+"_subCache_%s_%s";
    private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;
    
    private final String cacheServiceName = "core_cache_group_entity_0";
    
	@Inject
	public UserWalletServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, UserWalletInfoEntity.class);
	}
	
	@Override
	protected IDao<UserWalletInfoEntity> getDao() {
		return _dao;
	}
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	
	/**
	 * With a null user type, the string concatenation yields "null" in the key rather than
	 * throwing.
	 */
	@Override
	protected String[] getSubKeys(UserWalletInfoEntity obj) {
		String subKey = CacheUtils.genCacheKey(CACHE_SUB_KEY, obj.getUserId(), obj.getUserType()+"");
		return new String[]{subKey};
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public UserWalletInfoEntity getUserWallet(Long userId, Integer userType) {
		if(userId == null || userType == null) {
			return null;
		}
		UserWalletInfoEntity params = new UserWalletInfoEntity();
		params.setUserId(userId);
		params.setUserType(userType);
		
		String subKey = CacheUtils.genCacheKey(CACHE_SUB_KEY, params.getUserId(), params.getUserType()+"");
		// params supplies the fields to match, and subKey is the cache index key.
		return getByIndex(params, subKey);
	}

	@Override
	public UserWalletInfoEntity createUserWallet(OrgUserEntity user) {
		if(user == null) {
			return null;
		}
		Long userId = user.getId();
		// A negative value means the user type is not recognised, so no wallet is created.
		int userType = UserTypeEnum.getUserType(user);
		if(userType<0) {
			return null;
		}
		
		// The lock spans every user and is also held by updatePoints, so two concurrent calls
		// cannot both find no wallet and insert two.
		synchronized (UserWalletInfoEntity.class) {
			try {
				UserWalletInfoEntity userWalletInfo = getUserWallet(userId, userType);
				if(userWalletInfo != null) {
					return userWalletInfo;
				}
				
				userWalletInfo = new UserWalletInfoEntity();
				userWalletInfo.setUserId(userId);
				userWalletInfo.setUserType(userType);
				userWalletInfo.setOrgId(user.getOrgId());
				userWalletInfo.setOrgType(user.getOrgType());
				
				// All balances start at zero.
				userWalletInfo.setPoints(0l);
				userWalletInfo.setCredits(0l);
				userWalletInfo.setCostMoney(0l);
				userWalletInfo.setGiftMoney(0l);
				userWalletInfo.setFrozenMoney(0l);
				
				userWalletInfo = add(userWalletInfo);
				return userWalletInfo;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				logger.error("创建用户钱包失败");
				return null;
			}
		}
	}

	@Override
	public void updatePoints(UserWalletInfoEntity userWallet, Integer points) {
		if(userWallet == null || points == null) {
			return;
		}
		synchronized (UserWalletInfoEntity.class) {
			try {
				// The cache entry is removed on both sides of the increment: a read between the
				// first removal and the UPDATE could re-cache the old points, and the second
				// removal drops it.
				delFromCache(userWallet);
				// Needs a persisted wallet with an id; the points field on the passed entity is
				// left unchanged.
				_dao.updatePoints(userWallet.getId(), points);
				delFromCache(userWallet);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				logger.error("积分更新错误");
			}
		}
	}

	@Override
	public WalletUserDoLogEntity addWalletLog(WalletUserDoLogEntity logEntity) {
		// A missing or non-positive time is replaced with the current epoch milliseconds; for
		// example, 0 becomes now.
		if(logEntity.getCreateTime()==null||logEntity.getCreateTime()<1) {
			logEntity.setCreateTime(System.currentTimeMillis());
		}
		try {
			logEntity = _logDao.save(logEntity);
			return logEntity;
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public UserRechargeLogEntity addRechargeLog(UserRechargeLogEntity log) {
		// Unlike addWalletLog, exceptions from save propagate to the caller.
		log = _rechargeLogDao.save(log);
		return log;
	}

	@Override
	public void updateRechargeLog(UserRechargeLogEntity log) {
		_rechargeLogDao.update(log);
	}
	
	@Override
	public UserRechargeLogEntity getRechargeLogByOrder(Long userId, Integer userType, Long orderId, Integer orderType) {
		if(orderId == null || orderType == null || userId == null || userType == null) {
			return null;
		}
		
		UserRechargeLogEntity params = new UserRechargeLogEntity();
		params.setUserId(userId);
		params.setUserType(userType);
		params.setOrderId(orderId);
		params.setOrderType(orderType);
		
		// Only the first row of the result is used; if several rows match, the one returned
		// depends on the order find yields them in.
		List<UserRechargeLogEntity> lists = _rechargeLogDao.find(params, 0, 4);
		if(lists != null && !lists.isEmpty()) {
			return lists.get(0);
		}
		return null;
	}

}
