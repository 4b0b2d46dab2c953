/*
 * Data service for activity-goods participation links, plus two static helpers for activities.
 * getJoinGoodsList queries the DAO directly by activity id and type. isGoodsJoinActivity uses the
 * base-class find by goods id, goods type and activity type. isActivityOpen decides whether an
 * activity is enabled and inside its time window. genSql4CurActivity builds a paged SELECT of an
 * activity table joined to t_activity_goods_join_link for one goods. All cache keys contain
 * CACHE_PRE_KEY, so delAllCache can remove them by pattern.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IActiveGoodsJoinLinkDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActivityGoodsJoinLinkService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityGoodsJoinLinkServiceImpl extends BaseEntityDataService<ActivityGoodsJoinLinkEntity> implements IActivityGoodsJoinLinkService{

	protected final static Logger logger = LoggerFactory.getLogger(ActivityGoodsJoinLinkServiceImpl.class);
	@Inject
	IActiveGoodsJoinLinkDao _dao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	private static final String VERSION = "hk.v1.0.2_";
	/**
	 * The prefix has no trailing underscore, so each suffix below starts with one.
	 */
	public static final String CACHE_PRE_KEY = "activity_goods_joinlink";
	private static final String CACHE_KEY = VERSION+CACHE_PRE_KEY+"_cache_%s";
	/**
	 * The placeholders are filled with activity type, goods id, goods type and active id, in that
	 * order.
	 */
	private static final String CACHE_SUB_KEY = VERSION+CACHE_PRE_KEY+"_sub_cache_%s_%s_%s_%s";

	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public ActivityGoodsJoinLinkServiceImpl() {
		super( CACHE_KEY, CACHE_TIME,ActivityGoodsJoinLinkEntity.class);
	}

	@Override
	protected IDao<ActivityGoodsJoinLinkEntity> getDao() {
		return _dao;
	}

	@Override
	// 获取缓存子键值
	protected String[] getSubKeys(ActivityGoodsJoinLinkEntity entity) {
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getActivityType(),entity.getGoodsId(),entity.getGoodsType()+"",entity.getActiveId()+"");
		return new String[] { key };
	}

	// 缓存key前缀
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@SuppressWarnings("deprecation")
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, this.cacheServiceName);
	}

	@Override
	public void delAllCache() {
		try {
			IRedis redis = getCacheClient();
			Set<String> kyes = redis.keys("*"+CACHE_PRE_KEY+"*");
			for (String key :kyes){
				redis.del(key);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void delFromCache(ActivityGoodsJoinLinkEntity entity) {
		// Only the base-class entries are evicted, because this service keeps no list cache.
		super.delFromCache(entity);
	}

	/**
	 * 获取商品集合
	 */
	@Override
	public List<ActivityGoodsJoinLinkEntity> getJoinGoodsList(Long activityId, Integer activietyType) {
		// Null input returns null, but a DAO exception returns an empty list, so callers must
		// handle both.
		if(activityId==null||activietyType==null) {
			return null;
		}
		try {
			ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
			param.setActiveId(activityId);
			param.setActivityType(activietyType);
			// Not cached: every call reaches the DAO.
			return _dao.find(param, null, null);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<ActivityGoodsJoinLinkEntity> isGoodsJoinActivity(Long goodsId, Integer goodsType, Integer activityType) {
		if(goodsId==null||goodsType==null||activityType==null)
			return null;
		ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsId);
		param.setActivityType(activityType);
		// Uses the base-class find rather than _dao directly, unlike getJoinGoodsList.
		List<ActivityGoodsJoinLinkEntity> lists = find( param, null, null);
		return lists;
	}

	/**
	 * Returns true only when nstate is 1 and the time lies inside the window. The time is nowTime,
	 * or the current epoch milliseconds if nowTime is null. With nowTime 5000, a startTime of 6000
	 * or an endTime of 4000 gives false.
	 */
	public static boolean isActivityOpen(ActivityInfoEntity aInfo, Long nowTime){
		if (aInfo==null)
			return false;
		if (aInfo.getNstate()==null)
			return false;
		if (aInfo.getNstate()!=1)
			return false;//没启用
		long timeNow = System.currentTimeMillis();
		if (nowTime!=null)
			timeNow = nowTime;
		//不在活动时间范围
		if (aInfo.getStartTime()!=null&&aInfo.getStartTime()>1000&&aInfo.getStartTime()>timeNow){
			return false;
		}
		//不在活动时间范围
		if (aInfo.getEndTime()!=null&&aInfo.getEndTime()>1000&&aInfo.getEndTime()<timeNow){
			return false;
		}
		if(aInfo.getNstate()==1){
			return true;
		}
		return false;
	}

	public static String genSql4CurActivity(Class<? extends ActivityInfoEntity> entityClass, Wheres where,Long goodsId, Integer goodsType,Integer pageNum,Integer pageSize) throws Exception{
		Preconditions.checkArgument(goodsId!=null);
		Preconditions.checkArgument(goodsType!=null);
		StringBuffer sql = new StringBuffer();
		sql.append("select");

		Table atable = entityClass.getAnnotation(Table.class);
		if (atable == null)
			return "";
		String tableName = atable.name();
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null,
				"Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		List<EntityField> lists = entityMeta.getQuery();
		// Select columns come from the entity's query fields, prefixed with the tt alias.
		String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
		sql.append(selectsql);
		sql.append(" from "+tableName+" as tt ");
		// The activity_type value comes from the entity class, so each activity table joins only
		// its own link rows.
		String joinSql = "JOIN t_activity_goods_join_link aglinkT on  tt.id = aglinkT.active_id and aglinkT.activity_type="+ ActivityTypeEnum.getType(entityClass);
		String subSql = "";
		//补充参加活动的条件
		{
			// goodsId and goodsType are numeric and are appended as decimal text inside the join
			// condition.
			subSql = subSql + " and aglinkT.goods_id="+goodsId;
			subSql = subSql +" and aglinkT.goods_type="+goodsType;
		}
		sql.append(joinSql+subSql);
		// The caller's filter and sort are validated against the same field list used for the
		// select columns, under alias tt.
		String wheresql = where.validateWhere(lists, "tt");
		String ordersql = where.validateOrder(lists,true,"tt");
		sql.append(wheresql).append(ordersql);
		// Page numbers are zero-based. A pageSize without pageNum starts at page 0, and a pageNum
		// without pageSize adds no limit.
		Integer pageNo = pageNum;
		if (pageSize != null) {
			if (pageNum == null)
				pageNo = 0;
		}
		if (pageNo != null && pageSize !=null) {
			int offset = pageNo * pageSize;
			int size = pageSize;
			// For example, pageNum 2 with pageSize 20 appends " limit 40, 20".
			sql.append(" limit "+offset+", "+size);
		}
		return sql.toString();
	}

}
