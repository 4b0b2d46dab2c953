/*
 * Declares the data service for organisation users known by telephone. It covers lookups by shop,
 * user type and phone, paged searches by org, saving and updating, cache removal, and issuing,
 * reading and resolving user tokens.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;

import java.util.List;

/**
 * 描述 电话用户服务
 */

public interface IOrgUser4TelService extends IEntityDataService<OrgUser4TelEntity> {
    @Override
    void delFromCache(OrgUser4TelEntity user);

    void updateShopUser(OrgUser4TelEntity user);

    OrgUser4TelEntity getOrgUser(Long orgShopId, Integer userType, String telephone);

    /**
     * Unlike getOrgUser, this takes no user type and returns a list for the shop and phone.
     */
    List<OrgUser4TelEntity> getOrgUsers(Long orgShopId, String telephone);

    List<OrgUser4TelEntity> findUser(Long orgId, Integer userType, String telephone, Integer pageIndex, Integer pageSize);

    OrgUser4TelEntity save(OrgUser4TelEntity item);

    OrgUser4TelEntity getOrgUserByToken(String token);

    String getOrgUserToken(Long userId);

    String genUserToken(OrgUser4TelEntity user);
}
