package com.obbedex.housekeeping.webbase.module.user.address.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 	地址与家政员的关联关系
 */
public interface IAddressWorkerLinkDBLogic extends IEntityLogic<AddressWorkerLinkEntity> {
	
	/**
	 * 清理缓存里的数据
	 */
	public void delCache();
	
	/**
	 * 获取相关数据
	 * @param addressId
	 * @param userId
	 * @param userType
	 * @return
	 */
	public AddressWorkerLinkEntity getlink(Long addressId, Long userId, Integer userType);
	
	/**
	 * 获取相关关联的列表
	 * @param addressId
	 * @return
	 */
	public List<AddressWorkerLinkEntity> getLinkList(Long addressId);
	
	/**
	 * 获取地址关联的家政员列表
	 * @param addressId
	 * @return
	 */
	public List<HouseWorkerUserEntity> getLinkList4HouseWorker(Long addressId);
	
	/**
	 * 从缓存里获取地址关联的家政员列表
	 * @param addressId
	 * @return
	 */
	public List<HouseWorkerUserEntity> getLinkList4HouseWorkerFromCache(Long addressId);
	
}
