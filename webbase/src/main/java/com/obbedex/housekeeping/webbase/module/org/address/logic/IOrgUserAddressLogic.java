/*
 * Adds org-user address operations to the generic UserAddressEntity CRUD: saving an org user's
 * address list together with a list of address ids, counting and paging a user's addresses,
 * marking an address used, clearing the cache, and an operation keyed by a corp id.
 */
package com.obbedex.housekeeping.webbase.module.org.address.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * Addresses of org users (t_user_address), read and written through the org address mapper.
 */
public interface IOrgUserAddressLogic extends IEntityLogic<UserAddressEntity> {

	public void delAllCache();

	public long addUserAddress(OrgUser4TelEntity orgUser, List<UserAddressEntity> addressList, List<Long> exitUserAddressIdList);

	public long getUserAddressCount(OrgUserEntity orgUser);

	public void addressUsed(UserAddressEntity addressEntity);

	/**
	 * pageNo and pageSize are boxed Integers, so callers may pass null; how null is treated is
	 * left to the implementation.
	 */
	public List<UserAddressEntity> getOrgUserAddress(Long userId, Integer userType, Integer pageNo, Integer pageSize);

	public void linkBPTask(Long corpId);
}
