/*
 * Stores and reads attendance log rows through the shared entity data service, keyed by a one-slot
 * cache format with a one-hour lifetime. getSubKeys builds no index keys, so every query here goes
 * straight to the DAO: a paged listing, a save that checks required fields first, and a search for
 * the earliest located work log in a fixed morning window.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserAttendanceLogDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserAttendanceLogService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAttendanceLogServiceImpl extends BaseEntityDataService<UserAttendanceLogEntity>
		implements
			IUserAttendanceLogService {
	protected static final Logger logger = LoggerFactory.getLogger(UserAttendanceLogServiceImpl.class);
	@Inject
	private IUserAttendanceLogDao _dao;

	private static final String VERSION = "hk.v1.0.1_";
	/**
	 * One-hour entity cache lifetime, passed to the base class constructor.
	 */
	public static final int _CACHE_TIME = TimeUtils.SECONDS_HOUR;

	/**
	 * Prefix returned by getPreKey; _CACHE_KEY below adds one %s slot to it.
	 */
	private static final String CACHE_PRE_KEY = VERSION + "user_attendance_log_cache_id";
	private static final String _CACHE_KEY = CACHE_PRE_KEY + "_%s";

	@ServiceRedis
	@Inject
	protected INameResourceService<IRedis> _cacheService;
	private final String _cacheServiceName = "core_cache_group_entity_0";


	@Inject
	public UserAttendanceLogServiceImpl() {
		super(_CACHE_KEY, _CACHE_TIME, UserAttendanceLogEntity.class);
	}


	@Override
	protected IDao<UserAttendanceLogEntity> getDao() {
		return _dao;
	}


	@Override
	protected String[] getSubKeys(UserAttendanceLogEntity userAttendanceLogEntity) {
		// An empty array means this class builds no secondary index keys for its entities.
		return new String[0];
	}


	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}


	public String getPreKey() {
		return CACHE_PRE_KEY;
	}


	@Override
	public List<UserAttendanceLogEntity> find(UserAttendanceLogEntity entity, Integer pageNum, Integer pageSize) {
		// Newest first, by id descending; the page number and size go to the DAO unchanged.
		List<UserAttendanceLogEntity> data = _dao.find2(entity, " id desc ", pageNum, pageSize);
		// Null and empty results both come back as a new empty list, so callers never get null.
		if (data == null) {return Lists.newArrayList();}
		if (data.size() == 0) {return Lists.newArrayList();}
		return data;
	}


	@Override
	public UserAttendanceLogEntity save(UserAttendanceLogEntity entity) {
		// If any of these five fields is null, nothing is saved and null is returned.
		if (entity.getOrgId() == null || entity.getOrgType() == null || entity.getUserId() == null
				|| entity.getUserType() == null || entity.getWorkTime() == null) {
			return null;
		}
		UserAttendanceLogEntity data = _dao.save(entity);
		return data;

	}


	@Override
	public UserAttendanceLogEntity getUserEarliestWorkLog(Long userId, Integer userType, Long dayTime) {
		// Besides nulls, any dayTime below 100 is rejected.
		if (userId == null || userType == null || dayTime == null || dayTime < 100) {return null;}
		try {
			// Day start, used both for the dayTime equality and as the base of the time window.
			long dayTime2 = TimeUtils.getBeginOfDay(dayTime);
			// only logs between 07:15 and 07:45 of that day
			long startDayTime = dayTime2 + 435 * TimeUnit.MINUTES.toMillis(1);
			// For day start D, the window runs from D + 26,100,000 ms to D + 27,900,000 ms; gt and
			// lt below leave both ends out.
			long endDayTime = dayTime2 + 465 * TimeUnit.MINUTES.toMillis(1);
			// Rows also need workLat and workLng greater than 1, and are sorted by workTime
			// ascending so the first row is the earliest.
			Wheres wheres = Wheres.where().equal("userId", userId).equal("userType", userType)
					.equal("dayTime", dayTime2).gt("workTime", startDayTime).lt("workTime", endDayTime)
					.gt("workLat", 1).gt("workLng", 1).orderAsc("workTime");
			// The query passes 0 and 2 to the SQL builder, and only the first row returned is
			// used.
			String sql = SqlMapProvider.selectWhereData(UserAttendanceLogEntity.class, wheres, 0, 2);
			List<UserAttendanceLogEntity> lists = _dao.findLogsBySql(sql);
			if (lists == null || lists.isEmpty()) {return null;}
			return lists.get(0);
		} catch (Exception e) {
			// Errors are logged and the method returns null, the same as when nothing matches.
			logger.error(e.getMessage(), e);
		}
		return null;
	}


}
