/*
 * Declares role operations over PlatformRoleEntity: listing user-role links either from a link
 * probe or from a user, listing a role's permission links, and adding or removing user-role links.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformUserRoleMapper;

import java.util.List;

public interface IPlatformRoleLogic extends IEntityLogic<PlatformRoleEntity> {
	/**
	 * Exposes the user-role link mapper directly for queries that this interface does not wrap.
	 */
	IPlatformUserRoleMapper getUserRoleMapper();
	
	/**
	 * 查询拥有该角色的用户
	 * @param roleUser
	 * @return
	 */
	List<PlatformUserRoleLinkEntity> findRoleUsers(PlatformUserRoleLinkEntity roleUser);
	/**
	 * 用户角色
	 * @param user
	 * @return
	 */
	List<PlatformUserRoleLinkEntity> findRoleUsers(PlatformUserEntity user);

	/**查询该角色关联的权限
	 * @param roleId
	 * @return
	 */
	List<PlatformRolePermissionLinkEntity> findRolePermission(Long roleId);
	
	/**
	 * 为用户添加角色
	 * @param link
	 */
	void saveRoleUser(PlatformUserRoleLinkEntity link);
	
	void deleteUser(PlatformUserRoleLinkEntity link);
	
	/**
	 * Takes only a role id, while deleteUser takes a whole link entity.
	 */
	void deleteUserRole(Long roleId);
}
