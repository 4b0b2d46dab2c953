/*
 * Answers attendance questions from one attendance-info record per user, user type and day, plus
 * separate attendance logs. getUserAtendanceInfo normalizes a time to its day start and loads that
 * record; canUserWorker uses the record to decide whether a booking time falls within leave,
 * vacation or absenteeism, and its boolean overload derives the id and type from an OrgUserEntity.
 * getUserEarliestWorkLog queries the log mapper on its own.
 */
package com.obbedex.housekeeping.webbase.module.user.times.logic.impl;

import com.google.common.base.Preconditions;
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
	 * Field-injected mapper returned by getDao; the base class gets its mapper through the
	 * constructor instead.
	 */
	@Inject
	IUserAttendanceInfoMapper _dao;

	@Inject
	IUserAttendanceLogMapper _logDao;

	/**
	 * Supplies the user whose name appears in refusal messages.
	 */
	@Inject
	IUserLogic _userLogic;

	@Inject
	public UserAttendanceInfoDBLogicImpl(IUserAttendanceInfoMapper mapper) {
		super(mapper, UserAttendanceInfoEntity.class);
	}

	@Override
	public IUserAttendanceInfoMapper getDao() {
		return _dao;
	}

	@Override
	public UserAttendanceInfoEntity getUserAtendanceInfo(Long userId, Integer userType, Long dayTime) {
		// Any null argument returns null without running a query.
		if (userId == null || userType == null || dayTime == null) {
			return null;
		}
		UserAttendanceInfoEntity param = new UserAttendanceInfoEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		// Normalizing to the day start lets any time within the day match the stored row.
		param.setDayTime(TimeUtils.getBeginOfDay(dayTime));
		// Fetching up to three rows makes duplicates visible: two or more make checkArgument throw
		// IllegalArgumentException, one row is returned, and none gives null.
		List<UserAttendanceInfoEntity> infoList = find(param, null , 0, 3);
		if (infoList != null && !infoList.isEmpty()) {
			Preconditions.checkArgument(infoList.size() < 2);
			return infoList.get(0);
		}
		return null;
	}

	@Override
	public MsgResponse canUserWorker(Long userId, Integer userType, Long bookTime) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		UserAttendanceInfoEntity ainfo = getUserAtendanceInfo(userId, userType, bookTime);
		// No record for that day, including the case of null arguments, counts as available.
		if (ainfo == null) {
			return msg;
		}
		// A record whose org user cannot be found gives code -1 and a not-found message.
		OrgUserEntity orgUser = _userLogic.getOrgUser(userId, userType, true);
		if (orgUser == null) {
			msg.setCode(-1L);
			msg.setMsg("用户不存在");
			return msg;
		}
		AttendanceTypeEnum atypeEnum = AttendanceTypeEnum.valueOf(ainfo.getAttendanceType());
		long dayBegin = TimeUtils.getTodayBegin(bookTime);
		// Milliseconds since the day start become seconds, so startTime and endTime are treated as
		// seconds of the day: a booking at 09:30 is 34200, which falls inside a 32400 to 43200
		// window and is refused.
		int seconds4Day = (int) ((bookTime - dayBegin) / TimeUnit.SECONDS.toMillis(1));

		Integer startTime = ainfo.getStartTime();
		Integer endTime = ainfo.getEndTime();

		// Only leave, vacation and absenteeism block work; any other attendance type falls through
		// to code 0.
		boolean checkNotWork = false;
		if (ainfo.getAttendanceType() == AttendanceTypeEnum.leave.getIndex()) {
			checkNotWork = true;
		}
		if (ainfo.getAttendanceType() == AttendanceTypeEnum.vacation.getIndex()) {
			checkNotWork = true;
		}
		if (ainfo.getAttendanceType() == AttendanceTypeEnum.absenteeism.getIndex()) {
			checkNotWork = true;
		}
		if (checkNotWork) {
			// A missing or non-positive bound blocks the whole day; otherwise only times in the
			// half-open window [startTime, endTime) are blocked. The refusal code is the
			// attendance type index negated, and the message is the user name followed by the
			// type's description.
			if (startTime == null || endTime == null || startTime < 1 || endTime < 1) {
				msg.setCode(-1L * ainfo.getAttendanceType());
				msg.setMsg(orgUser.getUserName() + "已" + atypeEnum.getDesc());
				return msg;
			} else {
				if (seconds4Day >= startTime && seconds4Day < endTime) {
					msg.setCode(-1L * ainfo.getAttendanceType());
					msg.setMsg(orgUser.getUserName() + "已" + atypeEnum.getDesc());
					return msg;
				}
			}
		}

		msg.setCode(0L);
		return msg;
	}

	@Override
	public boolean canUserWorker(OrgUserEntity orgUser, Long time) {
		MsgResponse msg = canUserWorker(orgUser.getId(), UserTypeEnum.getUserType(orgUser), time);
		if (msg == null) {
			return false;
		}
		return msg.checkOK();
	}

	@Override
	public UserAttendanceLogEntity getUserEarliestWorkLog(Long userId, Integer userType, Long dayTime) {
		// Null arguments or a dayTime below 100 return null without a query.
		if (userId == null || userType == null || dayTime == null || dayTime < 100) {
			return null;
		}
		try {
			// Considers only logs for that day whose workTime is after the day start and whose
			// workLat and workLng both exceed 1, earliest workTime first; at most two are fetched
			// and the first is returned.
			Wheres wheres = Wheres.where().equal("userId", userId).equal("userType", userType).equal("dayTime", TimeUtils.getBeginOfDay(dayTime))
					.gt("workTime", TimeUtils.getBeginOfDay(dayTime)).gt("workLat", 1).gt("workLng", 1).orderAsc("workTime");
			List<UserAttendanceLogEntity> lists = _logDao.getWhereEntityList(UserAttendanceLogEntity.class, wheres, 0, 2);
			if (lists == null || lists.isEmpty()) {
				return null;
			}
			return lists.get(0);

		} catch (Exception e) {
			// A failed query is logged and yields null, the same result as finding no log.
			logger.error(e.getMessage(), e);
		}
		return null;
	}
}
