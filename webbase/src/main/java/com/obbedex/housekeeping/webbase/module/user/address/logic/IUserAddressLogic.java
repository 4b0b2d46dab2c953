package com.obbedex.housekeeping.webbase.module.user.address.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 	用户住址服务类
 */
public interface IUserAddressLogic extends IEntityLogic<UserAddressEntity>{
	
	/**
	 * 删除所有的缓存
	 */
	public void delAllCache();
	
	/**
	 * 添加用户地址
	 * 
	 * @param orgUser
	 * @param addressList
	 * @param exitUserAddressIdList
	 * @return
	 */
	public long addUserAddress(OrgUser4TelEntity orgUser, List<UserAddressEntity> addressList, List<Long> exitUserAddressIdList);
	
	/**
	 * 地址被使用
	 * @param addressEntity
	 */
	public void addressUsed(UserAddressEntity addressEntity);
	
	/**
	 * 获取用户的地址数量
	 * 
	 * @param orgUser
	 * @return
	 */
	public long getUserAddressCount(OrgUserEntity orgUser);
	
	/**
	 * 获取用户地址列表
	 * @param orgUserId
	 * @param orgUserType
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public List<UserAddressEntity> getOrgUserAddress(Long orgUserId, Integer orgUserType, Integer pageNo, Integer pageSize);
	
	/**
	 * 获取用户地址列表
	 * 
	 * @param orgUserId
	 * @param orgUserType
	 * @param province
	 * @param city
	 * @param district
	 * @param community
	 * @return
	 */
	public List<UserAddressEntity> getUserAddress(Long orgUserId, Integer orgUserType, String province, String city, String district, String community);
	
}
