/*
 * Gives user communication log entities the generic data access of MapperDao;
 * IUserCommunicationLogDBLogic adds no methods, so all its operations come from that base class.
 */
package com.obbedex.housekeeping.webbase.module.mgr.kf.communication.dblogic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.mgr.communication.entity.UserCommunicationLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.kf.communication.dblogic.IUserCommunicationLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.communication.mapper.IUserCommunicationLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户访问日志DB操作
 *
 */
public class UserCommunicationLogDBLogicImpl extends MapperDao<UserCommunicationLogEntity>  implements IUserCommunicationLogDBLogic{

    protected final static Logger logger = LoggerFactory.getLogger(UserCommunicationLogDBLogicImpl.class);
    
            
    /**
     * Guice supplies the mapper here, and it goes to MapperDao together with the entity class that
     * the base class works on.
     */
    @Inject
    public UserCommunicationLogDBLogicImpl(IUserCommunicationLogMapper dao) {
        super(dao, UserCommunicationLogEntity.class);
    }

}
