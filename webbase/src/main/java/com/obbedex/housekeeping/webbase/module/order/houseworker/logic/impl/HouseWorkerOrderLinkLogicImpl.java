/*
 * Manages the rows that link a house-service order to each house worker assigned to it, on top of
 * the generic MapperDao CRUD for HouseWorkerOrderLinkEntity. Dispatch deletes an order's existing
 * links and writes one new link per worker. The service order's book time and audit fields are
 * later copied onto those links, and once the order passes financial audit the comment, distance
 * and skill surcharges are computed and stored on each link. Most list queries come from the
 * static genSql4OrderList helpers, which join every link to its service order so that time ranges
 * filter on the service order's book time. Writes are followed by cache cleanup through
 * IGlobalService, and delAllCache clears the link keys in Redis.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.HouseWorkStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.common.utils.WebBaseUtiles;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IHouseWorkerOrderLinkMapper;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IFetchOrderLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IUserFetchCashLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseWorkerOrderLinkLogicImpl extends
		MapperDao<HouseWorkerOrderLinkEntity> implements IHouseWorkerOrderLinkLogic {
	protected static final Logger logger = LoggerFactory
			.getLogger(HouseWorkerOrderLinkLogicImpl.class);

	/**
	 * Mapper used directly for the custom queries (getLinksByCustomer, getCountWhere, the group-by
	 * stats) and returned by getDao; the constructor passes a mapper of the same type to
	 * MapperDao.
	 */
	@Inject
	IHouseWorkerOrderLinkMapper _dao;
	/**
	 * Registry of Redis clients; getCacheClient picks the one named by cacheServiceName.
	 */
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;// 缓存服务端
	@Inject
	IUserLogic _userLogic;
	@Inject
	IOrderLogic _orderLogic;
	@Inject
	IOrderCommentLogLogic _orderCommentLogic;
	@Inject
	IMyJobInfoDBLogic _myJobInfoLogic;
	@Inject
	IGlobalService _globalService;
	@Inject
	IFetchOrderLinkDBLogic _fetchOrderLinkLogic;
	@Inject
	IUserFetchCashLogDBLogic _userFetchLogic;
	@Inject
	IUserAddressLogic _userAddressLogic;
	@Inject
	IUserAttendanceInfoDBLogic _userAtttendanceInfoLogic;
	/**
	 * Loads the service orders that links point to; availability checks, per-day stats and the
	 * surcharge and audit updates all read its book time and audit states.
	 */
	@Inject
	protected IHouseServiceOrderLogic _houseWorkerOrderLogic;

	/**
	 * Name of the Redis group holding cached link entries; only getCacheClient reads it.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Inject
	public HouseWorkerOrderLinkLogicImpl(IHouseWorkerOrderLinkMapper mapper) {
		super(mapper, HouseWorkerOrderLinkEntity.class);
	}

	@Override
	public IHouseWorkerOrderLinkMapper getDao() {
		return _dao;
	}

	/**
	 * Finds every key containing hworder_hwlink_ with a single KEYS pattern match and deletes them
	 * one at a time. Any Redis error is logged and swallowed, so callers cannot tell whether the
	 * cache was actually cleared.
	 */
	@Override
	public void delAllCache() {
		try {
			IRedis redis = this.getCacheClient();
			Set<String> kyes = redis.keys("*hworder_hwlink_*");
			for (String key : kyes) {
				redis.del(key);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the worked minutes between start and completion, using integer division, or 0 when a
	 * timestamp is missing or the span is under 30 or over 480 minutes. Example: a start 95
	 * minutes and 40 seconds before completion gives 95, while a 9-hour span gives 0.
	 */
	public static int getServiceTime(HouseWorkerOrderLinkEntity link) {
		if (link == null) {
			return 0;
		}
		if (link.getStartWorkTime() == null || link.getCompleteWorkTime() == null) {
			return 0;
		}
		Long diff = (link.getCompleteWorkTime() - link.getStartWorkTime()) / (TimeUnit.MINUTES.toMillis(1));
		if (diff < 30) {
			return 0;
		}
		if (diff > 8 * 60) {
			return 0;
		}
		return diff.intValue();
	}

	/**
	 * Returns a new empty list rather than null when the corp or order code is missing. Otherwise
	 * it returns every link for that order code within the corp, in whatever order findWhere
	 * yields.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long corpId,String serviceOrderCode){
		if(StringUtils.isEmpty(serviceOrderCode) || corpId==null) {
			return Lists.newArrayList();
		}
		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orderCode", serviceOrderCode);
		return this.findWhere(HouseWorkerOrderLinkEntity.class, wheres,null,null);
	}
	
	/**
	 * Same as the two-argument form, but keeps only links whose orderProgress equals the given
	 * index. A null progress gives an empty list instead of matching all links.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long corpId,
			String serviceOrderCode, Integer orderProgress) {
		if (StringUtils.isEmpty(serviceOrderCode) || orderProgress==null || corpId==null) {
			return Lists.newArrayList();
		}
		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orderCode", serviceOrderCode)
				.equal("orderProgress", orderProgress);
		return this.findWhere(HouseWorkerOrderLinkEntity.class, wheres,null,null);
	}
	/**
	 * Uses an example entity holding only the order id as the filter and sorts by the chief column
	 * descending. changeDispatchHouseWorker and updateOrderInfoByServiceOrder rely on this lookup.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long servieOrderId) {
		
		if (servieOrderId==null ) {
			return Lists.newArrayList();
		}
		HouseWorkerOrderLinkEntity param=new HouseWorkerOrderLinkEntity();
		param.setOrderId(servieOrderId);
		return this.find(param," chief desc ", null,null);
	}
	/**
	 * Requires the worker's mobile and the customer's id and type, while goodsId and goodsType may
	 * be null and are passed through to the mapper as they are. A null minTime is replaced by 100
	 * before the call, and rows are ordered by startWorkTime, newest first.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(Long corpId,
			String houseWorkerMobile, Long goodsId, Integer goodsType,
			Long customerUserId, Integer customerUserType, Long minTime) {
		if (StringUtils.isEmpty(houseWorkerMobile) || corpId == null
				|| customerUserId == null || customerUserType == null) {
			return Lists.newArrayList();
		}
		if (minTime == null) {
			minTime = (long) (100);
		}
		Wheres wheres = Wheres.where().equal("corpId", corpId)
				.equal("houseWorkerMobile", houseWorkerMobile)
				.orderDesc("startWorkTime");
		return _dao.getLinksByCustomer(wheres, goodsId, goodsType,
				customerUserId, customerUserType, minTime);
	}

	/**
	 * Unlike the overload that takes a mobile, this one spans every worker in the corp and
	 * therefore insists on goodsId and goodsType. Its minTime defaults to 100 in the same way.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(Long corpId,
			Long goodsId, Integer goodsType, Long customerUserId,
			Integer customerUserType, Long minTime) {
		if (corpId == null || goodsId == null || goodsType == null
				|| customerUserId == null || customerUserType == null) {
			return Lists.newArrayList();
		}
		if (minTime == null) {
			minTime = (long) (100);
		}
		Wheres wheres = Wheres.where().equal("corpId", corpId)
				.orderDesc("startWorkTime");
		return _dao.getLinksByCustomer(wheres, goodsId, goodsType,
				customerUserId, customerUserType, minTime);
	}

	/**
	 * Fetches at most three rows for the order code, corp and mobile triple. A second match makes
	 * Preconditions throw IllegalArgumentException, so the triple is expected to be unique; no
	 * match returns null.
	 */
	@Override
	public HouseWorkerOrderLinkEntity getHouseWorkerOrder(Long corpId,
			String serviceOrderCode, String houseWorkerMobile) {
		if (StringUtils.isEmpty(serviceOrderCode)
				|| StringUtils.isEmpty(houseWorkerMobile)
				|| corpId == null) {
			return null;
		}
		HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
		param.setOrderCode(serviceOrderCode);
		param.setCorpId(corpId);
		param.setHouseWorkerMobile(houseWorkerMobile);
		List<HouseWorkerOrderLinkEntity> lists = this
				.find(param, null, 0, 3);
		if (lists == null || lists.isEmpty()) {
			return null;
		}
		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}
	/**
	 * True when any link for the order is in the none, sured, working, finished or preDispatch
	 * progress. Links still in wait_sure are not counted, so an order dispatched without
	 * prebooking and not yet confirmed reports false here.
	 */
	@Override
	public boolean haveDispatch2HouseWorker(HouseServiceOrderEntity order){
		if(order==null){
			return false;
		}
		Wheres wheres = Wheres.where().equal("orderId",order.getId());
		wheres = wheres.and(Wheres
				.where()
				.equal("orderProgress",
						Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress",
						Order4ProgressEnum.sured.getIndex())
				.orEqual("orderProgress",
						Order4ProgressEnum.working.getIndex())
				.orEqual("orderProgress",
						Order4ProgressEnum.finished.getIndex())
				.orEqual("orderProgress",
						Order4ProgressEnum.preDispatch.getIndex()));
		return _dao.getCountWhere(HouseWorkerOrderLinkEntity.class, wheres) > 0;
	}

	/**
	 * Checks the worker's availability at a booked time. A null user throws
	 * IllegalArgumentException, a null book time always allows, and a missing schedule or a time
	 * outside the schedule refuses. Otherwise it loads at most five of the worker's active links
	 * whose service order is booked on the same day and refuses as soon as one of those orders
	 * falls inside the schedule. Links whose service order is missing are skipped, and any
	 * exception counts as not available.
	 */
	@Override
	public boolean canHouseWorkerUserWork(HouseWorkerUserEntity user,
			Long bookTime, OrgScheduleConfigEntity scheduleConfig) {
		Preconditions.checkArgument(!(user == null));
		if (bookTime == null) {
			return true;
		}
		if (scheduleConfig == null) {
			return false;
		}
		if (!HomeKeepingUtils.timeIsInSchedule(bookTime, scheduleConfig)) {
			return false;
		}
		try {
			Long dayBegin = TimeUtils.getTodayBegin(bookTime);
			Long dayEnd = TimeUtils.getTodayEnd(bookTime);
			Wheres wheres = Wheres.where().equal("houseWorkerId", user.getId());
			wheres = wheres.and(Wheres
					.where()
					.equal("orderProgress",
							Order4ProgressEnum.none.getIndex())
					.orEqual("orderProgress",
							Order4ProgressEnum.sured.getIndex())
					.orEqual("orderProgress",
							Order4ProgressEnum.working.getIndex())
					.orEqual("orderProgress",
							Order4ProgressEnum.finished.getIndex()));
			// Page 0 with size 5 limits the check to the first five matching rows of that day.
			List<HouseWorkerOrderLinkEntity> lists = this
					.findBySql(genSql4OrderList(wheres, dayBegin, dayEnd, 0, 5));
			if (lists == null || lists.size() < 1) {
				return true;
			}
			for (HouseWorkerOrderLinkEntity linkEntity : lists) {
				HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic
						.get(linkEntity.getOrderId());
				if (serviceOrderEntity == null) {
					logger.error("家政工订单:{} 服务订单:{} 不存在", linkEntity.getId(),
							linkEntity.getOrderId());
					continue;
				}
				if (HomeKeepingUtils.timeIsInSchedule(
						serviceOrderEntity.getBookTime(), scheduleConfig)) {
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Returns the worker's sured, working, finished and preDispatch links whose service order was
	 * booked strictly between the two times, sorted by startWorkTime ascending. Null bounds, or
	 * bounds of 1000 or less, leave that side of the range open. An invalid user or a query
	 * failure yields null.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getWorkOrderList(
			HouseWorkerUserEntity user, Long startTime, Long endTime) {
		if (user == null || user.getId() == null || user.getId() < 1) {
			return null;
		}
		try {
			Wheres wheres = Wheres.where().equal("houseWorkerId", user.getId())
					.orderAsc("startWorkTime");
			wheres = wheres.and(Wheres
					.where()
					.equal("orderProgress",
							Order4ProgressEnum.finished.getIndex())
					.orEqual("orderProgress",
							Order4ProgressEnum.sured.getIndex())
					.orEqual("orderProgress",
							Order4ProgressEnum.working.getIndex())
					.orEqual("orderProgress",
							Order4ProgressEnum.preDispatch.getIndex()));
			List<HouseWorkerOrderLinkEntity> lists = this
					.findBySql(genSql4OrderList(wheres, startTime, endTime, null, null));
			if (lists == null || lists.size() < 1) {
				Lists.newArrayList();
			}
			return lists;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Replaces every link of the order with one fresh link per worker and returns them after one
	 * batch save. On bad input msg is filled with -1 and must therefore be non-null. A save result
	 * below 1 sets -2, while an exception returns null with msg left untouched.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> dispatchHouseWorker(
			HouseServiceOrderEntity order,Integer isPreBook, List<HouseWorkerUserEntity> houswWorkerList,
			String desc, MsgResponse msg) {
		if (order == null || houswWorkerList == null
				|| houswWorkerList.size() < 1) {
			msg.setCode(-1L);
			msg.setMsg("参数错误");
			return null;
		}
		// The old links are deleted before the new ones are saved, so if the save fails the order
		// is left with no worker links.
		this.delHouseWorkerOrder(order.getCorpId(), order.getCode());// 先删除原有的家政工订单
		List<HouseWorkerOrderLinkEntity> lists = Lists.newArrayList();
		for (HouseWorkerUserEntity houseWorker : houswWorkerList) {
			HouseWorkerOrderLinkEntity link = new HouseWorkerOrderLinkEntity();
			link.setOrgId(houseWorker.getOrgId());
			link.setOrgType(houseWorker.getOrgType());
			link.setDeleteTime(0L);
			link.setCorpId(order.getCorpId());
			link.setCommentScore(-1);
			link.setBookTime(order.getBookTime());
			link.setOrderId(order.getId());
			link.setOrderCode(order.getCode());
			link.setHouseWorkerId(houseWorker.getId());
			link.setHouseWorkerMobile(houseWorker.getMobile());
			link.setHouseWorkerName(houseWorker.getUserName());
			// Only an isPreBook value of exactly 1 creates preDispatch links; null or any other
			// value creates wait_sure links awaiting the worker's confirmation.
			if(isPreBook!=null && isPreBook==1){
				link.setOrderProgress(Order4ProgressEnum.preDispatch.getIndex());
			}else{
				link.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
			}
			link.setDividedRatio(houseWorker.getDividedRatio());
			link.setChief(houseWorker.getChief());
			link.setCreateTime(System.currentTimeMillis());
			link.setWorkState(HouseWorkStateEnum.none.getIndex());
			link.setDataFromType(DataFromTypeEnum.localSys.getIndex());
			// A non-empty desc is cut to 127 characters to fit the column; otherwise the service
			// order's own desc1 is copied.
			if(StringUtils.isNotEmpty(desc)){
				link.setDesc1(HomeKeepingUtils.trimString(desc,127));//长度不能超过127
			}else{
				link.setDesc1(order.getDesc1());
			}
			lists.add(link);
		}
		try {
			long nrelt = this.savelist(lists);
			if (nrelt >= 1) {
				return lists;
			} else {
				msg.setCode(-2L);
				msg.setMsg("分配失败");
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Re-dispatches an order. When it has no links yet it simply delegates to dispatchHouseWorker.
	 * Otherwise it deletes the old links and saves the new ones one by one, returning the saved
	 * entities. This path does not check for a null or empty worker list, which then yields an
	 * empty result after the old links are gone, and order must be non-null because its id is read
	 * first.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> changeDispatchHouseWorker(
			HouseServiceOrderEntity order,Integer isPreBook,
			List<HouseWorkerUserEntity> houswWorkerList, boolean isForce,
			String desc, MsgResponse msg) {
		List<HouseWorkerOrderLinkEntity> houseWorkerLinkerList = this
				.getLinksByOrder(order.getId());
		if (houseWorkerLinkerList == null || houseWorkerLinkerList.size() < 1) {
			// 没有转派 直接转派
			return dispatchHouseWorker(order,isPreBook, houswWorkerList, desc, msg);
		}
		this.delHouseWorkerOrder(order.getCorpId(), order.getCode());// 先删除原有的家政工订单
		List<HouseWorkerOrderLinkEntity> dispatchLinkeList = Lists
				.newArrayList();
		for (HouseWorkerUserEntity houseWorker : houswWorkerList) {
			HouseWorkerOrderLinkEntity link = new HouseWorkerOrderLinkEntity();
			link.setOrgId(houseWorker.getOrgId());
			link.setOrgType(houseWorker.getOrgType());
			link.setDeleteTime(0L);
			link.setCorpId(order.getCorpId());
			link.setCommentScore(-1);
			link.setBookTime(order.getBookTime());
			link.setOrderId(order.getId());
			link.setOrderCode(order.getCode());
			link.setHouseWorkerId(houseWorker.getId());
			link.setHouseWorkerMobile(houseWorker.getMobile());
			link.setHouseWorkerName(houseWorker.getUserName());
			link.setChief(houseWorker.getChief());
			if(isPreBook!=null && isPreBook==1){
				link.setOrderProgress(Order4ProgressEnum.preDispatch.getIndex());
			}else{
				link.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
			}
			link.setDividedRatio(houseWorker.getDividedRatio());
			link.setCreateTime(System.currentTimeMillis());
			link.setWorkState(HouseWorkStateEnum.none.getIndex());
			link.setDataFromType(DataFromTypeEnum.localSys.getIndex());
			if(StringUtils.isNotEmpty(desc)){
				link.setDesc1(HomeKeepingUtils.trimString(desc,127));//长度不能超过127
			}else{
				link.setDesc1(order.getDesc1());
			}
			// Each link is saved on its own; an exception part way through leaves the earlier
			// workers saved and propagates to the caller.
			link = this.save(link);
			dispatchLinkeList.add(link);
		}
		return dispatchLinkeList;
	}

	/**
	 * Counts each worker's non-cancelled links per calendar day of work start within the open
	 * range (startTime, endTime). Missing org or time arguments give an empty list.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> stats4Org(Long orgId, Integer orgType, String houseWorkerMobile,
			Long startTime, Long endTime) {
		if (orgId == null || orgType == null || startTime == null || endTime == null) {
			return Lists.newArrayList();
		}
		Wheres where = Wheres.where()
		.equal("houseWorkerMobile", houseWorkerMobile).gt("startWorkTime", startTime).lt("startWorkTime", endTime)
				.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex()).orderDesc("id");
		// A corp-type org matches on corpId, so every shop under the corp is included; any other
		// org type matches orgId and orgType together.
		if (orgType == OrgTypeEnum.corp.getIndex()) {
			where = where.equal("corpId", orgId);
		} else {
			where = where.equal("orgId", orgId).equal("orgType", orgType);
		}
		// work_start_time holds milliseconds, so it is divided by 1000 for FROM_UNIXTIME before
		// DATE groups by day. Each returned entity carries only the aliased columns, with the
		// start time placed in bookTime and the row total in count.
		List<HouseWorkerOrderLinkEntity> lists = _dao.getWhereEntityWithGroupBy(HouseWorkerOrderLinkEntity.class, where,
				null,
				"org_id as orgId, org_type as orgType,houseworker_id as houseWorkerId,houseworker_mobile as houseWorkerMobile, houseworker_name as houseWorkerName,work_start_time as bookTime, count(*) as count",
				"group by houseworker_id,DATE(FROM_UNIXTIME(work_start_time/1000))", null, null);
		return lists;
	}
	/**
	 * Builds a map from worker mobile to a map from day start to that day's links, covering
	 * non-cancelled links whose service order was booked within the range. An empty mobile or a
	 * null bound gives an empty map, and a query failure gives null.
	 */
	@Override
	public Map<String, Map<Long, List<HouseWorkerOrderLinkEntity>>> stats4HouswWorker(Long corpId,String mobile, Long startTime,
			Long endTime) {
		if (StringUtils.isEmpty(mobile)) {
			return Maps.newHashMap();
		}
		if (startTime == null || endTime == null) {
			return Maps.newHashMap();
		}
		try {
			Wheres where = Wheres.where().equal("corpId", corpId)
					.equal("houseWorkerMobile", mobile)
					.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex())
					.orderDesc("id");
			List<HouseWorkerOrderLinkEntity> lists = this.findBySql(genSql4OrderList(where, startTime, endTime, null, null));
			Map<String, Map<Long, List<HouseWorkerOrderLinkEntity>>> houswDayWorkerMap = Maps.newHashMap();
			for(HouseWorkerOrderLinkEntity link:lists){
				HouseServiceOrderEntity serviceOrderEntity=_houseWorkerOrderLogic.get(link.getOrderId());
				if(serviceOrderEntity ==null){
					logger.error("家政工订单:{} 服务订单:{} 不存在", link.getId(),link.getOrderId());
					continue;
				}
				Long bookTime = serviceOrderEntity.getBookTime();
				// Links are bucketed by the day of the service order's book time, not the link's
				// start time. For example, two links booked at 09:00 and 15:00 on the same day
				// land in one list under that day's midnight.
				Long bookDayTime=TimeUtils.getBeginOfDay(bookTime);
				Map<Long, List<HouseWorkerOrderLinkEntity>> workerDayLinkMap=houswDayWorkerMap.get(link.getHouseWorkerMobile());
				if(workerDayLinkMap==null){
					workerDayLinkMap=Maps.newHashMap();
					houswDayWorkerMap.put(link.getHouseWorkerMobile(), workerDayLinkMap);
				}
				List<HouseWorkerOrderLinkEntity> daylinkList=workerDayLinkMap.get(bookDayTime);
				if(daylinkList==null){
					daylinkList = Lists.newArrayList();
					workerDayLinkMap.put(bookDayTime, daylinkList);
				}
				daylinkList.add(link);
			}
			return houswDayWorkerMap;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Non-cancelled links for one mobile within a corp whose service order was booked strictly
	 * inside the range, in the order the SQL yields. Missing arguments give an empty list and a
	 * failure gives null.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getOrderListByHouseWorker(
			Long corpId, String mobile, Long startTime, Long endTime) {
		if (StringUtils.isEmpty(mobile) || startTime == null || endTime == null) {
			return Lists.newArrayList();
		}
		try {
			Wheres wheres = Wheres.where().equal("corpId", corpId).equal("houseWorkerMobile", mobile)
					.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex());
			return this.findBySql(genSql4OrderList(wheres, startTime, endTime, null, null));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}
	/**
	 * Same filter keyed by the worker id instead of the corp and mobile, sorted by book time
	 * ascending. Because the select aliases the service order's book_time as bookTime, that is the
	 * value the sort and the returned entities carry.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getOrderListByHouseWorker(
			Long HouseWorkerId, Long minTime, Long maxTime) {
		if (HouseWorkerId == null || minTime == null || maxTime == null) {
			return Lists.newArrayList();
		}
		try {
			Wheres wheres = Wheres.where().equal("houseWorkerId", HouseWorkerId)
					.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex());
			wheres=wheres.orderAsc("bookTime");
			return this.findBySql(genSql4OrderList(wheres, minTime, maxTime, null, null));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Lists each worker in a corp or shop with the number of links booked on the day of bookTime,
	 * fewest first, so the first entry is the least-loaded worker. Rows carry only houseWorkerId
	 * and count. Missing arguments or an org type that is neither corp nor shop return null.
	 */
	@Override
	public List<HouseWorkerOrderLinkEntity> getHouseWorkerListByCount(
			Long orgId, Integer orgType, Long bookTime) {
		if (bookTime == null) {
			return null;
		}
		if (orgId == null || orgType == null) {
			return null;
		}
		try {
			Long minTime = TimeUtils.getBeginOfDay(bookTime);
			Long maxTime = TimeUtils.getTodayEnd(bookTime);
			// Requiring a positive houseWorkerId keeps links without a worker out of the counts.
			Wheres wheres = Wheres.where().gt("houseWorkerId", 0);
			if (orgType == OrgTypeEnum.corp.getIndex()) {
				wheres = wheres.equal("corpId", orgId);
			} else if (orgType == OrgTypeEnum.shop.getIndex()) {
				wheres = wheres.equal("orgId", orgId).equal("orgType",
						orgType);
			} else{
				return null;
			}
			List<HouseWorkerOrderLinkEntity> lists = this.findBySql(genSql4OrderListWithGroupBy(wheres,
					minTime,maxTime, " order by count asc ", " houseworker_id as houseWorkerId, count(houseworker_id) as count ",
					" group by houseworker_id ", null,
					null));
			return lists;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Delegates to the fetch-link logic and reports true only when it says at least one row was
	 * reset. A null id or an exception yields false.
	 */
	@Override
	public boolean resetFetchCashe(Long fetchCashLogId) {
		if (fetchCashLogId == null) {
			return false;
		}
		try {
			return this._fetchOrderLinkLogic
					.resetFetchCashe(fetchCashLogId) > 0;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * 计算订单的评价、距离、技能上浮金额 前提是该订单还没有提现
	 */
	@Override
	public boolean computeOrderAdditionalMoney(HouseWorkerOrderLinkEntity orderLink,MsgResponse msg) {
		// A null link throws IllegalArgumentException. The link must be finished (-20), its worker
		// must exist (-21), its service order must exist (-22) and must have passed financial
		// audit (-23); otherwise the method returns false with msg filled in when msg is given.
		Preconditions.checkArgument(orderLink != null);
		if (orderLink.getOrderProgress() != Order4ProgressEnum.finished
				.getIndex()) {
			if (msg != null) {
				msg.setCode(-20L);
				msg.setMsg("家政工没有完成订单");
			}
			return false;
		}
		HouseWorkerUserEntity houswWorker = (HouseWorkerUserEntity) _userLogic
				.getOrgUser(orderLink.getHouseWorkerId(),
						UserTypeEnum.houseworker.getIndex(), true);
		if (houswWorker == null) {
			if (msg != null) {
				msg.setCode(-21L);
				msg.setMsg("订单的家政工没有找到!");
			}
			return false;
		}
		HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic
				.get(orderLink.getOrderId());
		if (serviceOrder == null) {
			if (msg != null) {
				msg.setCode(-22L);
				msg.setMsg("没有服务订单");
			}
			return false;
		}

		if (serviceOrder.getFinancialAuditState() == null ||
		serviceOrder.getFinancialAuditState() != AuditStateEnum.Pass.getIndex())
		{ 
			if (msg != null) {
				msg.setCode(-23L);
				msg.setMsg("服务订单没有完工收款");
			}
			return false;
		}
		// 判断是否已经提现过
		try {
			// A link counts as already cashed out only when its fetch record has a positive id and
			// the user fetch is confirmed OK; that case also uses code -23. A lookup error is
			// logged and the computation continues.
			FetchOrderLinkEntity fetchOrderLinkEntity = _fetchOrderLinkLogic
					.getFetchLink(orderLink);
			if (fetchOrderLinkEntity != null
					&& fetchOrderLinkEntity.getUserFetchId() > 0
					&& _userFetchLogic.isUserFetchOK(fetchOrderLinkEntity
							.getUserFetchId())) {
				if (msg != null) {
					msg.setCode(-23L);
					msg.setMsg("该订单已经提现，无法修改");
				}
				return false;
			}
		} catch (Exception ex) {
			logger.error("orderLink:{} serviceCode:{} 提现记录错误",
					orderLink.getId(), orderLink.getOrderCode());
			logger.error(ex.getMessage(), ex);
		}
		// 重新计算距离
		Long serviceDistance = _orderLogic.computeServiceDistance(
				serviceOrder, orderLink);
		// A distance the order logic cannot compute is stored as 0 and is also set on the caller's
		// orderLink object.
		if (serviceDistance == null) {
			serviceDistance = 0L;
		}
		orderLink.setServiceCustomerDistance(serviceDistance);
		// 计算评论金额
		OrderCommentLogEntity mainComment =_orderCommentLogic.getComment(orderLink.getId(),
				OrderTypeEnum.houseworker.getIndex(),CommentTypeEnum.all.getIndex());
		// The comment written on this worker's own link is preferred; the whole-order comment on
		// the service order is the fallback.
		if(mainComment==null){
			 mainComment = _orderCommentLogic
				.getComment(serviceOrder.getId(),
						OrderTypeEnum.service.getIndex(),CommentTypeEnum.all.getIndex());
		}
		// Each surcharge helper receives the worker's category. A null result from the comment or
		// distance helper is stored as 0.
		Long commentMoney = WebBaseUtiles.computeHouswWorkerIncomeByComment(
				serviceOrder, orderLink, mainComment,
				houswWorker.getCategory());
		if (commentMoney == null) {
			commentMoney = 0L;
		}
		logger.info("计算订单{} 评价上浮收入{} 评价:{}",
				serviceOrder.getCode(),
				commentMoney,
				mainComment != null ? mainComment.getScore() : -1);
		// 按距离计算金额上浮
		Long distanceMoney = WebBaseUtiles.computeHouswWorkerIncomeByDistance(
				serviceOrder, orderLink, houswWorker.getCategory());
		if (distanceMoney == null) {
			distanceMoney = 0L;
		}
		logger.info("计算订单{} 距离上浮收入{} 距离:{}",
				serviceOrder.getCode(), distanceMoney,
				serviceDistance);
		// 按技能上浮
		Long skillsMoney = 0L;
		if (houswWorker != null) {
			MyJobInfoEntity myJobInfoEntity = _myJobInfoLogic.getMyJob(
					orderLink.getCorpId(), OrgTypeEnum.corp.getIndex(),
					houswWorker.getJobName(), houswWorker.getSkillsLevel(),true);
			skillsMoney = WebBaseUtiles.computeHouswWorkerIncomeByJobSkills(
					serviceOrder, orderLink, myJobInfoEntity,
					houswWorker.getCategory());
		}
		// The update starts from HomeKeepingUtils.cloneEntityOnlyId(orderLink) and sets only the
		// distance and the three surcharge amounts, so the write is limited to these fields; the
		// cache entry is then cleaned.
		HouseWorkerOrderLinkEntity updateOrderLink = HomeKeepingUtils
				.cloneEntityOnlyId(orderLink);
		updateOrderLink
				.setServiceCustomerDistance(serviceDistance);
		updateOrderLink.setCommentMoney(commentMoney);
		updateOrderLink.setDistanceMoney(distanceMoney);
		updateOrderLink.setSkillsMoney(skillsMoney);
		this.update(updateOrderLink);
		this._globalService.cleanCache(updateOrderLink);
		return true;
	}

	/**
	 * Copies the corp, book time, audit and financial audit fields from the service order onto
	 * every one of its links. A null order or any failure is logged and swallowed, so callers get
	 * no error.
	 */
	void updateOrderInfoByServiceOrder(HouseServiceOrderEntity orderEntity) {
		try {
			List<HouseWorkerOrderLinkEntity> linkList = this
					.getLinksByOrder(orderEntity.getId());
			if (linkList == null || linkList.isEmpty()) {
				return;
			}
			for (HouseWorkerOrderLinkEntity link : linkList) {
				// Each copy starts from cloneEntityOnlyId(link) so the update carries only the
				// fields set below; the cache entry for the original link is then cleaned.
				HouseWorkerOrderLinkEntity cloneLink = HomeKeepingUtils
						.cloneEntityOnlyId(link);
				cloneLink.setCorpId(orderEntity.getCorpId());
				cloneLink
						.setBookTime(orderEntity.getBookTime()==null?null:orderEntity.getBookTime());
				cloneLink.setAuditState(orderEntity.getAuditState());
				cloneLink.setAuditTime(orderEntity.getAuditTime());
				cloneLink.setAuditUser(orderEntity.getAuditUser());
				cloneLink.setFinancialAuditState(orderEntity
						.getFinancialAuditState());
				cloneLink.setFinancialAuditTime(orderEntity
						.getFinancialAuditTime());
				cloneLink.setFinancialAuditUser(orderEntity
						.getFinancialAuditUser());
				this.update(cloneLink);
				this._globalService.cleanCache(link);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Resolves the service order by corp and code before syncing its links; a null corp or code
	 * does nothing.
	 */
	@Override
	public void updateOrderInfoByServiceOrder(Long corpId, String serviceCode) {
		if (corpId == null || serviceCode == null) {
			return;
		}
		try {
			HouseServiceOrderEntity orderEntity = this._houseWorkerOrderLogic
					.getByCode(corpId, serviceCode, false);
			updateOrderInfoByServiceOrder(orderEntity);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Resolves the service order by id before syncing its links; a null id does nothing.
	 */
	@Override
	public void updateOrderInfoByServiceOrder(Long orderId) {
		if (orderId == null) {
			return;
		}
		try {
			HouseServiceOrderEntity orderEntity = this._houseWorkerOrderLogic
					.get(orderId);
			updateOrderInfoByServiceOrder(orderEntity);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Deletes every link of the order and returns how many there were. Missing arguments return 0
	 * and a failure returns -1. Each link's cache entry is cleaned before the row is deleted, and
	 * a failure part way through leaves the remaining links in place.
	 */
	@Override
	public long delHouseWorkerOrder(Long corpId, String serviceOrderCode) {
		if (corpId == null || StringUtils.isEmpty(serviceOrderCode)) {
			return 0;
		}
		try {
			List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = this
					.getLinksByOrder(corpId, serviceOrderCode);
			for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
				this._globalService.cleanCache(link);
				this.delete(link);
			}
			return orderWorkerLinkList.size();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return -1;
	}
	
	/**
	 * Recomputes the surcharges of all links in a corp whose service order was booked after
	 * startTime and, when maxTime is given, before maxTime. It reads pages of 100 in ascending id
	 * order and finally clears the link cache. A null corp or startTime does nothing.
	 */
	@Override
	public void computeAllOrderAdditionalMoney(Long corpId, Long startTime, Long maxTime) {
		try {
			if (corpId == null || startTime == null) {
				return;
			}
			Integer pageSize = 100;
			Integer pageNum = 0;
			Wheres wheres = Wheres.where().equal("corpId", corpId).orderAsc("id");
			int ncount = 0;
			while (true) {
				// pageNum++ sends the current page and then advances it. Example: 250 matching
				// links are read as pages 0, 1 and 2 of 100, 100 and 50 rows, and the short last
				// page ends the loop.
				List<HouseWorkerOrderLinkEntity> lists = this
						.findBySql(genSql4OrderList(wheres, startTime, maxTime, pageNum++, pageSize));
				if (lists == null || lists.isEmpty()) {
					break;
				}
				for (HouseWorkerOrderLinkEntity orderLink : lists) {
					try {
						// A null msg makes the precondition failures return false silently, and
						// any exception is logged per link so one bad link does not stop the
						// batch.
						computeOrderAdditionalMoney(orderLink, null);
					} catch (Exception ex) {
						logger.error(ex.getMessage(), ex);
					}
					ncount++;
					if (ncount % 10 == 0) {
						logger.info("家政工订单-计算上浮金额 单数量:{}", ncount);
					}
				}
				if (lists.size() < pageSize) {
					break;
				}
			}
			delAllCache();// 刷新缓存
			logger.info("家政工订单-计算上浮金额 订单数量:{}", ncount);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	/**
	 * Builds a row-count query over the same link-to-service-order join and filters as
	 * genSql4OrderList. The ordering in wheres is not applied, and the generated SQL is logged.
	 */
	public static String genOrderCountSql(Wheres wheres,Long minBookTime, Long maxBookTime)
			 {
		Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;
		Table atable = (Table) entityClass.getAnnotation(Table.class);
		String tableName = atable.name();
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider
				.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null,
				"Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		List<EntityField> lists = entityMeta.getQuery();
		StringBuffer sqlBuf = new StringBuffer();
		// The book time bounds are appended to the JOIN's ON clause; because the join is inner, a
		// service order outside the range drops the link just as a WHERE condition would.
		String joinSql = " JOIN t_order_houseservice sT on  tt.order_id = sT.id ";
		sqlBuf.append(joinSql);
		// Bounds that are null, or 1000 or less, add no condition, so 0 leaves that side open.
		if(minBookTime != null && minBookTime > 1000) {
			sqlBuf.append(" and sT.book_time>" + minBookTime + " ");
		}
		if(maxBookTime != null && maxBookTime > 1000) {
			sqlBuf.append(" and sT.book_time<" + maxBookTime + " ");
		}
		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);
		String sql = "select count(1) as count from ("
				+ "select 1 from " + tableName + " as tt " + sqlBuf.toString()
				+ ") a";
		logger.info(sql.toString());
		return sql;
	}

	/**
	 * Returns a full select of the link table's query fields with alias tt, joined to its service
	 * order. Time bounds, the Wheres conditions and ordering, and optional paging are applied, and
	 * the SQL is logged. An entity class without a Table annotation yields an empty string.
	 */
	public static String genSql4OrderList(Wheres where, Long minBookTime, Long maxBookTime,
			Integer pageNum, Integer pageSize) throws Exception {
		long now = System.currentTimeMillis();
		Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("select ");
		Table atable = (Table) entityClass.getAnnotation(Table.class);
		if(atable==null)
			return "";
		String tableName = atable.name();
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider
				.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null,
				"Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		List<EntityField> lists = entityMeta.getQuery();
		String selectsql = SqlMapProvider.getSelectSql(lists,"tt");
		sqlBuf.append(selectsql);
		// Adding sT.book_time as bookTime means the mapped entities carry the service order's book
		// time in bookTime, and orderings on bookTime refer to it.
		sqlBuf.append(",sT.book_time as bookTime ");
		sqlBuf.append(" from " + tableName + " as tt ");
		String joinSql = " JOIN t_order_houseservice sT on  tt.order_id = sT.id ";
		sqlBuf.append(joinSql);
		if(minBookTime != null && minBookTime > 1000) {
			sqlBuf.append(" and sT.book_time>" + minBookTime + " ");
		}
		if(maxBookTime != null && maxBookTime > 1000) {
			sqlBuf.append(" and sT.book_time<" + maxBookTime + " ");
		}
		String wheresql = where.validateWhere(lists,"tt");
		String ordersql = where.validateOrder(lists, true,"tt");
		sqlBuf.append(wheresql);
		sqlBuf.append(ordersql);
		// A page size without a page number reads page 0, and a page number without a size adds no
		// LIMIT. Example: page 2 with size 100 appends limit 200, 100.
		Integer pageNo = pageNum;
		if (pageSize != null && pageNum == null) {
			pageNo = 0;
		}
		if (pageNo != null && pageSize != null) {
			int offset = pageNo.intValue() * pageSize.intValue();
			int size = pageSize.intValue();
			sqlBuf.append(" limit " + offset + ", " + size);
		}
		logger.info(sqlBuf.toString());
		return sqlBuf.toString();
	}
/**
 * Same join and time bounds as genSql4OrderList, but the select list, GROUP BY and ORDER BY text
 * come from the caller and are appended as they are. Those texts therefore need their own leading
 * spaces, as in " group by houseworker_id ". Any ordering held in where is not applied, and paging
 * follows the same rules.
 */
public static String genSql4OrderListWithGroupBy(Wheres where, Long minBookTime, Long maxBookTime,String orderBy,
		final String fields,final	String groupBy,Integer pageNum, Integer pageSize) throws Exception {
		Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("select ");
		Table atable = (Table) entityClass.getAnnotation(Table.class);
		if(atable==null)
			return "";
		String tableName = atable.name();
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider
				.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null,
				"Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		sqlBuf.append(fields);
		sqlBuf.append(" from " + tableName + " as tt ");
		String joinSql = " JOIN t_order_houseservice sT on  tt.order_id = sT.id ";
		sqlBuf.append(joinSql);
		if(minBookTime != null && minBookTime > 1000) {
			sqlBuf.append(" and sT.book_time>" + minBookTime + " ");
		}
		if(maxBookTime != null && maxBookTime > 1000) {
			sqlBuf.append(" and sT.book_time<" + maxBookTime + " ");
		}
		List<EntityField> lists = entityMeta.getQuery();
		String wheresql = where.validateWhere(lists,"tt");
		sqlBuf.append(wheresql);
		sqlBuf.append(""+groupBy);
		// ORDER BY is added after GROUP BY and only when orderBy is non-empty.
		if(StringUtils.isNotEmpty(orderBy)){
			sqlBuf.append(orderBy);
		}
		Integer pageNo = pageNum;
		if (pageSize != null && pageNum==null) {
			pageNo = 0;
		}
		if(pageNo!=null && pageSize!=null){
			int offset=pageNo*pageSize;
			int size=pageSize;
			sqlBuf.append(" limit "+offset +", "+size);
		}
		logger.info(sqlBuf.toString());
		return sqlBuf.toString();
	}
}
