/*
 * Provides data access for attendance log entities by handing the constructor-injected mapper and
 * the entity class to MapperDao, which supplies all its operations. It also field-injects the same
 * mapper type as _dao.
 */
package com.obbedex.housekeeping.webbase.module.user.times.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.times.mapper.IUserAttendanceLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAttendanceLogDBLogicImpl extends MapperDao<UserAttendanceLogEntity> implements IUserAttendanceLogDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(UserAttendanceLogDBLogicImpl.class);
    @Inject IUserAttendanceLogMapper _dao;

    @Inject
    public UserAttendanceLogDBLogicImpl(IUserAttendanceLogMapper mapper) {
        super(mapper, UserAttendanceLogEntity.class);
    }

}
