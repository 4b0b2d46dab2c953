/*
 * Manages a user's addresses on top of the base entity data service, which gets the per-entity key
 * format and cache time from the constructor. A second Redis set, keyed by user id and user type,
 * caches that user's address list. Reads fill the set from the DAO on a miss. Saves, updates and
 * batch saves go through delFromCache, which drops both the entity entry and that user's list set.
 * Marking an address as default first clears the flag on the user's other default rows, then sets
 * it on the chosen one.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.dao.IOrgUserAddressDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUserAddressServiceImpl extends BaseEntityDataService<UserAddressEntity> implements IOrgUserAddressService {
    protected static final Logger logger =
            LoggerFactory.getLogger(OrgUserAddressServiceImpl.class);
	
	
	@Inject
	private IOrgUserAddressDao _dao;


    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

	
	public static final String CACHE_PRE_KEY = "org_user_address_cache_";

	private final static String VERSION = "hk.v1.0.5_";

	/**
	 * Per-entity key format handed to the base service in the constructor, with the version prefix
	 * placed before CACHE_PRE_KEY.
	 */
	public final static String CACHE_KEY = VERSION + CACHE_PRE_KEY + "%s"; 
	
	/**
	 * Key of a user's cached address set; getUserAddressList and delFromCache fill the two %s with
	 * userId and userType.
	 */
	private final static String CACHE_USER_ADDERSS_KEY = VERSION + CACHE_PRE_KEY + "userlist_%s_%s";
	
	private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
    private final String cacheServiceName = "core_cache_group_entity_0";   
	@Inject
	public OrgUserAddressServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, UserAddressEntity.class);
	}
	
	@Override
	protected String[] getSubKeys(UserAddressEntity arg0) {
		return new String[0];
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService,cacheServiceName);
	}

	@Override
	protected IDao<UserAddressEntity> getDao() {
		return _dao;
	}

	@Override
	public void delAllCache() {
		try {

			IRedis redis = getCacheClient();
			// The pattern matches any key containing CACHE_PRE_KEY, so entity keys and list keys
			// under any version prefix are removed; an error is logged, not thrown.
			Set<String> kyes = redis.keys("*"+CACHE_PRE_KEY+"*");
			for(String key : kyes) {
				logger.info("delAllCache UserAddress key:{}", key);
				redis.del(key);				
			}	
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}

	@Override
	public UserAddressEntity saveAddress(UserAddressEntity address) {
		
		// add runs first so the returned address carries its id, which updateAddressDefault needs
		// in order to mark it as the default.
		address = (UserAddressEntity) add(address);
		
		Integer isDefault = address.getIsDefault();
		// A null isDefault is treated as not default.
		if(isDefault != null && isDefault.intValue() == 1) {
			updateAddressDefault(address.getUserId(), address.getUserType(), address.getId());
		}
		
		// Clearing the cache after the default update removes the list set, so the next read
		// reflects both the new row and the changed flags.
		delFromCache(address);
		
		return address;
	}

	@Override
	public List<UserAddressEntity> getUserAddressList(Long userId, Integer userType) {
		List<UserAddressEntity> addressList = Lists.newArrayList();
		if(userId == null || userType == null) {
			return addressList ;
		}
		
		IRedis redis = getCacheClient();
		String key = CacheUtils.genCacheKey(CACHE_USER_ADDERSS_KEY,userId+"", userType+"");
		// A missing or empty set counts as a cache miss, so a user with no addresses reaches the
		// DAO on every call.
		Set<UserAddressEntity> set = redis.smembersObject(key);
		if(set != null && !set.isEmpty()) {
			addressList = Lists.newArrayList(set);
		}
		
		if(addressList.isEmpty()) {
			UserAddressEntity param = new UserAddressEntity();
			param.setUserId(userId);
			param.setUserType(userType);
			List<UserAddressEntity> groupsList = _dao.find(param, null, null);

			if(groupsList != null && groupsList.size() > 0) {
				for(UserAddressEntity entity : groupsList) {
					addressList.add(entity);
					redis.saddObject(key, entity);
				}
			}
			// The list expires after ten times CACHE_TIME, and the expiry is set even when the DAO
			// returned no rows.
			redis.expire(key, CACHE_TIME * 10);
		}
		
		return addressList;
	}

	@Override
	public UserAddressEntity updateAddressDefault(Long customerId, Integer customerType, Long addressId) {
		if(customerId == null || customerType == null || addressId == null) {
			return null;
		}
		UserAddressEntity param = new UserAddressEntity();
		param.setUserId(customerId);
		param.setUserType(customerType);
		param.setIsDefault(1);
		// Each of the user's rows currently flagged as default is cleared through update before
		// addressId is marked, so the chosen address ends as the only default row.
		List<UserAddressEntity> list = _dao.find(param, null, null);
		if(list != null) {
			list.forEach(item -> {
				item.setIsDefault(0);
				update(item);
			});
		}
		
		// If no address has this id, null is returned, and the earlier defaults stay cleared.
		UserAddressEntity address = get(addressId);
		if(address != null) {
			address.setIsDefault(1);
			update(address);
		}
		return address;
	}
	
	@Override
	public void updateAddress(UserAddressEntity address) {
		// The cache is cleared before the write, and the default handling that follows runs only
		// when isDefault is 1.
		delFromCache(address);
		update(address);
		Integer isDefault = address.getIsDefault();
		if(isDefault != null && isDefault.intValue() == 1) {
			updateAddressDefault(address.getUserId(), address.getUserType(), address.getId());
		}
	}

	@Override
	public UserAddressEntity getAddress(Long addressId) {
		return get(addressId);

	}

	@Override
	public boolean deleteAddress(Long id) {
		return delete(id);
	}
	@Override
	public void delFromCache(UserAddressEntity address) {
		try {
			// The base entity entry is removed first, then the user's list set, so the next
			// getUserAddressList call reloads from the DAO; any error is logged and swallowed.
			super.delFromCache(address);
			
			 
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_USER_ADDERSS_KEY,address.getUserId()+"", address.getUserType()+"");

			redis.del(key);
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}

	@Override
	public List<UserAddressEntity> saveList(List<UserAddressEntity> entityList) {
		if(entityList == null || entityList.size() == 0) {
			return null;
		}
		for(UserAddressEntity addressEntity : entityList) {
			// Each entity's cache entries are cleared by the userId and userType it carries before
			// the batch save.
			delFromCache(addressEntity);
		}
		return _dao.saveList(entityList);
	}

	@Override
	public long getUserAddressCount(Long userId, Integer userType) {
		if(userId == null || userType == null) {
			return 0;
		}

		UserAddressEntity param = new UserAddressEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		// The count comes straight from the DAO, without using the cached list.
		return _dao.count(param);
	}
	
	
}
