/*
 * Gives user interview type entities the generic data access of MapperDao;
 * IUserInterviewTypeDBLogic declares nothing further, so all behaviour is inherited.
 */
package com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewTypeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.IUserInterviewTypeDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.mapper.IUserInterviewTypeMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户访问类型对象db操作
 *
 */
public class UserInterviewTypeDBLogicImpl extends MapperDao<UserInterviewTypeEntity>  implements IUserInterviewTypeDBLogic{

    protected final static Logger logger = LoggerFactory.getLogger(UserInterviewTypeDBLogicImpl.class);
    
            
    /**
     * Guice supplies the mapper through this constructor, and MapperDao receives it together with
     * UserInterviewTypeEntity.class.
     */
    @Inject
    public UserInterviewTypeDBLogicImpl(IUserInterviewTypeMapper dao) {
        super(dao, UserInterviewTypeEntity.class);
    }

}
