/*
 * Handles platform roles: the role mapper given to the constructor goes to MapperDao with the role
 * entity class, while injected link mappers serve user-to-role and role-to-permission links.
 * Lookups fill one key on a new link entity and pass it to the matching mapper's find.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.mapper.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRoleMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRolePermissionMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformUserRoleMapper;

import java.util.List;

public class PlatformRoleLogicImpl extends MapperDao<PlatformRoleEntity>
        implements IPlatformRoleLogic {

    @Inject
    IPlatformRoleMapper _sysRoleMapper;

    @Inject
    IPlatformRolePermissionMapper _sysRolePermissionMapper;

    @Inject
    IPlatformUserRoleMapper _sysUserRoleMapper;

    @Inject
    public PlatformRoleLogicImpl(IPlatformRoleMapper mapper) {
        super(mapper, PlatformRoleEntity.class);
    }

    @Override
    public IPlatformUserRoleMapper getUserRoleMapper() {
        return _sysUserRoleMapper;
    }

    @Override
    public List<PlatformUserRoleLinkEntity> findRoleUsers(
            PlatformUserRoleLinkEntity param) {
        return _sysUserRoleMapper.find(param, "org_id", null, null);
    }

    @Override
    public List<PlatformUserRoleLinkEntity> findRoleUsers(
            PlatformUserEntity user) {
        // Only the user id is set before the call goes to the overload above, and a null user
        // throws a NullPointerException here.
        PlatformUserRoleLinkEntity param = new PlatformUserRoleLinkEntity();
        param.setUserId(user.getId());
        return this.findRoleUsers(param);
    }

    @Override
    public List<PlatformRolePermissionLinkEntity> findRolePermission(
            Long roleId) {
        PlatformRolePermissionLinkEntity param = new PlatformRolePermissionLinkEntity();
        // The role id is the only key set, and the other find arguments stay null.
        param.setRoleId(roleId);
        return this._sysRolePermissionMapper.find(param, null, null, null);
    }

    @Override
    public void saveRoleUser(PlatformUserRoleLinkEntity entity) {
        // The entity goes straight to the user-role link mapper, with no checks here.
        _sysUserRoleMapper.save(entity);

    }

    @Override
    public void deleteUser(PlatformUserRoleLinkEntity entity) {
        _sysUserRoleMapper.delete(entity);
    }
}
