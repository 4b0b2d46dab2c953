/*
 * Database logic for user recharge log records. It is a MapperDao bound to UserRechargeLogEntity
 * and serves IUserRechargeLogDBLogic using only inherited operations, with no methods of its own.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserRechargeLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper.IUserRechargeLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserRechargeLogDBLogicImpl extends MapperDao<UserRechargeLogEntity>
        implements IUserRechargeLogDBLogic {

    protected static final Logger logger = LoggerFactory
            .getLogger(UserRechargeLogDBLogicImpl.class);

    @Inject
    public UserRechargeLogDBLogicImpl(IUserRechargeLogMapper mapper) {
        // The base class receives both the mapper it works through and the entity class it
        // handles.
        super(mapper, UserRechargeLogEntity.class);
    }
}
