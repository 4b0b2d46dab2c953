/*
 * Reads one attendance info row per user, user type and day through the inherited MapperDao find,
 * and keeps found rows in a Guava cache. canUserWorker uses the cached row to refuse a clock-in
 * whose second of day falls inside a leave, vacation or absenteeism window. It answers with a
 * code, where zero allows and a negative value names the blocking type. getUserEarliestWorkLog
 * separately queries attendance logs through the log mapper for the earliest entry in a fixed
 * morning window. The cache is filled only by the cached lookup and emptied only by delCache.
 */
package com.obbedex.housekeeping.webbase.module.user.times.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AttendanceTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.times.mapper.IUserAttendanceInfoMapper;
import com.obbedex.housekeeping.webbase.module.user.times.mapper.IUserAttendanceLogMapper;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAttendanceInfoDBLogicImpl extends MapperDao<UserAttendanceInfoEntity> implements IUserAttendanceInfoDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(UserAttendanceInfoDBLogicImpl.class);
    /**
     * Field-injected mappers: getDao returns _dao, and getUserEarliestWorkLog queries through
     * _logDao.
     */
    @Inject IUserAttendanceInfoMapper _dao;
    @Inject IUserAttendanceLogMapper _logDao;
    @Inject IUserLogic _userLogic;
    
    /**
     * Entries are dropped after a day with no read or write; only non-null rows are put, so a day
     * with no record is read from the database on every lookup.
     */
    private LoadingCache<String,UserAttendanceInfoEntity> _userDayAttendanceCacheLoader =
            CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.DAYS).
                build(new userDayAttendanceInfoCacheLoader());
    
    /**
     * The mapper and entity class handed to MapperDao are what the inherited find uses.
     */
    @Inject
    public UserAttendanceInfoDBLogicImpl(IUserAttendanceInfoMapper mapper) {
        super(mapper, UserAttendanceInfoEntity.class);
    }

    @Override
    public IUserAttendanceInfoMapper getDao() {
        return _dao;
    }

    @Override
    public void delCache() {
    	// Clears every cached day; any exception is swallowed, so the call never fails.
    	try{
    		_userDayAttendanceCacheLoader.invalidateAll();
    	}catch(Exception e){
    		
    	}
    }

    /**
     * The loader returns null for every key, and Guava's LoadingCache.get throws when a load
     * yields null, so all entries come from explicit put calls.
     */
    private static class userDayAttendanceInfoCacheLoader extends CacheLoader<String, UserAttendanceInfoEntity>{
        @Override
        public UserAttendanceInfoEntity load(String key) throws Exception {
            return null;
        }
    }

    /**
     * 获取用户某一天的考勤记录
     * @param userId
     * @param userType
     * @param dayTime
     * @return
     */
    public UserAttendanceInfoEntity getUserAtendanceInfo(Long userId,Integer userType,Long dayTime){
        if(userId == null || userType == null || dayTime == null){
            return null;
        }
        UserAttendanceInfoEntity param = new UserAttendanceInfoEntity();
        param.setUserId(userId);
        param.setUserType(userType);
        //标准化时间
        param.setDayTime(TimeUtils.getBeginOfDay(dayTime));
        List<UserAttendanceInfoEntity> infoList = find(param,null,0,3);
        if(infoList == null || infoList.isEmpty()){
            return null;
        }
        // Two or more rows for one user, type and day make this throw IllegalArgumentException; no
        // rows gives null instead.
        Preconditions.checkArgument(infoList.size() < 2);
        return infoList.get(0);
    }

    /**
     * 获取用户某一天的考勤记录
     * @param userId
     * @param userType
     * @param dayTime
     * @return
     */
    public UserAttendanceInfoEntity getUserAtendanceInfoFromCache(Long userId,Integer userType,Long dayTime){
        if(userId == null || userType == null || dayTime == null){
            return null;
        }
        //获取当天开始
        Long dayTime2 = TimeUtils.getBeginOfDay(dayTime);
        // Parts are joined with no separator: userId 12, userType 3 and day start 86400000 give
        // key "12386400000".
        String key = ""+userId+userType+dayTime2;
        try{
            // On a miss, the null-returning loader makes get throw; the empty catch turns that
            // into a fall-through to the database read.
            UserAttendanceInfoEntity  info= _userDayAttendanceCacheLoader.get(key);
            if(info != null){
                return info;
            }

        }catch (Exception e){}

        try{
            // Database errors are logged and give null, the same as a day with no record.
            UserAttendanceInfoEntity  info = getUserAtendanceInfo(userId, userType, dayTime);
            if(info != null){
                _userDayAttendanceCacheLoader.put(key, info);
            }
            return info;
        }catch (Exception e3){
            logger.error(e3.getMessage(), e3);
        }

        return null;
    }

    @Override
    public MsgResponse canUserWorker(Long userId, Integer userType, Long dayTime) {
        // Code 0 allows clocking in, and it is also the answer when the day has no attendance
        // record.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        UserAttendanceInfoEntity ainfo = getUserAtendanceInfoFromCache(userId, userType, dayTime);
        if(ainfo == null){
            return msg;
        }
        // Only leave, vacation and absenteeism records can block; a null or non-positive startTime
        // or endTime blocks the whole day, otherwise the clock-in's second of day is compared with
        // them.
        AttendanceTypeEnum atypeEnum = AttendanceTypeEnum.valueOf(ainfo.getAttendanceType());
        //获取打卡时间的当天凌晨时间戳
        long dayBegin = TimeUtils.getTodayBegin(dayTime);
        //计算打卡时间的时分秒的秒值
        int seconds4Day = (int)((dayTime-dayBegin)/ TimeUnit.SECONDS.toMillis(1));
        //获取请假数据中的请假信息的开始时间
        Integer startTime = ainfo.getStartTime();
        //获取请假数据中的请假信息的结束时间
        Integer endTime = ainfo.getEndTime();
        //设置是否检测是否不工作时间标志位为假
        boolean checkNotWork = false;
        //判断考勤的类型是否是请假
        if(ainfo.getAttendanceType() == AttendanceTypeEnum.leave.getIndex()){
            //将检测是否不工作时间标志位设置为真
            checkNotWork = true;
        }
        //判断考勤类型是否是假期
        if(ainfo.getAttendanceType() == AttendanceTypeEnum.vacation.getIndex()){
            //将检测是否不工作时间标志位设置为真
            checkNotWork = true;
        }
        //判断考勤类型是否是旷工
        if(ainfo.getAttendanceType() == AttendanceTypeEnum.absenteeism.getIndex()){
            //将检测是否不工作时间标志位设置为真
            checkNotWork = true;
        }

        //检测是否不工作时间标志位是否为真
        if(checkNotWork){
            //开始时间或结束时间为空或小于一时, 视为全天不工作
            if(startTime == null || endTime == null || startTime < 1 || endTime < 1){
                //构建反馈信息 设置考勤类型
                msg.setCode(-1L *  ainfo.getAttendanceType());
                //存入反馈信息的文字提示
                msg.setMsg("已"+atypeEnum.getDesc());
                return msg;
            }
            // The window is half-open: startTime 28800 and endTime 43200 block a clock-in at 30600
            // but not one at exactly 43200; the code is the negated type index, so index 2 gives
            // -2.
            if(seconds4Day >= startTime && seconds4Day < endTime){
                //构建反馈信息 设置考勤类型
                msg.setCode(-1L *  ainfo.getAttendanceType());
                //设置反馈信息的文字提示
                msg.setMsg("已" + atypeEnum.getDesc() );
                return msg;
            }

        }
        // Reached for other attendance types or a time outside the window, both of which allow
        // clocking in.
        msg.setCode(0L);
        return msg;
    }

    @Override
    public boolean canUserWorker(OrgUserEntity orgUser, Long dayTime) {
    	// orgUser must be non-null because its id is read directly; the result is whatever checkOK
    	// reports for the response.
    	MsgResponse msg = canUserWorker(orgUser.getId(), UserTypeEnum.getUserType(orgUser), dayTime);
    	if(msg == null){
    		return false;
    	}
    	return msg.checkOK();
    }
    @Override
    public UserAttendanceLogEntity getUserEarliestWorkLog(Long userId, Integer userType, Long dayTime){
    	// A dayTime below 100 is refused along with null arguments.
    	if(userId == null || userType == null || dayTime == null || dayTime < 100){
            return null;
        }
    	try{
	    	long dayTime2 = TimeUtils.getBeginOfDay(dayTime);
	    	// 435 and 465 minutes after day start are 07:15 and 07:45; the gt and lt conditions
	    	// take work times between them.
	    	long startDayTime = dayTime2 + 435 * TimeUnit.MINUTES.toMillis(1);
	    	long endDayTime = dayTime2 + 465 * TimeUnit.MINUTES.toMillis(1);
	    	
	    	// Rows also need workLat and workLng above 1; ascending workTime puts the earliest
	    	// first, so the first returned row is the answer.
	    	Wheres wheres = Wheres.where().equal("userId", userId).equal("userType", userType).equal("dayTime", dayTime2)
	    			.gt("workTime", startDayTime).lt("workTime", endDayTime).gt("workLat", 1).gt("workLng", 1).orderAsc("workTime");
	    	List<UserAttendanceLogEntity> lists = _logDao.getWhereEntityList(UserAttendanceLogEntity.class, wheres, 0, 2);
	    	if(lists == null || lists.isEmpty()){
	    		return null;
	    	}
	    	return lists.get(0);
    	}catch(Exception e){
    		// Errors are logged and give null, the same as no match.
    		logger.error(e.getMessage(),e);
    	}
    	return null;
    }
}
