/*
 * Stores and reads user addresses through the DAO, with entity caching from the base class plus a
 * Redis set per user and user type that lists that user's addresses. List reads check the set
 * first and, on a miss, fill it from the DAO and set its expiry. Saves and updates clear both the
 * entity entry and the user's set through delFromCache. When an address is flagged default,
 * updateAddressDefault resets every other default address of the same user to 0 and then sets the
 * chosen one to 1.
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
    protected static final Logger logger = LoggerFactory.getLogger(OrgUserAddressServiceImpl.class);
    @Inject
    private IOrgUserAddressDao _dao;
    @ServiceRedis
    @Inject
    protected INameResourceService<IRedis> cacheService;
    public final static String CACHE_PRE_KEY = "org_user_address_cache_";
    private static final String VERSION = "hk.v1.0.2_";
    /**
     * The single placeholder is filled by the base class for each entity's own cache entry.
     */
    private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "%s";
    /**
     * Filled with userId then userType, so each user and type pair gets its own address set.
     */
    private static final String CACHE_USER_ADDERSS_KEY = VERSION + CACHE_PRE_KEY + "userlist_%s_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /**
     * Name of the Redis group that getCacheClient resolves through cacheService.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgUserAddressServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, UserAddressEntity.class);
    }

    @Override
    protected String[] getSubKeys(UserAddressEntity arg0) {
        // No secondary index keys, so entries are only reachable by the base key.
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<UserAddressEntity> getDao() {
        return _dao;
    }

    @Override
    public void saveAddress(UserAddressEntity address) {
        // The default step below looks the address up by address.getId(), so it runs after the
        // address is stored.
        add(address);
        Integer isDefault = address.getIsDefault();//是否默认地址
        // A null isDefault is treated as not default.
        if (isDefault != null && isDefault == 1) {
            // Example: user 7 of type 2 has default address 10; saving address 12 with isDefault 1
            // resets 10 to 0 and sets 12 to 1.
            updateAddressDefault(address.getUserId(), address.getUserType(), address.getId());
        }
        // Runs last, so the user's set is dropped after the default flags have changed.
        delFromCache(address);
    }

    @Override
    public List<UserAddressEntity> getUserAddressList(Long userId, Integer userType) {
        List<UserAddressEntity> addressList = Lists.newArrayList();
        // Null arguments give an empty list, never null.
        if (userId == null || userType == null) {
            return addressList;
        }
        IRedis redis = getCacheClient();
        String key = CacheUtils.genCacheKey(CACHE_USER_ADDERSS_KEY, userId + "", userType + "");
        // Redis sets keep no order, so the returned list order is not stable.
        Set<UserAddressEntity> set = redis.smembersObject(key);
        if (set != null && !set.isEmpty()) {
            addressList = Lists.newArrayList(set);
        }
        // An empty set and a missing key look the same here, so a user with no addresses goes to
        // the DAO on every call.
        if (addressList.isEmpty()) {
            UserAddressEntity param = new UserAddressEntity();
            param.setUserId(userId);
            param.setUserType(userType);
            List<UserAddressEntity> groupsList = _dao.find(param, null, null);
            if (groupsList != null && groupsList.size() > 0) {
                for (UserAddressEntity entity : groupsList) {
                    addressList.add(entity);
                    redis.saddObject(key, entity);
                }
            }
            // The expiry is ten times the entity cache time and is applied even when no rows were
            // found.
            redis.expire(key, CACHE_TIME * 10);
        }
        return addressList;
    }

    @Override
    public UserAddressEntity updateAddressDefault(Long customerId, Integer customerType, Long addressId) {
        // Returns null when any argument is null, with nothing changed.
        if (customerId == null || customerType == null || addressId == null) {
            return null;
        }
        UserAddressEntity param = new UserAddressEntity();
        param.setUserId(customerId);
        param.setUserType(customerType);
        param.setIsDefault(1);
        // Queries with userId, userType and isDefault 1 set on the parameter entity to find the
        // current default addresses.
        List<UserAddressEntity> list = _dao.find(param, null, null);
        if (list != null) {
            // Each match, including addressId itself if it is already default, is set to 0 and
            // updated one at a time.
            list.forEach(item -> {
                item.setIsDefault(0);
                update(item);
            });
        }
        // If addressId is not found, the old defaults stay cleared and null is returned.
        UserAddressEntity address = get(addressId);
        if (address != null) {
            address.setIsDefault(1);
            //update address status
            update(address);
        }
        return address;
    }

    @Override
    public void updateAddress(UserAddressEntity address) {
        // Here the cache is cleared before the update, whereas saveAddress clears it after.
        delFromCache(address);
        update(address);
        Integer isDefault = address.getIsDefault();//是否默认地址
        // A null isDefault is treated as not default.
        if (isDefault != null && isDefault == 1) {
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
            super.delFromCache(address);
            IRedis redis = getCacheClient();
            String key = CacheUtils.genCacheKey(CACHE_USER_ADDERSS_KEY, address.getUserId() + "", address.getUserType() + "");
            redis.del(key);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public List<UserAddressEntity> saveList(List<UserAddressEntity> entityList) {
        // Null or empty input returns null, not an empty list.
        if (entityList == null || entityList.size() == 0) {
            return null;
        }
        for (UserAddressEntity entity : entityList) {
            // Each entity's caches are cleared before the batch is written.
            delFromCache(entity);
        }
        // Writes through the DAO directly rather than the base add.
        return _dao.saveList(entityList);
    }

    @Override
    public long getUserAddressCount(Long userId, Integer userType) {
        // Null arguments give 0; the count always comes from the DAO, not the cache.
        if (userId == null || userType == null) {
            return 0;
        }
        UserAddressEntity param = new UserAddressEntity();
        param.setUserId(userId);
        param.setUserType(userType);
        return _dao.count(param);
    }

}
