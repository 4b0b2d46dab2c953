/*
 * Stores and maintains the saved addresses of org users, backed by the mapper DAO and a Redis
 * cache whose keys contain "org_user_address_cache_". The deletable addresses of a phone user are
 * replaced as one batch, and addressUsed clears canDelete so that later replacements keep that
 * row. The batch task linkBPTask pages through a corp's addresses, asks the community link logic
 * which business-partner org covers each one, and stores that org id. It drops each row's cache
 * key and then sweeps all matching keys.
 */
package com.obbedex.housekeeping.webbase.module.org.address.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.org.address.mapper.IOrgUserAddressMapper;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgUserAddressLogicImpl extends MapperDao<UserAddressEntity> implements IOrgUserAddressLogic {
	protected final static Logger logger = LoggerFactory.getLogger(OrgUserAddressLogicImpl.class);
	/**
	 * Mapper injected apart from the one passed to super; used directly for deleteWhere, savelist
	 * and find.
	 */
	@Inject
	IOrgUserAddressMapper _daoMapper;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	@Inject
	IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;
	
	/**
	 * Name of the Redis client that getCacheClient takes from cacheService.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public OrgUserAddressLogicImpl(IOrgUserAddressMapper mapper) {
		super(mapper, UserAddressEntity.class);
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, this.cacheServiceName);
	}

	/**
	 * The wildcard pattern also matches the per-id keys built in delCache. An exception is logged
	 * and swallowed, so a failure part way leaves the remaining keys in place.
	 */
	@Override
	public void delAllCache() {
		try {
			IRedis redis = getCacheClient();
			Set<String> kyes = redis.keys("*org_user_address_cache_*");
			for(String key : kyes) {
				logger.info("delAllCache UserAddress key:{}", key);
				redis.del(key);
			}
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Evicts one address's key, built from the pattern with the id as text. A null entity or null
	 * id does nothing.
	 */
	private void delCache(UserAddressEntity userAddress) {
		try {
			if(userAddress == null || userAddress.getId() == null) {
				return ;
			}
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey("hk.v1.0.4_org_user_address_cache_%s", userAddress.getId() + "");
			redis.del(key);
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the first list entry that HomeKeepingUtils.compareAddress matches with address, or
	 * null when either input is null or the list is empty.
	 */
	public static UserAddressEntity isHave(List<UserAddressEntity> addressList, UserAddressEntity address) {
		if(address == null || addressList == null || addressList.isEmpty()) {
			return null;
		}
		for(UserAddressEntity address1 : addressList) {
			if(HomeKeepingUtils.compareAddress(address1, address)) {
				return address1;
			}
		}
		return null;
	}
	
	/**
	 * Deletes only this user's phone-type rows that still have canDelete 1, so addresses marked
	 * used survive. Returns the deleted count, or 0 for an id below 1 or on an exception.
	 */
	private long delUserAdderss(OrgUser4TelEntity orgUser, List<Long> excludeAddressIdList) {
		if(orgUser == null || orgUser.getId() < 1) {
			return 0;
		}
		try {
			Wheres userAddressWhere = Wheres.where().equal("userId", orgUser.getId()).equal("userType", UserTypeEnum.telUser4Org.getIndex()).equal("canDelete", 1)
					.orderDesc("id");
			// The notIn filter is added only for a non-empty list; a null or empty list deletes
			// every deletable row. The ids are copied into a List<Object> to match the values
			// notIn takes.
			if(excludeAddressIdList != null && excludeAddressIdList.size() > 0) {
				List<Object> excludeValues = Lists.newArrayList();
				excludeValues.addAll(excludeAddressIdList);
				userAddressWhere = userAddressWhere.notIn("id", excludeValues);
			}
			return _daoMapper.deleteWhere(UserAddressEntity.class, userAddressWhere);
		} catch(Exception ex) {
			logger.info(ex.getMessage(), ex);
		}
		return 0;
	}

	@Override
	public long addUserAddress(OrgUser4TelEntity orgUser, List<UserAddressEntity> addressList, List<Long> exitUserAddressIdList) {
		if(orgUser == null || orgUser.getId() < 1) {
			return 0;
		}
		// Runs before the empty check, so an empty addressList still clears the old deletable
		// addresses, except the excluded ids.
		delUserAdderss(orgUser, exitUserAddressIdList);
		if (addressList == null || addressList.size() < 1) {
			return 0;
		}
		for (UserAddressEntity userAddress : addressList) {
			// Clearing the id makes each entity insert as a new row; the entities are changed in
			// place.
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
		long nlet = _daoMapper.savelist(addressList);
		logger.info("添加地址: {} {}", nlet, JSONUtil.obj2Json(addressList) );
		return nlet;
	}

	@Override
	public long getUserAddressCount(OrgUserEntity orgUser) {
		if(orgUser == null || orgUser.getId() == null || orgUser.getId() < 1) {
			return 0;
		}
		// The type comes from the runtime class, with the WeChat subclass checked first; any other
		// subclass counts as zero.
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
		return getCount(param);
	}

	@Override
	public void addressUsed(UserAddressEntity addressEntity) {
		if(addressEntity == null) {
			return ;
		}
		// A null canDelete is treated as not yet used, so the entity is updated.
		if (addressEntity.getCanDelete() != null && addressEntity.getCanDelete() == 0) {
			return ;
		}
		try {
			// With canDelete set to 0, delUserAdderss never removes this address. The field stays
			// set on the entity even if the update fails.
			addressEntity.setCanDelete(0);
			super.update(addressEntity);
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public List<UserAddressEntity> getOrgUserAddress(Long userId, Integer userType, Integer pageNo, Integer pageSize) {
		// A null userId or userType returns a new empty list without querying.
		if(userId == null || userType == null) {
			return Lists.newArrayList();
		}
		UserAddressEntity param = new UserAddressEntity();
		param.setUserType(userType);
		param.setUserId(userId);
		
		return _daoMapper.find(param, null, pageNo, pageSize);
	}

	@Override
	public void linkBPTask(Long corpId) {
		try {
			Integer pageNo = 0;
			Integer pageSize = 100;
			// The fixed order of userType, userId and id keeps page offsets stable. Only linkbpId
			// is changed below, so rows don't move between pages.
			Wheres wheres = Wheres.where().equal("corpId", corpId).orderDesc("userType")
					.orderDesc("userId").orderDesc("id");
			List<UserAddressEntity> addressList ;
			logger.info("user address linkBPTask start");
			do {
				// pageNo goes up after each fetch. With 250 rows, pages 0, 1 and 2 return 100, 100
				// and 50 rows, and the short page ends the loop. With exactly 200 rows, the third
				// fetch comes back empty and the loop breaks.
				addressList = findWhere(UserAddressEntity.class, wheres, pageNo++, pageSize);
				if(addressList == null || addressList.isEmpty()) {
					break;
				}
				for(UserAddressEntity userAddress : addressList) {
					OrgCommunityLinkEntity orgLink = _orgCommunityLinkLogic.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(), 
							 userAddress.getCountry(),  userAddress.getProvince(), userAddress.getCity(), userAddress.getDistrict(), userAddress.getCommunity());
					// No link, including an address with an empty part, stores 0 instead of
					// keeping an old id.
					if(orgLink == null) {
						userAddress.setLinkbpId(0L);
					} else {
						userAddress.setLinkbpId(orgLink.getId());
					}
					update(userAddress);
					delCache(userAddress);
				}
			} while(addressList.size() >= pageSize);
			// Any exception above skips this sweep and leaves the rest of the pages unprocessed.
			delAllCache();
			logger.info("user address linkBPTask end");
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	
}
