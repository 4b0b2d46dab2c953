package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 用户钱包Logic
 */
public interface IUserWalletInfoDBLogic extends IEntityLogic<UserWalletInfoEntity> {

    /**
     * 获取钱包信息
     * @param userId
     * @param userType
     * @return
     */
    UserWalletInfoEntity getUserWallet(Long userId,Integer userType);

    /**
     * 初始化用户钱包
     * @param orgUser
     * @return
     */
    UserWalletInfoEntity createUserWallet(OrgUserEntity orgUser);
}
