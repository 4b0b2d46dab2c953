/*
 * Handles role lookups and edits of user–role and role–permission links, on top of a MapperDao
 * over the role mapper. Guice injects the role mapper through the constructor and the link mappers
 * into fields, so the field-backed methods work only after injection. The id and user lookups
 * build a probe entity with only userId set and pass it to the entity overload of findRoleUsers.
 * deleteUserRole reuses that lookup and removes each returned link one at a time through
 * deleteUser.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRoleFuncsLinkMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRoleMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRolePermissionLinkMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformUserRoleMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统角色逻辑层
 */
public class PlatformRoleLogicImpl extends MapperDao<PlatformRoleEntity> implements IPlatformRoleLogic {
	protected static final Logger logger = LoggerFactory.getLogger(PlatformRoleLogicImpl.class);
	
	@Inject
	IPlatformRoleMapper _roleMapper;
	@Inject
	IPlatformRolePermissionLinkMapper _sysRolePermissionMapper;
	@Inject
	IPlatformRoleFuncsLinkMapper _roleFuncsLinkMapper;
	@Inject
	IPlatformUserRoleMapper _userRoleLinkMapper;
	
	@Inject
	public PlatformRoleLogicImpl(IPlatformRoleMapper mapper) {
		// Passing PlatformRoleEntity.class with the role mapper gives this class the generic role
		// operations it inherits.
		super(mapper, PlatformRoleEntity.class);
	}
	
	@Override
	public IPlatformUserRoleMapper getUserRoleMapper() {
		// Hands out the injected link mapper itself, so callers can reach queries such as
		// getUserRoleList that this class doesn't wrap.
		return _userRoleLinkMapper;
	}
	
	/**
	 * 查询某个角色的所有用户id
	 * @param param
	 * @return
	 */
	@Override
    public List<PlatformUserRoleLinkEntity> findRoleUsers(PlatformUserRoleLinkEntity param) {
    	return _userRoleLinkMapper.find(param, "role_id", null, null);
    }
	
	/**
	 * 获取用户的所有角色关系
	 * @param userId
	 * @return
	 */
    public List<PlatformUserRoleLinkEntity> findRoleUsers(Long userId) {
    	// Null, zero and negative ids return a new empty list without querying.
    	if(userId == null || userId < 1) {
    		return Lists.newArrayList();
    	}
    	PlatformUserRoleLinkEntity param = new PlatformUserRoleLinkEntity();
    	param.setUserId(userId);
    	return this.findRoleUsers(param);
    }
	
	@Override
	public List<PlatformUserRoleLinkEntity> findRoleUsers(PlatformUserEntity user) {
		// user must be non-null, since getId is called on it.
		return findRoleUsers(user.getId());
    }
	
	/**
	 * 查询某个角色下面的所有操作权限
	 * @param roleId
	 * @return
	 */
	@Override
	public List<PlatformRolePermissionLinkEntity> findRolePermission(Long roleId) {
		PlatformRolePermissionLinkEntity param = new PlatformRolePermissionLinkEntity();
		param.setRoleId(roleId);
		// The probe carries only roleId, and the other three mapper arguments are left null.
		return _sysRolePermissionMapper.find(param, null, null, null);
	}
	
	@Override
	public void saveRoleUser(PlatformUserRoleLinkEntity entity) {
		_userRoleLinkMapper.save(entity);
	}
	
	@Override
	public void deleteUser(PlatformUserRoleLinkEntity entity) {
		_userRoleLinkMapper.delete(entity);
	}

	/**
	 * 删除用户相关的角色
	 * @param userId
	 */
	@Override
	public void deleteUserRole(Long userId) {
		// Ids below 1 return at once, matching the lookup's guard.
		if(userId == null || userId < 1) {
    		return;
    	}
		// Any exception from the lookup or from one delete is caught and dropped, so links removed
		// before the failure stay removed and the caller sees a normal return.
		try {
			List<PlatformUserRoleLinkEntity> lists = this.findRoleUsers(userId);
			if(lists == null || lists.size() < 1) {
				return;
			}
			for(PlatformUserRoleLinkEntity link: lists) {
				deleteUser(link);
			}
		}catch(Exception e){
			// 删除失败时忽略
		}
	}
}
