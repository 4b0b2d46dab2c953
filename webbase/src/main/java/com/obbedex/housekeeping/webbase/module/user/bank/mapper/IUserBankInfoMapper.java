/*
 * Mapper interface for UserBankInfoEntity that adds no methods to EntityMapper;
 * UserBankInfoDBLogicImpl receives it by injection.
 */
package com.obbedex.housekeeping.webbase.module.user.bank.mapper;

import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserBankInfoMapper extends EntityMapper<UserBankInfoEntity>{

}
