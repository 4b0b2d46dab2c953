/*
 * Keeps the links between addresses and users and turns an address's houseworker links into
 * houseworker records through the injected houseworker logic. Links are read with the inherited
 * find method. getLinkList4HouseWorkerFromCache puts an in-memory Guava cache, keyed by address
 * id, in front of getLinkList4HouseWorker, and delCache empties that cache.
 */
package com.obbedex.housekeeping.webbase.module.user.address.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.mappers.IAddressWorkerLinkMapper;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 	地址与家政员的关联关系
 */
public class AddressWorkerLinkDBLogicImpl extends MapperDao<AddressWorkerLinkEntity> implements IAddressWorkerLinkDBLogic{
	protected final static Logger logger = LoggerFactory.getLogger(AddressWorkerLinkDBLogicImpl.class);
	
	@Inject
	IHouseWorkerUserLogic _workerUserLogic;
	
	/**
	 * Entries expire a day after their last read. The loader never supplies a value, so entries
	 * enter only through the put in getLinkList4HouseWorkerFromCache.
	 */
	LoadingCache<Long, List<HouseWorkerUserEntity>> _addressWorkerCache = CacheBuilder.newBuilder()
				.expireAfterAccess(1, TimeUnit.DAYS)
				.build(new AddressWorkerCacheLoader());
	
	@Inject public AddressWorkerLinkDBLogicImpl(IAddressWorkerLinkMapper mapper){
		super(mapper, AddressWorkerLinkEntity.class);
	}
	
	@Override
	public void delCache() {
		// Any exception from clearing is swallowed, so callers never see a failure here.
		try {
			_addressWorkerCache.invalidateAll();
		} catch (Exception e) {}
	}
	
	@Override
	public AddressWorkerLinkEntity getlink(Long addressId, Long userId, Integer userType) {
		if(addressId == null || userId == null || userType == null) {
			return null;
		}
		
		AddressWorkerLinkEntity param = new AddressWorkerLinkEntity();
		param.setAddressId(addressId);
		param.setUserId(userId);
		param.setUserType(userType);
		// Asks for up to three rows only so that duplicates can be detected; a single match is the
		// expected case.
		List<AddressWorkerLinkEntity> dataList = this.find(param, null, 0, 3);
		if(dataList == null || dataList.size() < 1) {
			return null;
		}
		
		// Two or more links for the same address, user and type throw IllegalArgumentException
		// rather than returning one of them.
		Preconditions.checkArgument(dataList.size() < 2);
		
		return dataList.get(0);
	}

	@Override
	public List<AddressWorkerLinkEntity> getLinkList(Long addressId) {
		if(addressId == null) {
			return null;
		}
		
		AddressWorkerLinkEntity param = new AddressWorkerLinkEntity();
		param.setAddressId(addressId);
		// No paging values are passed. An empty or null result becomes a new empty list, while a
		// null id returns null.
		List<AddressWorkerLinkEntity> dataList = this.find(param, null, null, null);
		if(dataList == null || dataList.size() < 1) {
			return Lists.newArrayList();
		}
		
		return dataList;
	}

	@Override
	public List<HouseWorkerUserEntity> getLinkList4HouseWorker(Long addressId) {
		if(addressId == null || addressId < 1) {
			return Lists.newArrayList();
		}
		
		try {
	
			AddressWorkerLinkEntity param = new AddressWorkerLinkEntity();
			param.setAddressId(addressId);
			param.setUserType(UserTypeEnum.houseworker.getIndex());
			// Only the first three houseworker links for the address are read, so an address with
			// more links yields at most three workers.
			List<AddressWorkerLinkEntity> linkList = this.find(param, null, 0, 3);
			if(linkList == null || linkList.size() < 1) {
				return Lists.newArrayList();
			}
			
			List<HouseWorkerUserEntity> userList = Lists.newArrayList();
			for (AddressWorkerLinkEntity link : linkList) {
				// Links with a missing or non-positive user id are skipped. Ids that resolve to no
				// worker are logged and skipped, so the result can be shorter than the link list.
				if(link.getUserId() == null || link.getUserId() < 1) {
					continue;
				}
				
				HouseWorkerUserEntity user = _workerUserLogic.get(link.getUserId());
				if(user == null) {
					logger.error("家政工ID {} 为 null", link.getUserId());
					continue;
				}
				
				userList.add(user);
			}
			
			return userList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return Lists.newArrayList();
	}

	@Override
	public List<HouseWorkerUserEntity> getLinkList4HouseWorkerFromCache(Long addressId) {
		// Unlike getLinkList4HouseWorker, an invalid id returns null here rather than an empty
		// list.
		if(addressId == null || addressId < 1) {
			return null;
		}
		
		try {
			// On a miss the loader returns null, which Guava's LoadingCache reports by throwing.
			// The empty catch lets control fall through to the database lookup below.
			List<HouseWorkerUserEntity> lists = _addressWorkerCache.get(addressId);
			if(lists != null) {
				return lists;
			}
		} catch (Exception e) {}
		
		try {
			// Empty lists are cached too, so an address with no workers is not queried again until
			// the entry expires or delCache runs.
			List<HouseWorkerUserEntity> lists = getLinkList4HouseWorker(addressId);
			if(lists != null) {
				_addressWorkerCache.put(addressId, lists);
			}
			
			return lists;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
		
	}
	
    private static class AddressWorkerCacheLoader extends CacheLoader<Long, List<HouseWorkerUserEntity>> {

		@Override
		public List<HouseWorkerUserEntity> load(Long key) throws Exception {
			// Returning null makes every cache get on an absent key fail, which is how
			// getLinkList4HouseWorkerFromCache detects a miss.
			return null;
		}
   }

	
}
