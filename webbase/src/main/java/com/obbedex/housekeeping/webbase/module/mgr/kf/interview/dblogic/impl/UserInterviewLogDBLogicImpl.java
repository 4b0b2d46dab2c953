/*
 * Handles interview log rows through MapperDao and adds getUserLogCount, which counts one visited
 * user's logs inside a time window. It builds a Wheres filter on user ID, user type and creation
 * time and runs a count on the field-injected mapper.
 */
package com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.IUserInterviewLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.mapper.IUserInterviewLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理员访问服务对象访问日志db操作
 *
 */
public class UserInterviewLogDBLogicImpl extends MapperDao<UserInterviewLogEntity>  implements IUserInterviewLogDBLogic{

    protected final static Logger logger = LoggerFactory.getLogger(UserInterviewLogDBLogicImpl.class);

    /**
     * Set by Guice field injection after construction; getDao and getUserLogCount both read it.
     */
    @Inject IUserInterviewLogMapper _dao;
    
            
    @Inject
    public UserInterviewLogDBLogicImpl(IUserInterviewLogMapper dao) {
        super(dao, UserInterviewLogEntity.class);
    }

    @Override
    public IUserInterviewLogMapper getDao() {
        return _dao;
    }
    
    /**
     * 获取在一个时间段内的问访次数
     * @param userId 被访问者ID
     * @param userType 被访问（客户还是员工）
     * @param minLogTime 时间段开始 
     * @param maxLogTime 时间段结束
     * @return 问访次数
     */
    @Override
    public long getUserLogCount(Long userId, Integer userType, Long minLogTime, Long maxLogTime) {
        // Without a user ID or user type there is nothing to match, so the count is 0 and no query
        // runs.
        if(userId == null || userType == null) {
            return 0;
        }
        // Both time bounds are exclusive: with minLogTime 1000 and maxLogTime 2000, logs created
        // at 1000 or 2000 are not counted, while one at 1500 is.
        Wheres srhws = Wheres.where()
                .equal("userId", userId)
                .equal("userType", userType)
                .gt("createTime", minLogTime)
                .lt("createTime", maxLogTime);
                
        long count =_dao.getCountWhere(UserInterviewLogEntity.class,srhws);
        return count;
    }
}
