package com.obbedex.housekeeping.webbase.module.user.times.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.user.times.mapper.IUserAttendanceInfoMapper;

/**
 * Reads a user's daily attendance record, with a cached lookup, and decides whether clock-in is
 * allowed.
 */
public interface IUserAttendanceInfoDBLogic extends IEntityLogic<UserAttendanceInfoEntity> {

    /**
     * Returns the injected mapper field, not the one passed to the base class.
     */
    IUserAttendanceInfoMapper getDao();
    
    /**
     * 删除缓存
     */
	void delCache();
    /**
     * 获取用户某一天的考勤记录
     * @param userId
     * @param userType
     * @param dayTime
     * @return
     */
    UserAttendanceInfoEntity getUserAtendanceInfo(Long userId,Integer userType,Long dayTime);
    /**
     * 获取用户某一天的考勤记录
     * @param userId
     * @param userType
     * @param dayTime
     * @return
     */
    UserAttendanceInfoEntity getUserAtendanceInfoFromCache(Long userId,Integer userType,Long dayTime);

    /**
     * 当前时间是否可以进行操作
     * @param userId
     * @param userType
     * @param dayTime
     * @return 代表允许操作
     */
    public MsgResponse canUserWorker(Long userId,Integer userType,Long dayTime);
    /**
     * 验证用户是否可以打卡操作
     * @param dayTime
     * @return
     */
    boolean canUserWorker(OrgUserEntity orgUser,Long dayTime);
    /**
     * 通过时间值得到用户当天7:15到7:45之间最早的一条签到数据
     * @param userId
     * @param userType
     * @param dayTime
     * @return
     */
    public UserAttendanceLogEntity getUserEarliestWorkLog(Long userId,Integer userType,Long dayTime);
}
