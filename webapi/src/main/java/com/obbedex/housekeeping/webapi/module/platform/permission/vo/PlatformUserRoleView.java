/*
 * Carries one user-to-role link from a platform user-role link entity to API callers. It copies
 * the entity's scalar fields at construction. The nested user and role views are attached later
 * through their setters. Organisation id and type live in the inherited BaseVO fields.
 */
package com.obbedex.housekeeping.webapi.module.platform.permission.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;

/**
 * 平台用户、角色
 *
 */
public class PlatformUserRoleView extends BaseVO {

    private Long id;
    private Long userId;
    private String userName;
    private Long roleId;
    /**
     * The entity constructor does not copy shopId, so it stays null unless setShopId is called.
     */
    private Long shopId;

    /**
     * Neither constructor fills userView or roleView, so both stay null until their setters run
     * and readers must handle null.
     */
    private PlatformUserView userView;
    private PlatformRoleView roleView;

    public PlatformUserRoleView() {
    }

    /**
     * Copies six fields from the entity and leaves shopId and both views null; a null param throws
     * NullPointerException.
     */
    public PlatformUserRoleView(PlatformUserRoleLinkEntity param) {
        this.id = param.getId();
        this.userId = param.getUserId();
        this.roleId = param.getRoleId();
        // orgId and orgType are inherited fields written directly here, not through the overridden
        // setters.
        this.orgId = param.getOrgId();
        this.orgType = param.getOrgType();
        this.userName = param.getUserName();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }


    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    /**
     * These four overrides only read or write the inherited orgId and orgType fields.
     */
    @Override
    public Long getOrgId() {
        return orgId;
    }

    @Override
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    @Override
    public Integer getOrgType() {
        return orgType;
    }

    @Override
    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public PlatformUserView getUserView() {
        return userView;
    }

    public void setUserView(PlatformUserView userView) {
        this.userView = userView;
    }

    public PlatformRoleView getRoleView() {
        return roleView;
    }

    public void setRoleView(PlatformRoleView roleView) {
        this.roleView = roleView;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
