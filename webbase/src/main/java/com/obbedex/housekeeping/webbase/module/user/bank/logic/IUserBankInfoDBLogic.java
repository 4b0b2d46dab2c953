package com.obbedex.housekeeping.webbase.module.user.bank.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 用户银行卡
 */
public interface IUserBankInfoDBLogic extends IEntityLogic<UserBankInfoEntity>{
}
