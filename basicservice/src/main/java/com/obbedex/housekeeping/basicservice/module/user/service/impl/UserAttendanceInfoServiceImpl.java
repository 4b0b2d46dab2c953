/*
 * Serves daily attendance records per user, built on the shared entity data service base class,
 * which this class supplies with a DAO, a Redis client and cache key formats. A single record is
 * looked up by user id, user type and day through getByIndex, using a sub key built from the same
 * three values that getSubKeys takes from an entity, so the two must stay in step. The houseworker
 * list query skips the base class and runs hand-built SQL through the DAO.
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
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserAttendanceInfoDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserAttendanceInfoService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAttendanceInfoServiceImpl extends BaseEntityDataService<UserAttendanceInfoEntity>
		implements
			IUserAttendanceInfoService {
	protected static final Logger logger = LoggerFactory.getLogger(UserAttendanceInfoServiceImpl.class);

	@Inject
	IUserAttendanceInfoDao _dao;


	@ServiceRedis
	@Inject
	protected INameResourceService<IRedis> cacheService;
	public static final String CACHE_PRE_KEY = "user_attendance_info";

	private static final String VERSION = "hk.v1.0.2_";
	/**
	 * Three %s slots, filled with user id, user type and day time in that order by both getSubKeys
	 * and getUserAttendanceInfo.
	 */
	private static final String CACHE_SUB_KEY = VERSION + CACHE_PRE_KEY + "_sub_%s_%s_%s_cache";
	/**
	 * One-slot entity key format, handed to the base class constructor together with the one-day
	 * lifetime below.
	 */
	private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	/**
	 * Redis group name that getCacheClient resolves against the injected cache service.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";


	@Inject
	public UserAttendanceInfoServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, UserAttendanceInfoEntity.class);

	}


	@Override
	protected IDao<UserAttendanceInfoEntity> getDao() {
		return _dao;
	}


	public String getPreKey() {
		return CACHE_PRE_KEY;
	}


	@Override
	protected String[] getSubKeys(UserAttendanceInfoEntity entity) {
		// Each value is turned into text with + "", so a null field becomes the text "null" in the
		// key rather than throwing.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,
				new Object[]{entity.getUserId() + "", entity.getUserType() + "", entity.getDayTime() + ""});
		return new String[]{key};
	}


	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, this.cacheServiceName);
	}


	@Override
	public UserAttendanceInfoEntity getUserAttendanceInfo(Long userId, Integer userType, Long dayTime) {
		// Any null argument returns null at once, with no cache key built and no lookup.
		if (userId == null || userType == null || dayTime == null) {
			return null;
		}
		// Must match the format and argument order in getSubKeys, or lookups would read a
		// different key than the one the entity is indexed under.
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY,
				new Object[]{userId + "", userType + "", dayTime + ""});
		// The probe entity carries only the three lookup fields, which getByIndex receives
		// alongside the sub key.
		UserAttendanceInfoEntity param = new UserAttendanceInfoEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		param.setDayTime(dayTime);
		UserAttendanceInfoEntity entity = getByIndex(param, subkey);
		return entity;
	}


	@Override
	public List<UserAttendanceInfoEntity> getAttendanceInfoList4houseworker(Long orgId, Integer orgType, Long dayTime) {
		// Null arguments give a fresh empty list rather than null, the same as the failure path
		// below.
		if (orgId == null || orgType == null || dayTime == null) {
			return Lists.newArrayList();
		}
		try {
			// Moves the given time to the start of its day, so a timestamp anywhere in the day is
			// compared with the day-start value.
			Long dayTime1 = TimeUtils.getBeginOfDay(dayTime);
			Wheres wheres = Wheres.where().equal("userType", UserTypeEnum.houseworker.getIndex())
					.equal("dayTime", dayTime1);
			// Builds the base select with the houseworker type and day filters; the clause added
			// below starts with "and", so it has to follow these conditions directly.
			String sql = SqlMapProvider.selectWhereData(UserAttendanceInfoEntity.class, wheres, null, null);
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append(sql);
			// The subquery limits rows to houseworkers of the given org id and org type, leaving
			// out employee_type 3 and rows whose delete_time is not 0.
			sqlBuf.append(" and user_id in (select tt.id as id from t_user_houseworker as tt where ");
			sqlBuf.append(" tt.org_id=" + orgId);
			sqlBuf.append(" and tt.org_type=" + orgType);
			sqlBuf.append(" and tt.employee_type != 3 and tt.delete_time=0 ");
			sqlBuf.append(")");
			return _dao.findBySql(sqlBuf.toString());
		} catch (Exception e) {
			// Any failure is logged and falls through to the empty list.
			logger.error(e.getMessage(), e);
		}
		return Lists.newArrayList();
	}

}
