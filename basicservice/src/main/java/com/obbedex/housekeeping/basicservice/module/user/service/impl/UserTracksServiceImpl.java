/*
 * Records and reads users' location tracks through the shared entity data service, which builds no
 * index keys here, so reads and deletes go straight to the DAO. addHouseWorkerTracks builds a
 * track from a worker and raw coordinates, saves it through addTracks, and then removes that
 * worker's tracks older than thirty days before today's start, so each new point also prunes the
 * history. Reads return the newest tracks first by id.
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
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserTracksDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserTracksService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTracksServiceImpl extends BaseEntityDataService<UserTracksEntity> implements IUserTracksService {

	protected static final Logger logger = LoggerFactory.getLogger(UserTracksServiceImpl.class);

	@Inject
	private IUserTracksDao _dao;

	@ServiceRedis
	@Inject
	protected INameResourceService<IRedis> cacheService;

	private static final String VERSION = "hk.v1.0.2_";
	/**
	 * Prefix returned by getPreKey; CACHE_KEY adds one %s slot for the base class.
	 */
	private static final String CACHE_PRE_KEY = VERSION + "user_tracksr_cache";

	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";

	/**
	 * One-day entity cache lifetime, passed to the base class.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	// 缓存的服务名称
	private final String cacheServiceName = "core_cache_group_entity_0";


	@Inject
	public UserTracksServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, UserTracksEntity.class);
	}


	public String getPreKey() {
		return CACHE_PRE_KEY;
	}


	@Override
	protected IDao<UserTracksEntity> getDao() {
		return _dao;
	}


	@Override
	protected String[] getSubKeys(UserTracksEntity entity) {
		// No sub keys, so this entity has no secondary cache lookup.
		return new String[]{};
	}


	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}


	@Override
	public UserTracksEntity addTracks(UserTracksEntity entity) {
		// Saves as given, with no field checks.
		return _dao.save(entity);
	}


	@Override
	public List<UserTracksEntity> getTracks(Long userId, Integer userType, int lastCount) {
		// Null user fields give an empty list instead of a query.
		if (userId == null || userType == null) {return Lists.newArrayList();}
		UserTracksEntity findp = new UserTracksEntity();
		findp.setUserId(userId);
		findp.setUserType(userType);
		// Newest first by id; lastCount is the page size, with page 0.
		return _dao.find2(findp, " id desc ", 0, lastCount);
	}


	@Override
	public List<UserTracksEntity> find(UserTracksEntity param, String order, Integer pageNo, Integer pageSize) {
		// The order text is placed into the query as written, wrapped in spaces, so callers pass a
		// column and direction such as "id desc".
		return _dao.find2(param, " " + order + " ", pageNo, pageSize);
	}


	@Override
	public int deleteTracks(Long userId, Integer userType, Long maxTime) {
		// A null user id or type deletes nothing and returns 0; maxTime is passed on even if null.
		if (userId == null || userType == null) {return 0;}
		return _dao.deleteTracks(userId, userType, maxTime);
	}


	@Override
	public void addHouseWorkerTracks(HouseWorkerUserEntity worker, Double lat, Double lng, String address, Long orderId,
			Integer orderType) {
		try {
			UserTracksEntity tracks = new UserTracksEntity();
			// Coordinates are multiplied by GeoUtils.SCALE and rounded to a long; a null lat or
			// lng throws here and ends up in the catch below.
			tracks.setLat(Math.round(lat.doubleValue() * GeoUtils.SCALE.longValue()));
			tracks.setLng(Math.round(lng.doubleValue() * GeoUtils.SCALE.longValue()));
			// The address passes through HomeKeepingUtils.trimString with a limit of 125.
			tracks.setAddress(HomeKeepingUtils.trimString(address, 125));
			tracks.setUserId(worker.getId());
			tracks.setUserType(UserTypeEnum.houseworker.getIndex());
			tracks.setOrderId(orderId);
			tracks.setOrderType(orderType);
			// The track time is the server's current time, not a time taken from the caller.
			tracks.setTime(System.currentTimeMillis());
			// Saved through addTracks, so the save goes through the same DAO call as any other
			// track.
			addTracks(tracks);

			// keep only the last 30 days of tracks
			long maxTime = TimeUtils.getBeginOfDay(System.currentTimeMillis())
					- TimeUnit.DAYS.toMillis(1) * 30L;
			// Cutoff is today's start minus 30 × 86,400,000 = 2,592,000,000 ms, so deletion runs
			// on every added track.
			deleteTracks(worker.getId(), UserTypeEnum.houseworker.getIndex(), maxTime);
		} catch (Exception e) {
			// Any failure in building, saving or pruning is logged with the worker's name, mobile
			// and position, and is not passed on to the caller.
			logger.error(e.getMessage(), e);
			logger.info("worker( {} -{}) pos: {}", new Object[]{worker.getUserName(), worker.getMobile(),
					"lat:" + lat + ",lng:" + lng + ": address:" + address});
		}
	}

}
