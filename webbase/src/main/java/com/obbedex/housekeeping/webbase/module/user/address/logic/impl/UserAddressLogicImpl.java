/*
 * Stores and queries user addresses through the injected mapper and the inherited entity methods,
 * and deletes related Redis cache keys. addUserAddress replaces a phone-based org user's addresses
 * in two steps. First, delUserAdderss deletes that user's rows still marked canDelete = 1 whose
 * ids are not in the given list. Then the new entities are stamped with the user's id and org
 * fields and saved as a batch. addressUsed sets canDelete to 0, which takes an address out of that
 * delete filter, so used addresses survive later replacements. The count and list queries filter
 * by user id and user type.
 */
package com.obbedex.housekeeping.webbase.module.user.address.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.address.mappers.IUserAddressMapper;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 	用户住址服务类
 */
public class UserAddressLogicImpl extends MapperDao<UserAddressEntity> implements IUserAddressLogic{
	protected final static Logger logger = LoggerFactory.getLogger(UserAddressLogicImpl.class);

	@Inject IUserAddressMapper _daoMapper;
	
	@Inject @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
	
	@Inject
	IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;
	
	/**
	 * Names the Redis group that getCacheClient resolves through CacheUtils.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject public UserAddressLogicImpl(IUserAddressMapper mapper){
		super(mapper, UserAddressEntity.class);
	}
	
	protected IRedis getCacheClient(){
        return CacheUtils.getRedisCacheClient(cacheService, this.cacheServiceName);
    }
	
	@Override
	public void delAllCache() {
		try {
			IRedis redis = this.getCacheClient();
			
			// Matches every key containing the address cache prefix, whatever comes before or
			// after it, and deletes the keys one at a time. On a failure the error is logged and
			// any keys not yet deleted remain.
			Set<String> kyes = redis.keys("*org_user_address_cache_*");
			for (String key: kyes) {
				redis.del(key);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}

	private void delCache(UserAddressEntity userAddress) {
		try {
			if(userAddress == null || userAddress.getId() == null) {
				return ;
			}
			
			IRedis redis = this.getCacheClient();
			// Builds the key from the address id, so only that address's entry is removed; a null
			// entity or id does nothing.
			String key = CacheUtils.genCacheKey("hk.v1.1.1_org_user_address_cache_%s", new Object[]{userAddress.getId()+""});
			redis.del(key);
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}
	
	private long delUserAdderss(OrgUser4TelEntity orgUser, List<Long> excludeAddressIdList) {
		// Only a user with a positive id is handled; otherwise nothing is deleted and 0 is
		// returned.
		if(orgUser == null || orgUser.getId() < 1) {
			return 0;
		}
		
		try {
			Wheres userAddressWhere = Wheres.where()
					.equal("userId", orgUser.getId())
					.equal("userType", UserTypeEnum.telUser4Org.getIndex())
					.equal("canDelete", 1)
					.orderDesc("id");
			
			// The id list is copied into a List<Object> for notIn. A null or empty list means all
			// of the user's deletable phone-user addresses are removed.
			if(excludeAddressIdList != null && excludeAddressIdList.size() > 0) {
				List<Object> excludeValues = Lists.newArrayList();
				excludeValues.addAll(excludeAddressIdList);
				userAddressWhere = userAddressWhere.notIn("id", excludeValues);
			}
			
			// Returns the deleted row count. An exception is logged at info level and 0 is
			// returned.
			return _daoMapper.deleteWhere(UserAddressEntity.class, userAddressWhere);
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
		}
		
		return 0;
	}
	
	@Override
	public long addUserAddress(OrgUser4TelEntity orgUser, List<UserAddressEntity> addressList, List<Long> exitUserAddressIdList) {
		if(orgUser == null || orgUser.getId() < 1) {
			return 0;
		}
		
		//删除先前的
		delUserAdderss(orgUser, exitUserAddressIdList);
		
		//填充参数值
		if(addressList == null || addressList.size() < 1) {
			// Deletion has already run at this point, so an empty or null list still clears the
			// user's deletable addresses outside exitUserAddressIdList, then returns 0.
			return 0;
		}
		
		for (UserAddressEntity userAddress : addressList) {
			// Clearing the id makes each entry save as a new row. The caller's entity objects are
			// changed in place: they get the owner, org and corp fields, and both edit flags are
			// set to 1.
			userAddress.setId(null);
			userAddress.setCreateTime(System.currentTimeMillis());
			userAddress.setUserId(orgUser.getId());
			userAddress.setCanModify(1);
			userAddress.setCanDelete(1);
			userAddress.setLinkOrgId(orgUser.getOrgId());
			userAddress.setLinkOrgType(orgUser.getOrgType());
			userAddress.setCorpId(orgUser.getCorpId());
			userAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
		}
		
		// Returns the count reported by savelist and logs the saved list as JSON.
		long nlet = _daoMapper.savelist(addressList);
		logger.info("添加地址: {} {}", nlet, JSONUtil.obj2Json(addressList));
		return nlet;
	}

	@Override
	public long getUserAddressCount(OrgUserEntity orgUser) {
		if(orgUser == null || orgUser.getId() == null || orgUser.getId() < 1) {
			return 0;
		}
		
		// The user type comes from the runtime class. Wechat users are checked first, then phone
		// users, and any other subclass gives a count of 0.
		int userType = 0;
		if(orgUser instanceof OrgUser4WechatEntity) {
			userType = UserTypeEnum.wechatUser4Org.getIndex();
		} else if(orgUser instanceof OrgUser4TelEntity) {
			userType = UserTypeEnum.telUser4Org.getIndex();
		} else {
			return 0;
		}
		
		UserAddressEntity param = new UserAddressEntity();
		param.setUserId(orgUser.getId());
		param.setUserType(userType);
		return this.getCount(param);
	}

	@Override
	public void addressUsed(UserAddressEntity addressEntity) {
		if(addressEntity == null) {
			return ;
		}
		
		// An address already at canDelete 0 is left as it is, with no update. A null canDelete is
		// treated as deletable and is set to 0.
		if(addressEntity.getCanDelete() != null && addressEntity.getCanDelete() == 0) {
			return ;
		}
		
		try {
			addressEntity.setCanDelete(0);
			// Update failures are logged and swallowed, so the caller is not told whether the flag
			// was stored; the in-memory entity keeps canDelete 0 either way.
			this.update(addressEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public List<UserAddressEntity> getOrgUserAddress(Long userId, Integer userType, Integer pageNo, Integer pageSize) {
		if(userId == null || userType == null) {
			return Lists.newArrayList();
		}
		
		UserAddressEntity param = new UserAddressEntity();
		param.setUserType(userType);
		param.setUserId(userId);
		
		// A null user id or type yields an empty list; otherwise pageNo and pageSize are passed to
		// find unchanged.
		return _daoMapper.find(param, null, pageNo, pageSize);
	}

	@Override
	public List<UserAddressEntity> getUserAddress(Long userId, Integer userType, String province, String city,
			String district, String community) {
		if(userId == null || userType == null) {
			return Lists.newArrayList();
		}
		
		UserAddressEntity param = new UserAddressEntity();
		param.setUserType(userType);
		param.setUserId(userId);
		param.setProvince(province);
		param.setCity(city);
		param.setDistrict(district);
		param.setCommunity(community);
		
		// The location fields go into the example entity as given, and no paging values are passed
		// to find.
		return _daoMapper.find(param, null, null, null);
	}

	
}
