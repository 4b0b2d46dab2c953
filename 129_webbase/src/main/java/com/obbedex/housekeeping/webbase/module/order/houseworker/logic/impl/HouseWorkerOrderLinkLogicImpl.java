/*
 * Manages the rows that link house workers to service orders. It looks them up by order, customer,
 * worker and time window, creates them when workers are dispatched, copies audit fields down from
 * the parent service order, and computes extra pay (comment, distance, skills) on finished links.
 * Reads and writes go through the injected mapper and the inherited MapperDao helpers. Each link
 * that is updated or deleted is passed to the global service's cleanCache, and delAllCache clears
 * the Redis keys for links in bulk. Both dispatch paths delete an order's existing links before
 * inserting new ones, so a dispatch replaces the worker set rather than merging into it. Times are
 * epoch milliseconds throughout.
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
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseWorkerOrderLinkLogicImpl extends MapperDao<HouseWorkerOrderLinkEntity>
        implements IHouseWorkerOrderLinkLogic {
    protected final static Logger logger = LoggerFactory.getLogger(HouseWorkerOrderLinkLogicImpl.class);

    /**
     * Mapper behind this DAO; getDao returns it and the custom count, group-by and customer
     * queries call it directly.
     */
    @Inject
    IHouseWorkerOrderLinkMapper _dao;

    @Override
    public IHouseWorkerOrderLinkMapper getDao() {
        return _dao;
    }

    /**
     * Redis name service, resolved through getCacheClient using cacheServiceName.
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    @Inject
    IUserLogic _userLogic;

    /**
     * Resolves the Redis client on each call from the name service, so no client instance is held
     * by this class.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    /**
     * Deletes every Redis key containing "hworder_hwlink_" by listing them with KEYS and removing
     * them one by one. Any failure is logged and swallowed, so callers cannot tell whether the
     * cache was actually cleared.
     */
    @Override
    public void delAllCache() {
        try {
            IRedis redis = getCacheClient();
            Set<String> kyes = redis.keys("*hworder_hwlink_*");
            for (String key : kyes) {
                redis.del(key);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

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
     * Cache group name that getCacheClient passes to CacheUtils to pick the Redis client.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public HouseWorkerOrderLinkLogicImpl(IHouseWorkerOrderLinkMapper mapper) {
        super(mapper, HouseWorkerOrderLinkEntity.class);
    }

    /**
     * Returns the minutes worked on a link, or 0 when either timestamp is missing or the duration
     * falls outside 30 to 480 minutes. Example: start 09:00 and complete 11:15 give 8,100,000 ms,
     * which divides to 135 minutes and is returned. A 20-minute or a 9-hour span both yield 0.
     */
    public static int getServiceTime(HouseWorkerOrderLinkEntity link) {
        if (link == null) {
            return 0;
        }
        if (link.getStartWorkTime() == null || link.getCompleteWorkTime() == null) {
            return 0;
        }
        // Integer division by 60000 ms truncates, so 29 minutes 59 seconds becomes 29 and is
        // rejected by the next check.
        Long diff = (link.getCompleteWorkTime() - link.getStartWorkTime()) / TimeUnit.MINUTES.toMillis(1);
        if (diff < 30) {
            return 0;
        }
        if (diff > 480) {
            return 0;
        }
        return diff.intValue();
    }

    /**
     * All links of one order within a corp, with no paging or sort. A blank code or a null corp
     * returns an empty list without querying.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long corpId, String serviceOrderCode) {
        if (StringUtils.isEmpty(serviceOrderCode) || corpId == null) {
            return Lists.newArrayList();
        }
        Wheres wheres = Wheres.where()
                .equal("corpId", corpId)
                .equal("orderCode", serviceOrderCode);
        return this.findWhere(HouseWorkerOrderLinkEntity.class,
                wheres,
                null,
                null);
    }

    /**
     * Same lookup as the two-argument version but also restricted to a single orderProgress value.
     * Any null argument gives an empty list.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long corpId, String serviceOrderCode, Integer orderProgress) {
        if (StringUtils.isEmpty(serviceOrderCode) || orderProgress == null || corpId == null) {
            return Lists.newArrayList();
        }
        Wheres wheres = Wheres.where()
                .equal("corpId", corpId)
                .equal("orderCode", serviceOrderCode)
                .equal("orderProgress", orderProgress);
        return this.findWhere(HouseWorkerOrderLinkEntity.class,
                wheres,
                null,
                null);
    }

    /**
     * Links for an order found by its id, sorted by the chief column descending.
     * delHouseWorkerOrder and changeDispatchHouseWorker rely on this lookup to see whether an
     * order already has workers.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long servieOrderId) {
        if (servieOrderId == null) {
            return Lists.newArrayList();
        }
        HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
        param.setOrderId(servieOrderId);
        return find(param, " chief desc ", null, null);
    }

    /**
     * Delegates to the mapper's customer query, filtered by corp and worker mobile and newest
     * bookTime first. goodsId and goodsType are passed through even when null. minTime defaults to
     * 100 when absent.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(Long corpId, String houseWorkerMobile, Long goodsId, Integer goodsType, Long customerUserId, Integer customerUserType, Long minTime) {
        if (StringUtils.isEmpty(houseWorkerMobile) || corpId == null || customerUserId == null || customerUserType == null) {
            return Lists.newArrayList();
        }
        if (minTime == null) {
            minTime = 100L;
        }
        Wheres wheres = Wheres.where()
                .equal("corpId", corpId)
                .equal("houseWorkerMobile", houseWorkerMobile)
                .orderDesc("bookTime");
        return _dao.getLinksByCustomer(wheres, goodsId, goodsType, customerUserId, customerUserType, minTime);
    }

    /**
     * Variant without a worker filter. Unlike the mobile variant, it demands goodsId and goodsType
     * as well and returns an empty list if either is null.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(Long corpId, Long goodsId, Integer goodsType, Long customerUserId, Integer customerUserType, Long minTime) {
        if (corpId == null || goodsId == null || goodsType == null || customerUserId == null || customerUserType == null) {
            return Lists.newArrayList();
        }
        if (minTime == null) {
            minTime = 100L;
        }
        Wheres wheres = Wheres.where()
                .equal("corpId", corpId)
                .orderDesc("bookTime");
        return _dao.getLinksByCustomer(wheres, goodsId, goodsType, customerUserId, customerUserType, minTime);
    }

    /**
     * Finds the single link for one worker on one order. It fetches up to 3 rows so that
     * duplicates can be detected.
     */
    @Override
    public HouseWorkerOrderLinkEntity getHouseWorkerOrder(Long corpId, String serviceOrderCode, String houseWorkerMobile) {
        if (StringUtils.isEmpty(serviceOrderCode) || StringUtils.isEmpty(houseWorkerMobile) || corpId == null) {
            return null;
        }
        HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
        param.setOrderCode(serviceOrderCode);
        param.setCorpId(corpId);
        param.setHouseWorkerMobile(houseWorkerMobile);
        List<HouseWorkerOrderLinkEntity> lists = find(param, null, 0, 3);
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        // Throws IllegalArgumentException when two or more links match the same corp, order code
        // and mobile, instead of silently picking one.
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    /**
     * True when the order has at least one link in progress none, sured, working, finished or
     * preDispatch. Links still in wait_sure, and any other progress value, do not count.
     */
    @Override
    public boolean haveDispatch2HouseWorker(HouseServiceOrderEntity order) {
        if (order == null) {
            return false;
        }
        Wheres wheres = Wheres.where()
                .equal("orderId", order.getId());
        wheres = wheres.and(
                Wheres.where()
                        .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                        .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                        .orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
                        .orEqual("orderProgress", Order4ProgressEnum.finished.getIndex())
                        .orEqual("orderProgress", Order4ProgressEnum.preDispatch.getIndex())); //已经接单
        return _dao.getCountWhere(HouseWorkerOrderLinkEntity.class, wheres) > 0;
    }

    /**
     * Decides whether a worker can take an order booked at bookTime. A null bookTime always
     * passes. A missing schedule config or a bookTime outside the schedule fails. Otherwise the
     * worker is blocked if any accepted link on the same calendar day also falls inside the
     * schedule.
     */
    @Override
    public boolean canHouseWorkerUserWork(HouseWorkerUserEntity user, Long bookTime, OrgScheduleConfigEntity scheduleConfig) {
        Preconditions.checkArgument(user != null);
        if (bookTime == null) {   //即刻周转模式下 不检测冲突
            return true;
        }
        if (scheduleConfig == null) {
            return false;
        }
        if (!HomeKeepingUtils.timeIsInSchedule(bookTime, scheduleConfig)) {
            return false;
        }
        Long dayBegin = TimeUtils.getTodayBegin(bookTime);
        Long dayEnd = TimeUtils.getTodayEnd(bookTime);
        // The day bounds are strict (gt/lt), so a link booked exactly at dayBegin or dayEnd is not
        // seen as a conflict.
        Wheres wheres = Wheres.where()
                .equal("houseWorkerId", user.getId())
                .lt("bookTime", dayEnd)
                .gt("bookTime", dayBegin);
        // Only none, sured, working and finished count as occupying the worker. preDispatch and
        // wait_sure links do not block a new booking here.
        wheres = wheres.and(
                Wheres.where()
                        .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                        .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                        .orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
                        .orEqual("orderProgress", Order4ProgressEnum.finished.getIndex())); //已经接单
        // At most 5 same-day links are fetched, and a single one inside the schedule is enough to
        // refuse.
        List<HouseWorkerOrderLinkEntity> lists = _dao.getWhereEntityList(HouseWorkerOrderLinkEntity.class,
                wheres, 0, 5);
        if (lists == null || lists.size() < 1) {
            return true;
        }
        for (HouseWorkerOrderLinkEntity linkEntity : lists) {
            if (HomeKeepingUtils.timeIsInSchedule(linkEntity.getBookTime(), scheduleConfig)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Up to 5 of a worker's links booked strictly between startTime and endTime, earliest first,
     * in progress finished, sured, working or preDispatch. Returns null for a missing or
     * non-positive worker id, or when the query throws.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getWorkOrderList(HouseWorkerUserEntity user, Long startTime, Long endTime) {
        if (user == null || user.getId() == null || user.getId() < 1) {
            return null;
        }
        try {
            Wheres wheres = Wheres.where()
                    .equal("houseWorkerId", user.getId())
                    .gt("bookTime", startTime)
                    .lt("bookTime", endTime)
                    .orderAsc("bookTime");
            wheres = wheres.and(
                    Wheres.where()
                            .equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                            .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                            .orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
                            .orEqual("orderProgress", Order4ProgressEnum.preDispatch.getIndex())); //已经接单
            List<HouseWorkerOrderLinkEntity> lists = _dao.getWhereEntityList(HouseWorkerOrderLinkEntity.class,
                    wheres, 0, 5);
            if (lists == null || lists.size() < 1) {
                Lists.newArrayList();
            }
            return lists;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Replaces every link of the order with one new link per given worker. Progress is preDispatch
     * when isPreBook is 1 and wait_sure otherwise. On bad arguments or a zero save count it sets
     * msg (-1 or -2) and returns null. If the save throws, it returns null without touching msg.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> dispatchHouseWorker(HouseServiceOrderEntity order, Integer isPreBook, List<HouseWorkerUserEntity> houswWorkerList, String desc, MsgResponse msg) {
        if (order == null || houswWorkerList == null || houswWorkerList.size() < 1) {
            msg.setCode(-1L);
            msg.setMsg("参数错误");
            return null;
        }
        // Existing links are removed first, so calling this twice for the same order leaves only
        // the second worker set.
        delHouseWorkerOrder(order.getCorpId(), order.getCode());
        List<HouseWorkerOrderLinkEntity> lists = Lists.newArrayList();
        for (HouseWorkerUserEntity houseWorker : houswWorkerList) {
            HouseWorkerOrderLinkEntity link = new HouseWorkerOrderLinkEntity();
            link.setOrgId(houseWorker.getOrgId());
            link.setOrgType(houseWorker.getOrgType());
            // New links start with deleteTime 0, commentScore -1 and workState none. Later steps
            // such as computeOrderAdditionalMoney read the order's progress and comment data from
            // here.
            link.setDeleteTime(0L);
            link.setCorpId(order.getCorpId());
            link.setCommentScore(-1);
            link.setBookTime(order.getBookTime());
            link.setOrderId(order.getId());
            link.setOrderCode(order.getCode());

            link.setHouseWorkerId(houseWorker.getId());
            link.setHouseWorkerMobile(houseWorker.getMobile());
            link.setHouseWorkerName(houseWorker.getUserName());
            if (isPreBook != null && isPreBook == 1) {
                link.setOrderProgress(Order4ProgressEnum.preDispatch.getIndex());
            } else {
                link.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
            }
            link.setDividedRatio(houseWorker.getDividedRatio());
            link.setChief(houseWorker.getChief());
            link.setCreateTime(System.currentTimeMillis());
            link.setWorkState(HouseWorkStateEnum.none.getIndex());
            link.setDataFromType(DataFromTypeEnum.localSys.getIndex());
            // A caller-supplied desc is trimmed to 127 characters and overrides the order's own
            // desc1. An empty desc falls back to the order's desc1.
            if (StringUtils.isNotEmpty(desc)) {
                link.setDesc1(HomeKeepingUtils.trimString(desc, 127));
            } else {
                link.setDesc1(order.getDesc1());
            }
            lists.add(link);
        }
        try {
            // All links are written in one savelist call, and the built list is returned as given.
            long nrelt = this.savelist(lists);
            if (nrelt < 1) {
                msg.setCode(-2L);
                msg.setMsg("分配失败");
                return null;
            }
            return lists;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Dispatches workers when the order has no links yet, and otherwise deletes the current links
     * and creates new ones. order must be non-null because its id is read before any check. The
     * replace branch saves each link separately with save, does not validate houswWorkerList, and
     * never writes to msg.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> changeDispatchHouseWorker(HouseServiceOrderEntity order, Integer isPreBook, List<HouseWorkerUserEntity> houswWorkerList, boolean isForce, String desc, MsgResponse msg) {
        List<HouseWorkerOrderLinkEntity> houseWorkerLinkerList = getLinksByOrder(order.getId());
        if (houseWorkerLinkerList == null || houseWorkerLinkerList.size() < 1) {
            //第一次分配服务人员
            houseWorkerLinkerList = dispatchHouseWorker(order, isPreBook, houswWorkerList, desc, msg);
            return houseWorkerLinkerList;
        } else {
            delHouseWorkerOrder(order.getCorpId(), order.getCode());
            //更换服务人员
            List<HouseWorkerOrderLinkEntity> dispatchLinkeList = Lists.newArrayList();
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
                if (isPreBook != null && isPreBook == 1) {
                    link.setOrderProgress(Order4ProgressEnum.preDispatch.getIndex());
                } else {
                    link.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
                }
                link.setDividedRatio(houseWorker.getDividedRatio());
                link.setCreateTime(System.currentTimeMillis());
                link.setWorkState(HouseWorkStateEnum.none.getIndex());
                link.setDataFromType(DataFromTypeEnum.localSys.getIndex());
                if (StringUtils.isNotEmpty(desc)) {
                    link.setDesc1(HomeKeepingUtils.trimString(desc, 127));
                } else {
                    link.setDesc1(order.getDesc1());
                }
                // The entity returned by save replaces the local one in the result list.
                link = save(link);
                dispatchLinkeList.add(link);
            }
            return dispatchLinkeList;
        }
    }

    /**
     * Per-worker, per-day order counts for a worker mobile in a time window, with cancelled links
     * excluded. A corp-type org filters on corpId, while any other type filters on orgId and
     * orgType. Any null among org or time arguments returns an empty list.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> stats4Org(Long orgId, Integer orgType,
                                                      String houseWorkerMobile, Long startTime, Long endTime) {
        if (orgId == null || orgType == null || startTime == null || endTime == null) {
            return Lists.newArrayList();
        }
        Wheres where = Wheres.where()
                .equal("houseWorkerMobile", houseWorkerMobile)
                .gt("bookTime", startTime)
                .lt("bookTime", endTime)
                .notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex())
                .orderDesc("id");
        if (orgType == OrgTypeEnum.corp.getIndex()) {
            where = where.equal("corpId", orgId);
        } else {
            where = where.equal("orgId", orgId)
                    .equal("orgType", orgType);
        }
        // Grouping uses DATE(FROM_UNIXTIME(book_time/1000)) because book_time is in milliseconds.
        // Each returned row carries a count alias plus one sample row's org, worker and bookTime
        // for that day.
        List<HouseWorkerOrderLinkEntity> lists = _dao.getWhereEntityWithGroupBy(HouseWorkerOrderLinkEntity.class,
                where, null, "org_id as orgId, org_type as orgType,"
                        + "houseworker_id as houseWorkerId,houseworker_mobile as houseWorkerMobile, houseworker_name as houseWorkerName,"
                        + "book_time as bookTime, count(*) as count",
                "group by houseworker_id,DATE(FROM_UNIXTIME(book_time/1000))",
                null, null);
        return lists;
    }

    /**
     * Groups a worker's non-cancelled links in the window as mobile → start-of-day → links.
     * Because the query filters on a single mobile, the outer map holds at most that one key. A
     * blank mobile or a missing time bound returns an empty map.
     */
    @Override
    public Map<String, Map<Long, List<HouseWorkerOrderLinkEntity>>> stats4HouswWorker(Long corpId, String mobile,
                                                                                      Long startTime, Long endTime) {
        if (StringUtils.isEmpty(mobile)) {
            return Maps.newHashMap(); //手机号不能为空
        }
        if (startTime == null || endTime == null) {
            return Maps.newHashMap();
        }
        Wheres where = Wheres.where()
                .equal("corpId", corpId)
                .equal("houseWorkerMobile", mobile)
                .gt("bookTime", startTime)
                .lt("bookTime", endTime)
                .notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex())
                .orderDesc("id");
        List<HouseWorkerOrderLinkEntity> lists = _dao.getWhereEntityList(HouseWorkerOrderLinkEntity.class, where, null, null);
        Map<String, Map<Long, List<HouseWorkerOrderLinkEntity>>> houswDayWorkerMap = Maps.newHashMap();
        for (HouseWorkerOrderLinkEntity link : lists) {
            Long bookTime = link.getBookTime();
            // Links are bucketed by getBeginOfDay of their bookTime. Two links at 08:00 and 17:00
            // on the same date therefore land in the same list, in the query's id-descending
            // order.
            Long bookDayTime = TimeUtils.getBeginOfDay(bookTime);
            Map<Long, List<HouseWorkerOrderLinkEntity>> workerDayLinkMap = houswDayWorkerMap.get(link.getHouseWorkerMobile());
            if (workerDayLinkMap == null) {
                workerDayLinkMap = Maps.newHashMap();
                houswDayWorkerMap.put(link.getHouseWorkerMobile(), workerDayLinkMap);
            }
            List<HouseWorkerOrderLinkEntity> daylinkList = workerDayLinkMap.get(bookDayTime);
            if (daylinkList == null) {
                daylinkList = Lists.newArrayList();
                workerDayLinkMap.put(bookDayTime, daylinkList);
            }
            daylinkList.add(link);
        }
        return houswDayWorkerMap;
    }

    /**
     * Non-cancelled links of a corp's worker, matched by mobile, booked strictly inside the
     * window, unsorted.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getOrderListByHouseWorker(Long corpId, String mobile, Long startTime, Long endTime) {
        if (StringUtils.isEmpty(mobile) || startTime == null || endTime == null) {
            return Lists.newArrayList();
        }
        Wheres wheres = Wheres.where()
                .equal("corpId", corpId)
                .equal("houseWorkerMobile", mobile)
                .lt("bookTime", endTime)
                .gt("bookTime", startTime)
                .notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex());
        return findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);
    }

    /**
     * Same filter keyed by worker id rather than corp and mobile, sorted by bookTime ascending.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getOrderListByHouseWorker(Long HouseWorkerId, Long minTime, Long maxTime) {
        if (HouseWorkerId == null || minTime == null || maxTime == null) {
            return Lists.newArrayList();
        }
        Wheres wheres = Wheres.where()
                .equal("houseWorkerId", HouseWorkerId)
                .lt("bookTime", maxTime)
                .gt("bookTime", minTime)
                .notEqual("orderProgress", Order4ProgressEnum.cancel.getIndex())
                .orderAsc("bookTime");
        return findWhere(HouseWorkerOrderLinkEntity.class, wheres, null, null);
    }

    /**
     * Per-worker link counts for the day containing bookTime, smallest count first. The list can
     * be used to pick the least-loaded worker. Only corp and shop org types are handled: any other
     * type, a null argument, or a query error returns null.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getHouseWorkerListByCount(Long orgId, Integer orgType, Long bookTime) {
        if (bookTime == null || orgId == null || orgType == null) {
            return null;
        }
        try {
            Long minTime = TimeUtils.getBeginOfDay(bookTime);
            Long maxTime = TimeUtils.getTodayEnd(bookTime);

            Wheres wheres = Wheres.where()
                    .lt("bookTime", maxTime)
                    .gt("bookTime", minTime)
                    .gt("houseWorkerId", 0);
            if (orgType == OrgTypeEnum.corp.getIndex()) {
                wheres = wheres.equal("corpId", orgId);
            } else if (orgType == OrgTypeEnum.shop.getIndex()) {
                wheres = wheres.equal("orgId", orgId)
                        .equal("orgType", orgType);
            } else {
                return null;
            }
            List<HouseWorkerOrderLinkEntity> lists = _dao.getWhereEntityWithGroupBy(HouseWorkerOrderLinkEntity.class,
                    wheres, " order by count asc ", " houseworker_id as houseWorkerId, count(houseworker_id) as count",
                    " group by houseworker_id ", null, null);
            return lists;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Delegates the reset to the fetch-order-link logic and reports true only when it affected
     * more than zero rows. Errors are logged and give false.
     */
    @Override
    public boolean resetFetchCashe(Long fetchCashLogId) {
        if (fetchCashLogId == null) {
            return false;
        }
        try {
            return _fetchOrderLinkLogic.resetFetchCashe(fetchCashLogId) > 0;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Computes and stores the comment, distance and skills bonuses on one finished link. The link
     * must be finished, its worker and service order must exist, and the service order's financial
     * audit must be Pass. Each failed check sets a negative code on msg1 when msg1 is given and
     * returns false. Code -23 is used both for an already-withdrawn link and for an order without
     * completed payment, so the message is what tells these two apart.
     */
    @Override
    public boolean computeOrderAdditionalMoney(HouseWorkerOrderLinkEntity orderLink, MsgResponse msg1) {
        Preconditions.checkArgument(orderLink != null);
        if (orderLink.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
            if (msg1 != null) {
                msg1.setCode(-20L);
                msg1.setMsg("家政工没有完成订单");
            }
            return false;
        }
        // The worker is loaded with the final argument true, and its job name and skills level
        // later select the job config used for the skills bonus.
        HouseWorkerUserEntity houswWorker = (HouseWorkerUserEntity) _userLogic.getOrgUser(orderLink.getHouseWorkerId(),
                UserTypeEnum.houseworker.getIndex(), true);
        if (houswWorker == null) {
            if (msg1 != null) {
                msg1.setCode(-21L);
                msg1.setMsg("订单的家政工没有找到!");
            }
            return false;
        }
        HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic.get(orderLink.getOrderId());
        if (serviceOrder == null) {
            if (msg1 != null) {
                msg1.setCode(-22L);
                msg1.setMsg("没有服务订单");
            }
            return false;
        }
        if (serviceOrder.getFinancialAuditState() != null
                && serviceOrder.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) { //到账
            // A link whose payout has already been withdrawn successfully is frozen. Errors while
            // checking that are only logged, and the computation carries on as if no withdrawal
            // existed.
            try {
                FetchOrderLinkEntity fetchOrderLinkEntity = _fetchOrderLinkLogic.getFetchLink(orderLink);
                if (fetchOrderLinkEntity != null && fetchOrderLinkEntity.getUserFetchId() > 0
                        && _userFetchLogic.isUserFetchOK(fetchOrderLinkEntity.getUserFetchId())) {
                    if (msg1 != null) {
                        msg1.setCode(-23L);
                        msg1.setMsg("该订单已经提现，无法修改");
                    }
                    return false;
                }
            } catch (Exception e) {
                logger.error("orderLink:{} serviceCode:{} 提现记录错误",
                        orderLink.getId(), orderLink.getOrderCode());
                logger.error(e.getMessage(), e);
            }
            // The distance is stored on the in-memory link before the bonus helpers run, since
            // computeHouswWorkerIncomeByDistance receives this same link. A null distance is
            // treated as 0.
            Long serviceDistance = _orderLogic.computeServiceDistance(serviceOrder, orderLink);
            if (serviceDistance == null) {
                serviceDistance = 0L;
            }
            orderLink.setServiceCustomerDistance(serviceDistance);

            // The worker-level comment on this link is preferred. If there is none, the overall
            // comment on the service order is used.
            OrderCommentLogEntity mainComment = _orderCommentLogic.getComment(orderLink.getId(),
                    OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());
            if (mainComment == null) {
                mainComment = _orderCommentLogic.getComment(serviceOrder.getId(),
                        OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
            }
            Long commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder, orderLink, mainComment);
            if (commentMoney == null) {
                commentMoney = 0L;
            }
            logger.info("计算订单{} 评价上浮收入{} 评价:{}", serviceOrder.getCode(), commentMoney,
                    mainComment != null ? mainComment.getScore() : -1);

            Long distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, orderLink);
            if (distanceMoney == null) {
                distanceMoney = 0L;
            }
            logger.info("计算订单{} 距离上浮收入{} 距离:{}", serviceOrder.getCode(), distanceMoney, serviceDistance);

            Long skillsMoney = 0L;
            if (houswWorker != null) {
                MyJobInfoEntity myJobInfoEntity = _myJobInfoLogic.getMyJob(orderLink.getCorpId(),
                        OrgTypeEnum.corp.getIndex(), houswWorker.getJobName(),
                        houswWorker.getSkillsLevel(), true);

                skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, orderLink,
                        myJobInfoEntity);
            }
            // Only the id-bearing copy carrying the four values set below is written. Other
            // columns of the passed link are not written back from here, and the cache entry for
            // the link is cleared afterwards.
            HouseWorkerOrderLinkEntity updateOrderLink = (HouseWorkerOrderLinkEntity) HomeKeepingUtils.cloneEntityOnlyId(orderLink);
            updateOrderLink.setServiceCustomerDistance(serviceDistance);
            updateOrderLink.setCommentMoney(commentMoney);
            updateOrderLink.setDistanceMoney(distanceMoney);
            updateOrderLink.setSkillsMoney(skillsMoney);
            this.update(updateOrderLink);
            _globalService.cleanCache(updateOrderLink);
            return true;
        } else {
            if (msg1 != null) {
                msg1.setCode(-23L);
                msg1.setMsg("服务订单没有完工收款");
            }
            return false;
        }
    }

    /**
     * Copies corp, bookTime (0 when null) and both audit and financial-audit state, time and user
     * from a service order onto each of its links, and clears each link's cache. A null order, or
     * any failure, is only logged. Called by the two public overloads after they load the order.
     */
    void updateOrderInfoByServiceOrder(HouseServiceOrderEntity orderEntity) {
        try {
            List<HouseWorkerOrderLinkEntity> linkList = getLinksByOrder(orderEntity.getId());
            if (linkList == null || linkList.isEmpty()) {
                return;
            }
            for (HouseWorkerOrderLinkEntity link : linkList) {
                // Each link is rewritten through an id-only copy so that only the synced fields
                // are set on the update.
                HouseWorkerOrderLinkEntity cloneLink = (HouseWorkerOrderLinkEntity) HomeKeepingUtils.cloneEntityOnlyId(link);
                cloneLink.setCorpId(orderEntity.getCorpId());
                cloneLink.setBookTime(orderEntity.getBookTime() == null ? 0L : orderEntity.getBookTime().longValue());
                cloneLink.setAuditState(orderEntity.getAuditState());
                cloneLink.setAuditTime(orderEntity.getAuditTime());
                cloneLink.setAuditUser(orderEntity.getAuditUser());
                cloneLink.setFinancialAuditState(orderEntity.getFinancialAuditState());
                cloneLink.setFinancialAuditTime(orderEntity.getFinancialAuditTime());
                cloneLink.setFinancialAuditUser(orderEntity.getFinancialAuditUser());
                this.update(cloneLink);
                _globalService.cleanCache(link);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Loads the service order by corp and code with the last flag false, then syncs its links.
     * Null arguments return silently.
     */
    @Override
    public void updateOrderInfoByServiceOrder(Long corpId, String serviceCode) {
        if (corpId == null || serviceCode == null) {
            return;
        }
        try {
            HouseServiceOrderEntity orderEntity = _houseWorkerOrderLogic.getByCode(corpId, serviceCode, false);
            updateOrderInfoByServiceOrder(orderEntity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Loads the service order by id and syncs its links. A null id returns silently.
     */
    @Override
    public void updateOrderInfoByServiceOrder(Long orderId) {
        if (orderId == null) {
            return;
        }
        try {
            HouseServiceOrderEntity orderEntity = _houseWorkerOrderLogic.get(orderId);
            updateOrderInfoByServiceOrder(orderEntity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Deletes all links of an order and returns how many were found. Returns 0 for a null corp or
     * blank code, and -1 if anything throws, in which case some links may already have been
     * deleted.
     */
    @Override
    public long delHouseWorkerOrder(Long corpId, String serviceOrderCode) {
        if (corpId == null || StringUtils.isEmpty(serviceOrderCode)) {
            return 0;
        }
        try {
            List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = this.getLinksByOrder(corpId, serviceOrderCode);
            for (HouseWorkerOrderLinkEntity link : orderWorkerLinkList) {
                // The cache is cleared before each delete, while the link still exists.
                _globalService.cleanCache(link);
                this.delete(link);
            }
            return orderWorkerLinkList.size();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Recomputes additional money for every link of a corp booked strictly between startTime and
     * maxTime, 100 links per page in id order. A failure on one link is logged and the loop moves
     * on. Progress is logged every 10 links, and the whole link cache is cleared at the end.
     */
    @Override
    public void computeAllOrderAdditionalMoney(Long corpId, Long startTime, Long maxTime) {
        try {
            if (corpId == null || startTime == null) {
                return;
            }
            Integer pageSize = 100;
            Integer pageNum = 0;
            Wheres wheres = Wheres.where()
                    .equal("corpId", corpId)
                    .gt("bookTime", startTime)
                    .lt("bookTime", maxTime)
                    .orderAsc("id");
            int ncount = 0;
            List<HouseWorkerOrderLinkEntity> lists = null;
            do {
                // The page argument is incremented after use, so the first call passes 0 and the
                // next passes 1.
                lists = findWhere(HouseWorkerOrderLinkEntity.class,
                        wheres,
                        pageNum++,
                        pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (HouseWorkerOrderLinkEntity orderLink : lists) {
                    try {
                        // msg1 is null here, so rejected links (not finished, not audited, already
                        // withdrawn) are skipped without any message.
                        computeOrderAdditionalMoney(orderLink, null);
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                    ncount++;
                    if (ncount % 10 == 0) {
                        logger.info("家政工订单-计算上浮金额 单数量:{}", ncount);
                    }
                }
            }
            while (lists.size() >= pageSize);
            this.delAllCache();
            logger.info("家政工订单-计算上浮金额 订单数量:{}", ncount);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
