/*
 * Stores user addresses through the inherited entity cache and keeps a second Redis set for each
 * user id and user type, holding that user's addresses. getUserAddressList fills the set from the
 * database when it is empty. Save, update and saveList call delFromCache, which drops both the
 * entity entry and that set. When an address is saved or updated with isDefault 1,
 * updateAddressDefault clears the flag on the user's other default rows before setting it on that
 * address.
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
import com.obbedex.housekeeping.basicservice.module.user.dao.IOrgUserAddressDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户地址
 */
public class OrgUserAddressServiceImpl extends BaseEntityDataService<UserAddressEntity> implements IOrgUserAddressService {
    protected static final Logger logger = LoggerFactory.getLogger(OrgUserAddressServiceImpl.class);

    @Inject
    private IOrgUserAddressDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Public and unversioned, and also embedded in CACHE_KEY and the list key, so the delAllCache
     * pattern matches keys under any version prefix.
     */
    public static final String CACHE_PRE_KEY = "org_user_address_cache_";
    private static final String VERSION = "hk.v1.1.1_";
    public static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "%s";

    private static final String CACHE_USER_ADDERSS_KEY = VERSION + CACHE_PRE_KEY + "userlist_%s_%s";


    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";


    @Inject
    public OrgUserAddressServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, UserAddressEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(UserAddressEntity entity) {
        // Addresses get no secondary cache keys.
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
    public void delAllCache() {
        try {
            IRedis redis = getCacheClient();
            // KEYS with wildcards on both sides scans the group's whole keyspace, then each
            // matching entity and list key is removed one by one.
            Set<String> kyes = redis.keys("*" + CACHE_PRE_KEY + "*");
            for (String key : kyes) {
                logger.info("delAllCache UserAddress key:{}", key);
                redis.del(key);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public UserAddressEntity saveAddress(UserAddressEntity address) {
        // The entity returned by add supplies the id passed to updateAddressDefault, so adding
        // must come first.
        address = this.add(address);
        Integer isDefault = address.getIsDefault();
        if (isDefault != null && isDefault == 1) {
            updateAddressDefault(address.getUserId(), address.getUserType(), address.getId());
        }
        // Eviction follows the default pass, so the user's set is rebuilt from rows that already
        // carry the new flags.
        delFromCache(address);
        return address;
    }

    @Override
    public List<UserAddressEntity> getUserAddressList(Long userId, Integer userType) {
        List<UserAddressEntity> addressList = Lists.newArrayList();
        if (userId == null || userType == null) {
            return addressList;
        }
        IRedis redis = getCacheClient();
        String key = CacheUtils.genCacheKey(CACHE_USER_ADDERSS_KEY, userId + "", userType + "");
        // Set members come back unordered, so the list order can differ between calls.
        Set<UserAddressEntity> set = redis.smembersObject(key);
        if (set != null && !set.isEmpty()) {
            addressList = Lists.newArrayList(set);
        }
        //如果缓存每没有数据去数据库找一遍
        if (addressList.isEmpty()) {
            UserAddressEntity param = new UserAddressEntity();
            param.setUserId(userId);
            param.setUserType(userType);
            List<UserAddressEntity> groupsList = _dao.find(param, null, null);
            if (groupsList != null && groupsList.size() > 0) {
                for (UserAddressEntity entity : groupsList) {
                    addressList.add(entity);
                    // Each loaded row is also added to the set.
                    redis.saddObject(key, entity);
                }
            }
            // Expiry is ten times CACHE_TIME and is set even when nothing was found; since an
            // empty set is not stored, a user with no addresses reaches the database on every
            // call.
            redis.expire(key, CACHE_TIME * 10);
        }
        return addressList;
    }

    @Override
    public UserAddressEntity updateAddressDefault(Long customerId, Integer customerType, Long addressId) {
        if (customerId == null || customerType == null || addressId == null) {
            return null;
        }
        UserAddressEntity param = new UserAddressEntity();
        param.setUserId(customerId);
        param.setUserType(customerType);
        param.setIsDefault(1);
        // Every row of this user marked default is cleared first, then the target is set; this
        // order leaves the target at 1 even if it was already among them.
        List<UserAddressEntity> list = _dao.find(param, null, null);
        if (list != null) {
            list.forEach(item -> {
                item.setIsDefault(0);
                this.update(item);
            });
        }
        UserAddressEntity address = this.get(addressId);
        // An unknown addressId still clears the other defaults and returns null.
        if (address != null) {
            address.setIsDefault(1);
            this.update(address);
        }
        return address;
    }

    @Override
    public void updateAddress(UserAddressEntity address) {
        // Eviction runs before the update, and the default pass afterwards goes through update
        // again.
        delFromCache(address);
        this.update(address);
        Integer isDefault = address.getIsDefault();
        if (isDefault != null && isDefault == 1) {
            updateAddressDefault(address.getUserId(), address.getUserType(), address.getId());
        }
    }

    @Override
    public UserAddressEntity getAddress(Long addressId) {
        return this.get(addressId);
    }

    @Override
    public boolean deleteAddress(Long id) {
        return this.delete(id);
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
        for (UserAddressEntity addressEntity : entityList) {
            // Each entity's user list is evicted before the batch save.
            delFromCache(addressEntity);
        }
        return _dao.saveList(entityList);
    }

    @Override
    public long getUserAddressCount(Long userId, Integer userType) {
        if (userId == null || userType == null) {
            return 0;
        }
        UserAddressEntity param = new UserAddressEntity();
        param.setUserId(userId);
        param.setUserType(userType);
        // Counts straight from the database, bypassing the list cache.
        return _dao.count(param);
    }
}
