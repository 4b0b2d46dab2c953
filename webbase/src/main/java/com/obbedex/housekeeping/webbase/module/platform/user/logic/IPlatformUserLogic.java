/*
 * Declares the user business operations over PlatformUserEntity on top of the generic entity
 * logic. It covers finding users by mobile, id, WeChat app and open id, promotion code or id card,
 * and reading or changing a user's role links. It also covers issuing and resolving cache-held
 * tokens, both for logged-in users and for WeChat users not yet tied to an account. Roles come in
 * two layers: the raw user-role link rows, and the role entities those rows point to.
 */
package com.obbedex.housekeeping.webbase.module.platform.user.logic;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.platform.bean.WechatUserBaseInfoBean;

import java.util.List;

/**
 * 用户业务类
 *
 */

public interface IPlatformUserLogic extends IEntityLogic<PlatformUserEntity> {


    /**
     * Returns the user-role link rows for a user id, not the roles themselves.
     */
    public List<PlatformUserRoleLinkEntity> findUserRoles(Long userId);

    /**
     * The fields set on the link entity act as the query filter.
     */
    public List<PlatformUserRoleLinkEntity> findUserRoles(PlatformUserRoleLinkEntity param);

    /**
     * Resolves a user's link rows to role entities.
     */
    public List<PlatformRoleEntity> getUserRoles(Long uid);

    /**
     * 独立平台 根据组织机构的来源确定用户授权
     *
     * @param user
     * @return
     */
    public List<PlatformRoleEntity> getUserRoleByDepartment(PlatformUserEntity user);


    /**
     * Adds or removes one user-role link row; role entities themselves are not changed.
     */
    public void saveUserRole(PlatformUserRoleLinkEntity sysUserRoleEntity);

    public void deleteUserRole(PlatformUserRoleLinkEntity sysUserRoleEntity);

    /**
     * 根据手机号获取用户信息
     *
     * @param mobile
     * @return
     */
    public PlatformUserEntity getUserByMobile(String mobile);

    /**
     * 根据用户ID获取用户信息
     *
     * @return
     */
    public PlatformUserEntity getUser(Long userId, boolean readcache);

    /**
     * 通过openid 和 公众号appid 查询用户信息
     *
     * @param appid
     * @param openId
     * @return
     */
    public List<PlatformUserEntity> getUserByWechat(String appid, String openId);

    /////////////////////////////////////////////////////////////////////////
    //用户登录相关信息缓存
    ////////////////////////////////////////////////////////////////////////
    /**
     * 保存用户登录信息 如token 和 userid
     *
     * @param userid
     * @return
     */
    public String setUserToken(String token, long userid);

    /**
     * Creates a new token for a user id and stores the id against it, unlike setUserToken, which
     * takes a token from the caller.
     */
    public String generateToken(Long uid);


    public PlatformUserEntity getUserByToken(String token);


    /////////////////////////////////////////////////////////////////////////
    //推广码相关

    /**
     * 生成推广码（目前采用UUID）
     *
     * @return
     */
    public String genPromotionCode();

    /**
     * 根据推广码获取用户信息
     *
     * @return
     */
    public PlatformUserEntity getUserByPromotionCode(String code);

    /////////////////////////////////////////////////////////////////////////
    //身份证查重
    public PlatformUserEntity getUserByIdCard(String idcardNo);

    /**
     * 通过wexinid 和 openid 请求认证后关联hk账号 在绑定之前先存一存
     *
     * @param bean
     */
    public String generateWechatUserToken(WechatUserBaseInfoBean bean);

    /**
     * Returns the cached WeChat user info for a binding token, or null when none is found.
     */
    public WechatUserBaseInfoBean getWechatUserInfoByToken(String token);
}
