package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 用户钱包信息DB
 */
public interface IUserWalletInfoMapper extends EntityMapper<UserWalletInfoEntity> {

}
