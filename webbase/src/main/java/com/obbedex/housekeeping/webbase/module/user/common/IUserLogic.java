/*
 * Declares user operations spanning several user types. They cover loading a user by id and type
 * with optional caching and resolving the corporation behind a user's org. They also cover
 * classifying a customer's state, recording and checking a platform user's permissions, and
 * counting or listing users per organisation. UserLogicImpl implements it.
 */
package com.obbedex.housekeeping.webbase.module.user.common;

import com.obbedex.housekeeping.basicservice.common.enums.UserStateEnum;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IUserSuggestionsInfoMapper;

import java.util.List;

/**
 * 用户 服务类
 */
public interface IUserLogic {

    void clearCache();
    IUserSuggestionsInfoMapper getUserSuggestionsDao();

    /**
     * issearchCache only decides whether the cache is read first; UserLogicImpl writes any user it
     * finds back to the cache either way.
     */
    OrgUserEntity getOrgUser(Long userId, Integer userType, boolean issearchCache);

    CorpInfoEntity getUserCorpInfo(OrgUserEntity user);
    
    UserStateEnum computeUserState(OrgUserEntity user);

    void userLogined(PlatformUserEntity user, PlatformRoleEntity role);

    boolean checkUserPermission(PlatformUserEntity user, String permission);

    /**
     * 统计一个机构下的用户数量
     */
    long getUserCount4Org(Long orgId, Integer orgType, Integer userType);

    long getUserAddressCount4LinkOrg(Long orgId, Integer orgType);

    List<OrgUserEntity> getUserList4Org(Long orgId, Integer orgType, Integer userType);

}
