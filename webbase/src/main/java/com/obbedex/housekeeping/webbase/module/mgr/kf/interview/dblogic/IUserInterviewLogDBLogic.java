package com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic;

import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.mapper.IUserInterviewLogMapper;

/**
 * 管理员访问服务对象访问日志db操作
 *
 */
public interface IUserInterviewLogDBLogic extends IEntityLogic<UserInterviewLogEntity>{

    /**
     * 获取dao
     * @return dao
     */
    public IUserInterviewLogMapper getDao();
    
    /**
     * 获取在一个时间段内的问访次数
     * @param userId 被访问者ID
     * @param userType 被访问（客户还是员工）
     * @param minLogTime 时间段开始 
     * @param maxLogTime 时间段结束
     * @return 问访次数
     */
    public long getUserLogCount(Long userId, Integer userType, Long minLogTime, Long maxLogTime);
}
