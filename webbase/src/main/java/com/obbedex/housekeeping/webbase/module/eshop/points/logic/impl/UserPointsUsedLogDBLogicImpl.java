/*
 * Gives the user points-used log entity the generic data access inherited from MapperDao, bound to
 * its mapper, which is injected through the constructor; it adds no methods of its own.
 */
package com.obbedex.housekeeping.webbase.module.eshop.points.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.eshop.points.logic.IUserPointsUsedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.eshop.points.mapper.IUserPointsUsedLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户积分日志业务实现类
 *
 */
public class UserPointsUsedLogDBLogicImpl extends MapperDao<UserPointsUsedLogEntity> implements IUserPointsUsedLogDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(UserPointsUsedLogDBLogicImpl.class);

    @Inject
    public UserPointsUsedLogDBLogicImpl(IUserPointsUsedLogMapper dao) {
        // Passes the entity class to the base class along with the mapper.
        super(dao, UserPointsUsedLogEntity.class);
    }
}
