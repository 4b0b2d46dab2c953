/*
 * Stores and reads the addresses of organisation users through the injected address mapper, and
 * clears their entries in a named Redis cache group. Each address added here is stored as a
 * telephone user's address and starts out deletable. addressUsed marks an address as not
 * deletable, and the replace step in addUserAddress removes only deletable rows, so addresses
 * already in use survive a replace. Counting and paging look addresses up by user id together with
 * a user type code, taken from the user's class or passed in by the caller. Errors in cache and
 * database calls are logged and swallowed, giving zero or no effect.
 */
package com.obbedex.housekeeping.webbase.module.user.address.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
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
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAddressLogicImpl extends MapperDao<UserAddressEntity> implements IUserAddressLogic{

	protected static final Logger logger = LoggerFactory.getLogger(UserAddressLogicImpl.class);
	
	@Inject IUserAddressMapper _daoMapper;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	@Inject IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public UserAddressLogicImpl(IUserAddressMapper mapper) {
		super(mapper, UserAddressEntity.class);
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	/**
	 * 删除所有的用户地址缓存
	 */
	@Override
	public void delAllCache() {
		try {
			IRedis redis = this.getCacheClient();
			// 模糊匹配key值
			Set<String> kyes = redis.keys("*org_user_address_cache_*");
			for (String key : kyes) {
				redis.del(key);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	private void delCache(UserAddressEntity userAddress ){
		try {
			// Without an id there is no key to build, so unsaved addresses are skipped.
			if(userAddress == null || userAddress.getId() == null)
				return;
			
			final String orgUserGroupKey = "hk.v1.0.9_org_user_address_cache_%s";
			
			IRedis redis = this.getCacheClient();
			String key = CacheUtils.genCacheKey(orgUserGroupKey,userAddress.getId() + "");
		
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	
	 /**
	  * 删除用户的地址
	  * */
	private long delUserAdderss(OrgUser4TelEntity orgUser,List<Long> excludeAddressIdList){
		if(orgUser == null || orgUser.getId() < 1)
			return 0;
		
		try {			
			// 删除所有旧的地址（除了需要排除的地址）
			Wheres userAddressWhere = Wheres.where().
					equal("userId", orgUser.getId()).
					equal("userType", UserTypeEnum.telUser4Org.getIndex()).
					equal("canDelete", 1).
					orderDesc("id");
			
			// Ids listed here are kept even when they are deletable; a null or empty list means
			// every deletable telephone-user address of this user is removed.
			if(excludeAddressIdList != null && excludeAddressIdList.size() > 0){
				List<Object> excludeValues = Lists.newArrayList();
				excludeValues.addAll(excludeAddressIdList);
				userAddressWhere = userAddressWhere.notIn("id", excludeValues);
			}
			
			// Returns what deleteWhere reports, or 0 after a failure that is logged at info level.
			return this._daoMapper.deleteWhere(UserAddressEntity.class,userAddressWhere);			
		} catch (Exception e) {
			logger.info(e.getMessage(),e);
		}
		
		return 0;
	}
	
	/**
	 * 添加用户地址
	 * @param orgUser 地址归属人
	 * @param addressList  要添加地址
	 * @param exitUserAddressIdList 需要排除的地址
	 * @return
	 */
	@Override
	public long addUserAddress(OrgUser4TelEntity orgUser, List<UserAddressEntity> addressList,List<Long> exitUserAddressIdList){
		
		if(orgUser == null || orgUser.getId() < 1)
			return 0;
		
		// Old addresses are removed before the empty-list check, so passing no new addresses still
		// clears the user's deletable addresses, except the excluded ids.
		delUserAdderss(orgUser,exitUserAddressIdList);
		
		if(addressList == null || addressList.size() < 1)
			return 0;
		
		// 添加新的地址
		for(UserAddressEntity userAddress : addressList){
			
			// Clearing the id lets savelist insert each entity as a new row; the caller's objects
			// are changed in place.
			userAddress.setId(null);
			userAddress.setCreateTime(System.currentTimeMillis());
			userAddress.setUserId(orgUser.getId());
			userAddress.setCanModify(1);
			// Marked deletable so that the next replace for this user can remove them again.
			userAddress.setCanDelete(1);
			
			userAddress.setLinkOrgId(orgUser.getOrgId());
			userAddress.setLinkOrgType(orgUser.getOrgType());
			userAddress.setCorpId(orgUser.getCorpId());
			
			// 注意此处一定是电话用户的地址，不可能是微信用户的地址
			userAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
		}
		
		// Returns the count reported by savelist, which is logged together with the saved list as
		// JSON.
		long nlet = this._daoMapper.savelist(addressList);
		
		logger.info("添加地址: {} {}",nlet,JSONUtil.obj2Json(addressList));
		return nlet;
	}
	
	/**
	 *  获取用户地址数
	 * @param orgUser
	 * @return
	 */
	@Override
	public long getUserAddressCount(OrgUserEntity orgUser){
			
		if(orgUser == null || orgUser.getId() == null || orgUser.getId() < 1)
			return 0;
		
		int userType = 0;
		// The wechat check comes first; any other subtype of OrgUserEntity has no type code here
		// and counts as zero.
		if(orgUser instanceof OrgUser4WechatEntity){
			userType = UserTypeEnum.wechatUser4Org.getIndex();
		}else if(orgUser instanceof OrgUser4TelEntity){
			userType = UserTypeEnum.telUser4Org.getIndex();
		}else{
			return 0;
		}
		
		UserAddressEntity param = new UserAddressEntity();
		param.setUserId(orgUser.getId());
		param.setUserType(userType);
		
		return this.getCount(param);
	}

	/**
	 * 执行地址使用逻辑（执行后不能删除）
	 * @param addressEntity
	 */
	@Override
	public void addressUsed(UserAddressEntity addressEntity) {
		
		if(addressEntity == null)
			return;
		
		// A null canDelete is treated as deletable and set to 0; an address already at 0 is not
		// written again.
		if(addressEntity.getCanDelete() != null && addressEntity.getCanDelete().intValue() == 0)
			return;
		
		try {
			addressEntity.setCanDelete(0);
			this.update(addressEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	@Override
	public List<UserAddressEntity> getOrgUserAddress(Long userId, Integer userType, Integer pageNo, Integer pageSize) {
		
		if(userId == null || userType == null)
			return Lists.newArrayList();
		
		UserAddressEntity param = new UserAddressEntity();
		param.setUserType(userType);
		param.setUserId(userId);
		// pageNo and pageSize are passed unchecked to find; a null user id or type returns an
		// empty list without a query.
		return _daoMapper.find(param, null, pageNo, pageSize);
	}
}
