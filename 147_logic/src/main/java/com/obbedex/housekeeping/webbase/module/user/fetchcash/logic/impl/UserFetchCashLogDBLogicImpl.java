/*
 * Implements the fetch-cash log database logic by handing an injected mapper and the
 * UserFetchCashLogEntity class to MapperDao, declaring no methods of its own.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IUserFetchCashLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper.IUserFetchCashLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFetchCashLogDBLogicImpl extends MapperDao<UserFetchCashLogEntity> implements IUserFetchCashLogDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(UserFetchCashLogDBLogicImpl.class);

    /**
     * Guice builds this class and supplies the mapper through this constructor.
     */
    @Inject
    public UserFetchCashLogDBLogicImpl(IUserFetchCashLogMapper fetchCashLogMapper) {
        // The entity class is passed explicitly because the generic type argument is erased at
        // runtime.
        super(fetchCashLogMapper, UserFetchCashLogEntity.class);
    }
}
