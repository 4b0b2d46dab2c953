package com.obbedex.housekeeping.basicservice.module.user;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

/**
 * Service for looking up organisation users by id and type, and for recording their feedback.
 */
public interface IUserService {
	
	/**
	 * 获取用户信息
	 * @param userId
	 * @param userType
	 * @return
	 */
	public OrgUserEntity getOrgUser(Long userId, Integer userType);
	
	/**
	 * 增加用户提交意见
	 * @param user 用户信息
	 * @param contactInfo 联系方式
	 * @param suggestions 意见
	 */
	public void addUserSuggestions(OrgUserEntity user, String contactInfo, String suggestions);
}
