/*
 * Declares permission lookups, upkeep of role-to-permission and role-to-function links, and a
 * package scan that syncs annotated permissions into storage.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformPermissionEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleFuncsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformPermissionMapper;

import java.util.List;

public interface IPlatformPermissionLogic extends IEntityLogic<PlatformPermissionEntity> {
	/**
	 * Hands out the permission mapper directly, giving callers mapper queries beyond the methods
	 * declared here.
	 */
	IPlatformPermissionMapper getDao();
	/**
	 * 根据权限名查找权限值
	 * @param name
	 * @return
	 */
	PlatformPermissionEntity getPermissionByName(String name);
	/**
	 * 根据权限值,查找拥有此权限的角色
	 * @param permission
	 * @return
	 */
	List<PlatformRolePermissionLinkEntity> findPermissionRole(String permission);
	/**
	 * In PlatformPermissionLogicImpl a null functionId yields an empty list without any query.
	 */
	List<PlatformRoleFuncsLinkEntity> findRoleByFun(Long functionId);
	
	/**
	 * In PlatformPermissionLogicImpl this returns null for a null role or an empty name, and
	 * throws when more than one link matches.
	 */
	PlatformRolePermissionLinkEntity findPermissionRole(Long roleId, String permission);
	void saveRolePermissionLink(PlatformRolePermissionLinkEntity entity);
	void saveRoleFuncsLink(PlatformRoleFuncsLinkEntity entity);
	void deleteRolePers(PlatformRolePermissionLinkEntity param);
	void deleteRoleFuncs(PlatformRoleFuncsLinkEntity param);
	
	 /**
     * 根据角色ID获取角色拥有的权限
     * @param roleId
     * @return
     */
    List<PlatformRolePermissionLinkEntity> findRolePersList(Long roleId);
    
    /**
     * In PlatformPermissionLogicImpl, role ids that are null or below 1 give an empty list.
     */
    List<PlatformRoleFuncsLinkEntity> findRoleFuncsList(Long roleId);
    
    /**
     * 扫描匹配包名
     * @param packages
     */
    void initPermissions(String ...packages);
}
