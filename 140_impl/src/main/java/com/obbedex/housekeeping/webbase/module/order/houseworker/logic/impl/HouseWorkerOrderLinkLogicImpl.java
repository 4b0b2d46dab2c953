/*
 * Manages the rows that link a house worker to a service order. It queries them by order,
 * customer, worker and time window, dispatches or re-dispatches workers to an order, builds
 * per-worker statistics, and stores extra pay amounts on a finished link. Most reads and writes go
 * through the inherited MapperDao helpers (find, findWhere, save, savelist, update, delete) or the
 * injected mapper, using Wheres conditions on entity field names. The dispatch methods look at
 * existing links through haveDispatch2HouseWorker or getLinksByOrder before writing new rows in
 * the wait_sure state. Updates write an id-only clone carrying the changed fields, then ask the
 * global service to clear cached copies.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.HouseWorkStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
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
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor hands the mapper to MapperDao for the inherited generic helpers, while the
 * custom queries go through the field-injected _dao returned by getDao.
 */
public class HouseWorkerOrderLinkLogicImpl extends MapperDao<HouseWorkerOrderLinkEntity> implements IHouseWorkerOrderLinkLogic {
	protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderLinkLogicImpl.class);
	@Inject
	IHouseWorkerOrderLinkMapper _dao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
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
	
	@Inject
	protected IHouseServiceOrderLogic _houseWorkerOrderLogic;
	
	/**
	 * Names the Redis group that getCacheClient resolves through CacheUtils; delAllCache is the
	 * only user of that client in this class.
	 */
	private final String cacheServiceName= "core_cache_group_entity_0";
	
	/**
	 * Resolves the client again on every call instead of holding it in a field.
	 */
	protected IRedis getCacheClient(){
		return CacheUtils.getRedisCacheClient(cacheService,cacheServiceName);
	}

	@Inject
	public HouseWorkerOrderLinkLogicImpl(final IHouseWorkerOrderLinkMapper mapper) {
		super(mapper, HouseWorkerOrderLinkEntity.class);
	}

	@Override
	public IHouseWorkerOrderLinkMapper getDao() {
		return this._dao;
	}

	@Override
	public void delAllCache() {
		try {
			final IRedis redis = getCacheClient();
			final Set<String> kyes = redis.keys("*hworder_hwlink_*");
			for (final String key : kyes) {
				redis.del(key);
			}
		} catch (final Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the worked minutes between start and completion, using integer division, so partial
	 * minutes are dropped. Example: 5,400,000 ms gives 90; 1,740,000 ms gives 29, which is below
	 * 30 and returns 0; 481 minutes is over 480 and also returns 0, as do a null link or a missing
	 * time.
	 */
	public static int getServiceTime(HouseWorkerOrderLinkEntity link){
		if(link==null) return 0;
		if(link.getStartWorkTime()==null || link.getCompleteWorkTime()==null) return 0;
		Long diff = (link.getCompleteWorkTime()-link.getStartWorkTime())/TimeUnit.MINUTES.toMillis(1);
		if(diff<30) return 0;
		if(diff>480) return 0;
		return diff.intValue();
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long corpId,
			String serviceOrderCode) {
		// Returns an empty list rather than null when corp or code is missing; the two nulls
		// request no ordering and no paging.
		if(StringUtils.isEmpty(serviceOrderCode) || corpId==null) return Lists.newArrayList();
		Wheres wheres=Wheres.where().equal("corpId", corpId).equal("orderCode", serviceOrderCode);
		return findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);
	}


	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long corpId,
			String serviceOrderCode,Integer orderProgress) {
		// Same lookup as above, narrowed to one exact orderProgress value; a null progress yields
		// an empty list, not an unfiltered one.
		if(StringUtils.isEmpty(serviceOrderCode) || orderProgress==null || corpId==null) return Lists.newArrayList();
		Wheres wheres=Wheres.where().equal("corpId", corpId).equal("orderCode", serviceOrderCode).equal("orderProgress", orderProgress);
		return findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long servieOrderId){
		// Queries by example entity with only orderId set, ordered by the chief column descending.
		if(servieOrderId==null) return Lists.newArrayList();
		HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
		param.setOrderId(servieOrderId);
		List<HouseWorkerOrderLinkEntity> list = find(param, " chief desc ", null, null);
		return list;
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(
			Long corpId,
			String houseWorkerMobile,
			Long goodsId,Integer goodsType,
			Long customerUserId,Integer customerUserType,
			Long minTime){
		// Worker mobile, corp and customer are required; goodsId and goodsType may be null and are
		// passed to the mapper unchanged.
		if(StringUtils.isEmpty(houseWorkerMobile) || corpId==null 
				|| customerUserId==null || customerUserType==null) return Lists.newArrayList();
		// A null minTime defaults to 100 before it reaches the mapper query.
		if(minTime==null) minTime=100l;
		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("houseWorkerMobile", houseWorkerMobile).orderDesc("bookTime");
		return this._dao.getLinksByCustomer(wheres, goodsId, goodsType, customerUserId, customerUserType, minTime);
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(Long corpId, Long goodsId,Integer goodsType,
			Long customerUserId,Integer customerUserType,
			Long minTime){
		// Unlike the overload above, this one does not filter by worker mobile but requires both
		// goods fields; minTime defaults the same way.
		if(corpId==null || goodsId==null || goodsType==null || customerUserId==null || customerUserType==null) return Lists.newArrayList();
		if(minTime==null) minTime=100l;
		Wheres wheres = Wheres.where().equal("corpId", corpId).orderDesc("bookTime");
		return this._dao.getLinksByCustomer(wheres, goodsId, goodsType,customerUserId, customerUserType, minTime);
	}
	
	@Override
	public HouseWorkerOrderLinkEntity getHouseWorkerOrder(Long corpId,String serviceOrderCode,String houseWorkerMobile){
		if(StringUtils.isEmpty(serviceOrderCode) || StringUtils.isEmpty(houseWorkerMobile) || corpId==null) return null;
		HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
		param.setOrderCode(serviceOrderCode);
		param.setCorpId(corpId);
		param.setHouseWorkerMobile(houseWorkerMobile);
		// Asks for up to three rows only so that duplicates can be detected; the check below
		// throws IllegalArgumentException when two or more links match the same order code, corp
		// and mobile.
		List<HouseWorkerOrderLinkEntity> lists = find(param, null, 0, 3);
		if(lists==null || lists.isEmpty()) return null;
		Preconditions.checkArgument( lists.size() < 2 );
		return lists.get(0);
	}
	
	@Override
	public boolean haveDispatch2HouseWorker(HouseServiceOrderEntity order){
		if(order==null) return false;
		// Counts links by order id only; links in wait_sure, cancel, refuse or any other state
		// outside the four listed do not count as dispatched.
		Wheres wheres = Wheres.where().equal("orderId", order.getId());
		// progress is none, sured, working or finished
		wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.finished.getIndex()));
		
		return this._dao.getCountWhere(HouseWorkerOrderLinkEntity.class, wheres) > 0;
	}
	
	@Override
	public boolean canHouseWorkerUserWork(HouseWorkerUserEntity user,Long bookTime,OrgScheduleConfigEntity scheduleConfig){
		// A null user throws IllegalArgumentException; a null bookTime means no time constraint
		// and returns true, while a missing schedule config returns false.
		Preconditions.checkArgument(user!=null);
		
		if(bookTime==null) return true;
		if(scheduleConfig==null) return false;
		if(!HomeKeepingUtils.timeIsInSchedule(bookTime,scheduleConfig)) return false;
		// The day window is exclusive at both ends (lt/gt), using the begin and end that TimeUtils
		// gives for the booking's day.
		Long dayBegin = TimeUtils.getTodayBegin(bookTime);
		Long dayEnd = TimeUtils.getTodayEnd(bookTime);
		Wheres wheres = Wheres.where().equal("houseWorkerId", user.getId()).lt("bookTime", dayEnd).gt("bookTime", dayBegin); 
		// progress is none, sured, working or finished
		wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.finished.getIndex()));
		// Only the first five active links of that day are read; the worker counts as busy if any
		// of them also satisfies timeIsInSchedule for the same config.
		List<HouseWorkerOrderLinkEntity> lists = this._dao.getWhereEntityList(HouseWorkerOrderLinkEntity.class, wheres,0,5);
		if(lists==null || lists.size()<1) return true;
		for(HouseWorkerOrderLinkEntity  linkEntity : lists){
			if(HomeKeepingUtils.timeIsInSchedule(linkEntity.getBookTime(),scheduleConfig)){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> dispatchHouseWorker(
			HouseServiceOrderEntity order,
			List<HouseWorkerUserEntity> houswWorkerList,
			String desc,MsgResponse msg){
		
		// Needs an order and at least one worker; otherwise msg gets code -1 and null is returned,
		// so msg must be non-null on every failure path.
		if(order!=null && houswWorkerList!=null && houswWorkerList.size() >=1)
		{
			// Stops with code -1 when the order already has a link in none, sured, working or
			// finished.
			if( haveDispatch2HouseWorker(order) ){
				msg.setCode(-1L);
				msg.setMsg("该订单已经分配");
				return null;
			}
			List<HouseWorkerOrderLinkEntity> lists = Lists.newArrayList();
			for(HouseWorkerUserEntity houseWorker : houswWorkerList){
				HouseWorkerOrderLinkEntity link = new HouseWorkerOrderLinkEntity();
				link.setOrgId(houseWorker.getOrgId());
				link.setOrgType(houseWorker.getOrgType());
				// New links start with deleteTime 0, commentScore -1, progress wait_sure,
				// workState none and the local data source, and take book time and estimated
				// service time from the order.
				link.setDeleteTime(0l);
				link.setCorpId(order.getCorpId());
				link.setCommentScore(-1);
				link.setBookTime(order.getBookTime());
				link.setOrderId(order.getId());
				link.setOrderCode(order.getCode());
				link.setHouseWorkerId(houseWorker.getId());
				link.setHouseWorkerMobile(houseWorker.getMobile());
				link.setHouseWorkerName(houseWorker.getUserName());
				link.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
				link.setDividedRatio(houseWorker.getDividedRatio());
				link.setChief(houseWorker.getChief());
				link.setEstimatedServiceTime(order.getEstimatedServiceTime());
				link.setCreateTime(System.currentTimeMillis());
				link.setWorkState(HouseWorkStateEnum.none.getIndex());
				link.setDataFromType(DataFromTypeEnum.localSys.getIndex());
				// A caller-supplied desc is cut to 128 by trimString; when it is empty, the
				// order's own desc1 is copied instead.
				if(StringUtils.isNotEmpty(desc)){
					link.setDesc1(HomeKeepingUtils.trimString(desc, 128));
				}else{
					link.setDesc1(order.getDesc1());
				}
				lists.add(link);
			}
			
			try {
				// Any saved count of one or more returns the built list; zero sets code -2. An
				// exception is only logged, so null comes back with msg left unchanged.
				long nrelt =  savelist(lists);
				if(nrelt>=1){
					return lists;
				}
				msg.setCode(-2L);
				msg.setMsg("分配失败");
				return null;
			} catch (final Exception e) {
				logger.error(e.getMessage(),e);
			}
		}else{
			msg.setCode(-1L);
			msg.setMsg("参数错误");
		}
		return null;
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> changeDispatchHouseWorker(HouseServiceOrderEntity order,
			List<HouseWorkerUserEntity> houswWorkerList,
			boolean isForce,String desc,MsgResponse msg){
		// The order is dereferenced without a null check; when it has no links yet, the call
		// becomes a plain dispatchHouseWorker.
		List<HouseWorkerOrderLinkEntity> houseWorkerLinkerList = this.getLinksByOrder(order.getCorpId(), order.getCode());
		if(houseWorkerLinkerList==null || houseWorkerLinkerList.size()<1){
			return this.dispatchHouseWorker(order, houswWorkerList, desc,msg);
		}
		Map<String, HouseWorkerOrderLinkEntity> updateLinkList = Maps.newHashMap();
		List<HouseWorkerOrderLinkEntity> deleLinkList = Lists.newArrayList();
		boolean isfind = false;
		// Unless forced, a link that is already working or finished stops the change. Otherwise
		// every existing link for the order is added to the delete list, so the loop below removes
		// them all before the new workers are saved.
		for(HouseWorkerOrderLinkEntity link : houseWorkerLinkerList){
			// The check runs over all links before anything is deleted, so a refusal leaves the
			// stored links untouched.
			if(!isForce && (link.getOrderProgress()==Order4ProgressEnum.working.getIndex()
					|| link.getOrderProgress()==Order4ProgressEnum.finished.getIndex())){
				msg.setCode(-1L);
				msg.setMsg("该订单已经分配");
				return null;
			}
		}
		for(HouseWorkerOrderLinkEntity link : houseWorkerLinkerList){
			isfind =false;
			if(!isfind){
				deleLinkList.add(link);
			}
		}
		// Each old link is deleted individually before any new row is saved.
		for(HouseWorkerOrderLinkEntity linker : deleLinkList){
			this.delete(linker);
		}
		List<HouseWorkerOrderLinkEntity> dispatchLinkeList = Lists.newArrayList();
		for(HouseWorkerUserEntity houseWorker : houswWorkerList){
			HouseWorkerOrderLinkEntity linker = updateLinkList.get(houseWorker.getMobile());
			// When a link is found under the worker's mobile, it is reused: ratio and chief are
			// refreshed, a cancelled or refused progress goes back to wait_sure, and the row is
			// updated instead of inserted.
			if(linker!=null){
				linker.setDividedRatio(houseWorker.getDividedRatio());
				linker.setChief(houseWorker.getChief());
				if(linker.getOrderProgress()==Order4ProgressEnum.cancel.getIndex()){
					linker.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
				}else if(linker.getOrderProgress()==Order4ProgressEnum.refuse.getIndex()){
					linker.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
				}
				this.update(linker);
				dispatchLinkeList.add(linker);
				continue;
			}
			// A new link is built with the same defaults as in dispatchHouseWorker, and the entity
			// returned by save is the one added to the result.
			HouseWorkerOrderLinkEntity link = new HouseWorkerOrderLinkEntity();
			link.setOrgId(houseWorker.getOrgId());
			link.setOrgType(houseWorker.getOrgType());
			link.setDeleteTime(0l);
			link.setCorpId(order.getCorpId());
			link.setCommentScore(-1);
			link.setBookTime(order.getBookTime());
			link.setEstimatedServiceTime(order.getServiceTime());
			link.setOrderId(order.getId());
			link.setOrderCode(order.getCode());
			link.setHouseWorkerId(houseWorker.getId());
			link.setHouseWorkerMobile(houseWorker.getMobile());
			link.setHouseWorkerName(houseWorker.getUserName());
			link.setChief(houseWorker.getChief());
			link.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
			link.setDividedRatio(houseWorker.getDividedRatio());
			link.setCreateTime(System.currentTimeMillis());
			link.setEstimatedServiceTime(order.getEstimatedServiceTime());
			link.setWorkState(HouseWorkStateEnum.none.getIndex());
			link.setDataFromType(DataFromTypeEnum.localSys.getIndex());
			// Same desc rule as in dispatchHouseWorker: custom text trimmed to 128 characters,
			// otherwise the order's desc1.
			if(StringUtils.isNotEmpty(desc)){
				link.setDesc1(HomeKeepingUtils.trimString(desc, 128));
			}else{
				link.setDesc1(order.getDesc1());
			}
			link = this.save(link);
			
			dispatchLinkeList.add(link);
		}
		return dispatchLinkeList;
	}
	
	
	@Override
	public List<HouseWorkerOrderLinkEntity> stats4Org(Long orgId, Integer orgType,
			String houseWorkerMobile,Long startTime,Long endTime){
		// A corp org type filters by corpId equal to orgId; any other type filters by both orgId
		// and orgType. Cancelled links are excluded.
		if(orgId==null || orgType==null || startTime==null || endTime==null) return Lists.newArrayList();
		Wheres where = Wheres.where().equal("houseWorkerMobile", houseWorkerMobile).gt("bookTime", startTime).lt("bookTime", endTime)
				.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex()).orderDesc("id");
		if(orgType == OrgTypeEnum.corp.getIndex()){
			where = where.equal("corpId", orgId);
		}else{
			where = where.equal("orgId", orgId).equal("orgType", orgType);
		}
		
		// Groups per worker per calendar day, where FROM_UNIXTIME(book_time/1000) turns the
		// millisecond book time into a date in the database time zone. Each row carries that day's
		// link count, while the non-aggregated columns such as bookTime come from one row of the
		// group.
		List<HouseWorkerOrderLinkEntity> lists = this._dao.getWhereEntityWithGroupBy(HouseWorkerOrderLinkEntity.class, where, null, "org_id as orgId, org_type as orgType,"
				+ "houseworker_id as houseWorkerId,houseworker_mobile as houseWorkerMobile, houseworker_name as houseWorkerName,"
				+ "book_time as bookTime, count(*) as count", "group by houseworker_id,DATE(FROM_UNIXTIME(book_time/1000))", null, null);
		
		return lists;
	}
	
	
	@Override
	public Map<String, Map<Long,List<HouseWorkerOrderLinkEntity>>> stats4HouswWorker(Long corpId,
			String mobile,Long startTime,Long endTime){
		// Returns an empty map when mobile or either bound is missing; corpId is passed to the
		// query without a null check.
		if(StringUtils.isEmpty(mobile)) return Maps.newHashMap();
		if(startTime==null || endTime==null) return Maps.newHashMap();
		Wheres where = Wheres.where().equal("corpId", corpId).equal("houseWorkerMobile", mobile)
				.gt("bookTime", startTime).lt("bookTime", endTime)
				.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex()).orderDesc("id");
		// Builds mobile to day-start to links. Example: two links for one mobile at 09:00 and
		// 14:00 on the same day both land in the list keyed by that day's getBeginOfDay value, in
		// id-descending order.
		List<HouseWorkerOrderLinkEntity> lists = _dao.getWhereEntityList(HouseWorkerOrderLinkEntity.class, where,null,null);
		Map<String,Map<Long,List<HouseWorkerOrderLinkEntity>>> houswDayWorkerMap = Maps.newHashMap();
		for(HouseWorkerOrderLinkEntity link : lists){
			Long bookTime = link.getBookTime();
			Long bookDayTime = TimeUtils.getBeginOfDay(bookTime);
			Map<Long,List<HouseWorkerOrderLinkEntity>> workerDayLinkMap = houswDayWorkerMap.get(link.getHouseWorkerMobile());
			if(workerDayLinkMap==null){
				workerDayLinkMap = Maps.newHashMap();
				houswDayWorkerMap.put(link.getHouseWorkerMobile(), workerDayLinkMap);
			}
			List<HouseWorkerOrderLinkEntity> daylinkList = workerDayLinkMap.get(bookDayTime);
			if(daylinkList==null){
				daylinkList = Lists.newArrayList();
				workerDayLinkMap.put(bookDayTime, daylinkList);
			}
			daylinkList.add(link);
		}
		return houswDayWorkerMap;
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> getOrderListByHouseWorker(Long corpId,String mobile,Long startTime,Long endTime){
		// Bounds are exclusive and cancelled links are left out; no ordering is requested, unlike
		// the id-based overload below.
		if(StringUtils.isEmpty(mobile) || startTime==null || endTime==null) return Lists.newArrayList();
		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("houseWorkerMobile", mobile).lt("bookTime", endTime).gt("bookTime", startTime)
				.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex());
		
		return findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> getOrderListByHouseWorker(Long HouseWorkerId,Long minTime, Long maxTime){
		if(HouseWorkerId==null || minTime==null || maxTime==null ) return Lists.newArrayList();
		// Same filters keyed by worker id instead of corp and mobile, sorted by book time
		// ascending.
		Wheres wheres = Wheres.where().equal("houseWorkerId", HouseWorkerId).lt("bookTime", maxTime).gt("bookTime", minTime)
				.notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex()).orderAsc("bookTime");
		
		return findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);
	}
	
	@Override
	public List<HouseWorkerOrderLinkEntity> getHouseWorkerListByCount(Long orgId, Integer orgType, Long bookTime){
		// counts the day's orders per house worker, fewest first
		if(bookTime==null || orgId==null || orgType==null) return null;
		try{
			Long minTime = TimeUtils.getBeginOfDay(bookTime);
			Long maxTime = TimeUtils.getTodayEnd(bookTime);
			// houseWorkerId greater than 0 leaves out unassigned links; workers with no link that
			// day do not appear at all, and links in every progress state, cancelled ones
			// included, are counted.
			Wheres wheres = Wheres.where().lt("bookTime", maxTime).gt("bookTime", minTime).gt("houseWorkerId", 0);
			if(orgType == OrgTypeEnum.corp.getIndex()){
				wheres = wheres.equal("corpId", orgId);
			}else if(orgType == OrgTypeEnum.shop.getIndex()){
				wheres = wheres.equal("orgId", orgId).equal("orgType", orgType);
			}else{
				return null;
			}
			List<HouseWorkerOrderLinkEntity> lists = this._dao.getWhereEntityWithGroupBy(HouseWorkerOrderLinkEntity.class, wheres, " order by count asc ", 
			" houseworker_id as houseWorkerId, count(houseworker_id) as count"," group by houseworker_id ",null,null);
			return lists;
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		
		return null;
	}
	
	@Override
	public boolean resetFetchCashe(Long fetchCashLogId){
		// True only when the fetch-link logic reports more than zero reset rows; exceptions are
		// logged and reported as false.
		if(fetchCashLogId == null) return false;
		try{
			return _fetchOrderLinkLogic.resetFetchCashe(fetchCashLogId) > 0;
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return false;
	}
	
	@Override
	public boolean computeOrderAdditionalMoney(HouseWorkerOrderLinkEntity orderLink,MsgResponse msg){
		// The gates run in this order: a finished link (-20), its worker found (-21), its service
		// order found (-22), and financial audit Pass on that order (-23). msg may be null, in
		// which case only false is returned.
		Preconditions.checkArgument(orderLink!=null);
		if(orderLink.getOrderProgress()!=Order4ProgressEnum.finished.getIndex()){
			if(msg!=null){
				msg.setCode(-20L);msg.setMsg("家政工没有完成订单");
			}
			return false;
		}
		
		HouseWorkerUserEntity houswWorker = _userLogic.getOrgUser(orderLink.getHouseWorkerId(), UserTypeEnum.houseworker.getIndex(), true);
		if(houswWorker==null){
			if(msg!=null){
				msg.setCode(-21L);msg.setMsg("订单的家政工没有找到!");
			}
			return false;
		}
		
		HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic.get(orderLink.getOrderId());
		if(serviceOrder == null){
			if(msg!=null){
				msg.setCode(-22L);msg.setMsg("没有服务订单");
			}
			return false;
		}
		if(serviceOrder.getFinancialAuditState()==null || serviceOrder.getFinancialAuditState()!=AuditStateEnum.Pass.getIndex()){
			if(msg!=null){
				msg.setCode(-23L);msg.setMsg("服务订单没有完工收款");
			}
			return false;
		}
		

		try{
			// Refuses with -23 when the linked cash withdrawal is already complete; a failure
			// while reading the withdrawal record is logged and the computation goes on.
			FetchOrderLinkEntity fetchOrderLinkEntity = this._fetchOrderLinkLogic.getFetchLink(orderLink);
			if(fetchOrderLinkEntity!=null && fetchOrderLinkEntity.getUserFetchId()>0){
				if(this._userFetchLogic.isUserFetchOK(fetchOrderLinkEntity.getUserFetchId())){
					if(msg!=null){
						msg.setCode(-23L);msg.setMsg("该订单已经提现，无法修改");
					}
					return false;
				}
			}
		}catch(Exception e){
			logger.error("orderLink:{} serviceCode:{} 提现记录错误",orderLink.getId(),orderLink.getOrderCode());
			logger.error(e.getMessage(),e);
		}
		
		// A null distance becomes 0 and is also set on the passed-in link, so the income helpers
		// below read the computed distance.
		Long serviceDistance = _orderLogic.computeServiceDistance(serviceOrder, orderLink);
		if(serviceDistance==null) serviceDistance = 0l;
		orderLink.setServiceCustomerDistance(serviceDistance);
		

		// Prefers a comment on this worker link and falls back to the comment on the whole service
		// order when none exists.
		OrderCommentLogEntity mainComment = this._orderCommentLogic.getComment(orderLink.getId(), 
				OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());
		if(mainComment==null){
			mainComment = this._orderCommentLogic.getComment(serviceOrder.getId(), 
					OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
		}
		Long commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder, orderLink, mainComment);
		if(commentMoney==null) commentMoney = 0l;
		// Logs -1 as the score when neither comment exists; a null comment money becomes 0.
		logger.info("计算订单{} 评价上浮收入{} 评价:{}",serviceOrder.getCode(),commentMoney,mainComment!=null? mainComment.getScore() : -1);
		
		Long distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, orderLink);
		if(distanceMoney==null) distanceMoney = 0l;
		logger.info("计算订单{} 距离上浮收入{} 距离:{}",serviceOrder.getCode(),distanceMoney,serviceDistance);
		
		Long skillsMoney = 0l;
		if(houswWorker != null){
			// Skill money comes from the corp-level job entry matching the worker's job name and
			// skill level.
			MyJobInfoEntity myJobInfoEntity = _myJobInfoLogic.getMyJob(orderLink.getCorpId(), OrgTypeEnum.corp.getIndex(), houswWorker.getJobName(), houswWorker.getSkillsLevel(), true);
			skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, orderLink,myJobInfoEntity);
		}

		// The update is issued on a copy that holds only the id plus the distance and the three
		// money values.
		HouseWorkerOrderLinkEntity updateOrderLink = (HouseWorkerOrderLinkEntity) HomeKeepingUtils.cloneEntityOnlyId(orderLink);
		updateOrderLink.setServiceCustomerDistance(serviceDistance);
		updateOrderLink.setCommentMoney(commentMoney);
		updateOrderLink.setDistanceMoney(distanceMoney);
		updateOrderLink.setSkillsMoney(skillsMoney);
		this.update(updateOrderLink);
		
		// Clears cached copies after the write, so later reads see the new amounts.
		this._globalService.cleanCache(updateOrderLink);
		
		return true;
	}
	
	@Override
	public void updateOrderInfoByServiceOrder(Long corpId,String serviceCode){
		// Copies the order's book time (null becomes 0) and both audit state/time/user triples
		// onto every link of the order.
		if(corpId==null || serviceCode==null) return;
		try{
			HouseServiceOrderEntity orderEntity = this._houseWorkerOrderLogic.getByCode(corpId, serviceCode, false);
			List<HouseWorkerOrderLinkEntity> linkList = this.getLinksByOrder(orderEntity.getCorpId(), orderEntity.getCode());
			if(linkList==null || linkList.isEmpty()) return;
			for(HouseWorkerOrderLinkEntity link : linkList){
				HouseWorkerOrderLinkEntity cloneLink = (HouseWorkerOrderLinkEntity) HomeKeepingUtils.cloneEntityOnlyId(link);
				cloneLink.setBookTime(orderEntity.getBookTime()==null? 0 : orderEntity.getBookTime());
				cloneLink.setAuditState(orderEntity.getAuditState());
				cloneLink.setAuditTime(orderEntity.getAuditTime());
				cloneLink.setAuditUser(orderEntity.getAuditUser());
				cloneLink.setFinancialAuditState(orderEntity.getFinancialAuditState());
				cloneLink.setFinancialAuditTime(orderEntity.getFinancialAuditTime());
				cloneLink.setFinancialAuditUser(orderEntity.getFinancialAuditUser());
				
				// Each link is updated and its cache cleared in turn. An exception is logged and
				// swallowed, so a failure part-way leaves earlier links changed and later ones
				// not.
				this.update(cloneLink);
				
				_globalService.cleanCache(link);
			}
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		
	}
	
	
	
}
