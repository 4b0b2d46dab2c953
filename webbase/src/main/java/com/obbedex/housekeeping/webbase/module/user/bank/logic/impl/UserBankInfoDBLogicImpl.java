/*
 * Database logic for user bank-card records that behaves entirely as the generic MapperDao base,
 * which is built from the injected IUserBankInfoMapper and the UserBankInfoEntity class. It adds
 * no behaviour of its own beyond this wiring and the IUserBankInfoDBLogic type it exposes.
 */
package com.obbedex.housekeeping.webbase.module.user.bank.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.bank.logic.IUserBankInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.bank.mapper.IUserBankInfoMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserBankInfoDBLogicImpl extends MapperDao<UserBankInfoEntity> implements IUserBankInfoDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(UserBankInfoDBLogicImpl.class);

    @Inject
    public UserBankInfoDBLogicImpl(IUserBankInfoMapper mapper) {
        super(mapper, UserBankInfoEntity.class);
    }

}
