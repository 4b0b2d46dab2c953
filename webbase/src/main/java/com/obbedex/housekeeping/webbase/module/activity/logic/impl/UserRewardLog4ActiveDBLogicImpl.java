/*
 * Gives UserRewardLog4ActiveEntity rows the inherited MapperDao data access through their mapper,
 * adding no queries here.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IUserRewardLog4ActiveDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IUserRewardLog4ActiveMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class UserRewardLog4ActiveDBLogicImpl extends MapperDao<UserRewardLog4ActiveEntity> implements IUserRewardLog4ActiveDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(UserRewardLog4ActiveDBLogicImpl.class);
    /**
     * Guice injects the mapper, which the base receives together with the entity class.
     */
    @Inject
    public UserRewardLog4ActiveDBLogicImpl(IUserRewardLog4ActiveMapper mapper) {
        super(mapper, UserRewardLog4ActiveEntity.class);
    }
}
