/*
 * Keeps an in-memory picture of booking capacity for each org, day and shift, and decides for each
 * shift whether it can take new bookings. init starts a recurring task that walks every shop and
 * queues one asynchronous analysis per day for the next MAX_BOOK_DAY days; booking and
 * cancellation events queue a single day instead. A day's analysis resets that day's shift
 * entries, pages through the shop's orders in the none, sured, working or finished states, and
 * adds each order's dispatched or still-needed workers to its shift. It then sets each shift's
 * available worker count from attendance and marks the shifts bookable. Results live in a Guava
 * cache nested org → day start → shift config id, which getbookSceduleJobInfo reads back.
 */
package com.obbedex.housekeeping.center.modules.serviceOrder.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AttendanceTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgScheduleConfigService;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserAttendanceInfoService;
import com.obbedex.housekeeping.center.modules.serviceOrder.IBook4CenterLogic;
import com.obbedex.housekeeping.center.modules.serviceOrder.async.OrgScheduleAnalysisAsyncImpl;
import com.obbedex.housekeeping.center.modules.serviceOrder.bean.BookScheduleJobInfoBean;
import com.obbedex.housekeeping.center.modules.serviceOrder.bean.DayScheduleJobInfoBean;
import com.obbedex.housekeeping.center.modules.serviceOrder.bean.OrgScheduleJobInfoBean;
import com.obbedex.housekeeping.center.service.global.impl.GlobalServiceImpl;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Book4CenterLogicImpl implements IBook4CenterLogic {
    protected static final Logger logger = LoggerFactory.getLogger(Book4CenterLogicImpl.class);
    final static Integer MAX_BOOK_DAY   = 100; //最多预约多少天

    @Inject
    IHouseServiceOrderService _serviceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;

    @Inject IOrgScheduleConfigService _scheduleConfigService;
    @Inject IOrgHolidaysService _holidayService;
    @Inject IUserAttendanceInfoService _userAttendanceInfoService;
    @Inject IHouseWorkerService _houseWorkerService;
    @Inject IGoodsPriceService _goodsPriceService;
    @Inject IShopService _shopService;
    @Inject IOrgService _orgService;

    @Inject IScheduleService _scheduleService;

    /**
     * Cache of schedule analysis per org, keyed as orgId + "+" + orgType, e.g. "12+1"; entries
     * expire two days after they were last read or written.
     */
    LoadingCache<String, OrgScheduleJobInfoBean> _orgScheduleJobCache = CacheBuilder.newBuilder()
            .expireAfterAccess(2, TimeUnit.DAYS).build(new OrgScheduleJobCacheLoader(this));

    /**
     * The loader creates nothing and returns null. Guava's LoadingCache.get throws when a loader
     * returns null, so a missing key surfaces as an exception that getOrgScheduleJobInfo catches.
     * Entries enter the cache only through put in setScheduleJobInfo.
     */
    private static class OrgScheduleJobCacheLoader extends CacheLoader<String, OrgScheduleJobInfoBean> {
        Book4CenterLogicImpl _service;
        public OrgScheduleJobCacheLoader(Book4CenterLogicImpl service){
            _service = service;
        }
        @Override
        public OrgScheduleJobInfoBean load(String key) throws Exception {
            return null;
        }
    }

    @Inject
    public Book4CenterLogicImpl() {
    }


    /**
     * Wraps the no-argument analysisOrgSchedule so the schedule service can run the full all-shop
     * sweep repeatedly.
     */
    public class OrgScheduleJobThread implements Runnable{
        Book4CenterLogicImpl _service;
        public OrgScheduleJobThread(Book4CenterLogicImpl service){
            _service = service;
        }

        @Override
        public void run() {
            _service.analysisOrgSchedule();
        }
    }

    @Override
    public void init() {
        // The timing arguments passed are a third of a minute (20,000 ms) and one hour, so the
        // all-shop sweep first runs shortly after init and then about hourly.
        _scheduleService.addFixedDelayTask(new OrgScheduleJobThread(this), TimeUnit.MINUTES.toMillis(1)/3, 1 *TimeUnit.HOURS.toMillis(1));
    }


    /**
     * Queues MAX_BOOK_DAY tasks on the IO operation service, each given the shop, this logic and
     * one timestamp. The timestamps step one day at a time from timeNow, which is not aligned to
     * midnight; the day lookups later reduce every time with TimeUtils.getBeginOfDay. Example:
     * timeNow at 15:00 gives 15:00 today, 15:00 tomorrow, and so on up to day 99. Only submission
     * runs here, so the catch sees only failures to queue, not failures inside the tasks.
     */
    void analysisOrgSchedule(ShopInfoEntity shop, long timeNow){
        try{
            for (int i=0;i<MAX_BOOK_DAY;i++) {
                long times = timeNow + i * TimeUnit.DAYS.toMillis(1);
                GlobalServiceImpl.getIoOperationService().execute(new OrgScheduleAnalysisAsyncImpl(shop, times, this));
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 分析门店排班信息
     */
    void analysisOrgSchedule(){
        // One timeNow is shared by all shops, so every shop's 100-day window starts from the same
        // instant.
        List<ShopInfoEntity> shopList = _shopService.getAllShops();
        if(shopList == null || shopList.isEmpty()){
            logger.warn("系统没有任何门店!!!");
            return;
        }
        long timeNow = System.currentTimeMillis();
        for (ShopInfoEntity shop: shopList) {
            analysisOrgSchedule(shop, timeNow);
        }
    }

    /**
     * 有预约时间的订单是否已派工
     * @param orderEntity
     * @return
     */
    boolean isDispatch(HouseServiceOrderEntity orderEntity){
        try {

            Preconditions.checkNotNull(orderEntity);

            // A missing book time, or one below 1000 ms, is treated as no appointment, so the
            // order counts as not dispatched.
            if (orderEntity.getBookTime() == null || orderEntity.getBookTime() < 1000) {
                return false;
            }

            if (orderEntity.getOrderProgress() == null) {
                return false;
            }

            // Any progress other than none counts as dispatched. This method never returns true
            // while the order is still in the none state.
            if (orderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
                return true;
            }
            return false;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return  false;
        }
    }


    /**
     * Builds the cache key as orgId + "+" + orgType; for example org 12 with type 1 gives "12+1".
     * Returns the cached entry, or null when the key is absent because the loader's null result
     * makes get throw and the empty catch swallows it. The null checks sit outside the try block,
     * so a null argument still throws to the caller.
     */
    OrgScheduleJobInfoBean getOrgScheduleJobInfo(Long orgId, Integer orgType){
        Preconditions.checkNotNull(orgId);
        Preconditions.checkNotNull(orgType);

        try {
            String key = orgId + "+" + orgType;
            OrgScheduleJobInfoBean orgSchedule = _orgScheduleJobCache.get(key);
            return orgSchedule;
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Finds the day entry under the midnight of times. The whole body is inside the try block, so
     * null arguments, a missing org entry (which makes the getScheduleMap call throw) or a missing
     * day all end in null.
     */
    DayScheduleJobInfoBean getDayScheduleJobInfo(Long orgId, Integer orgType, Long times){

        try {
            Preconditions.checkNotNull(orgId);
            Preconditions.checkNotNull(orgType);
            Preconditions.checkNotNull(times);


            OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(orgId, orgType);
            Long dayTime = TimeUtils.getBeginOfDay(times);
            DayScheduleJobInfoBean daySchedule = orgSchedule.getScheduleMap().get(dayTime);
            if (daySchedule != null) {
                return daySchedule;
            }
            return null;}catch (Exception e){

        }
        return null;
    }

    /**
     * Returns the shift bean stored under scheduleConfig's id for that day, or null when the day,
     * the shift or any argument is missing.
     */
    BookScheduleJobInfoBean getScheduleJobInfo(Long orgId, Integer orgType, Long times, OrgScheduleConfigEntity scheduleConfig){
        try {
            Preconditions.checkNotNull(orgId);
            Preconditions.checkNotNull(orgType);
            Preconditions.checkNotNull(times);
            Preconditions.checkNotNull(scheduleConfig);

            DayScheduleJobInfoBean daySchedule = getDayScheduleJobInfo(orgId, orgType, times);
            if (daySchedule == null) {
                return null;
            }
            return daySchedule.getScheduleMap().get(scheduleConfig.getId());
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Creates the org and day levels on demand before storing bean under its config id, so later
     * reads find the full path. It is synchronized so the check-then-create steps do not
     * interleave between calls on this instance; the analysis tasks that may call it concurrently
     * are queued on the IO service. A null bean throws at the final put, after the empty levels
     * have already been added.
     */
    synchronized void setScheduleJobInfo(Long orgId, Integer orgType, Long times, BookScheduleJobInfoBean bean){
        Preconditions.checkNotNull(orgId);
        Preconditions.checkNotNull(orgType);
        Preconditions.checkNotNull(times);

        OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(orgId, orgType);
        String key = orgId+"+"+orgType;
        // The org entry is put in the cache before the nested maps are filled in. Later changes
        // are made on the same bean that is already in the cache.
        if (orgSchedule == null ){
            orgSchedule = new OrgScheduleJobInfoBean(orgId, orgType);
            _orgScheduleJobCache.put(key, orgSchedule);
        }

        Long dayTime = TimeUtils.getBeginOfDay(times);
        DayScheduleJobInfoBean daySchedule = orgSchedule.getScheduleMap().get(dayTime);

        if (daySchedule == null ){
            daySchedule = new DayScheduleJobInfoBean(dayTime);
            orgSchedule.getScheduleMap().put(dayTime, daySchedule);
        }
        daySchedule.getScheduleMap().put(bean.getConfig().getId(), bean);
    }

    /**
     * 计算一个单子需要多少人
     * @param orderEntity
     * @return
     */
    int computeNeedWorkersOnOrder(HouseServiceOrderEntity orderEntity){
        if (orderEntity == null) {
            return 0;
        }
        try {
            // Looks up the goods price with the order's goods id, type, price policy and specs,
            // and a final argument of 1. HomeKeepingUtils then derives the worker count from the
            // order and that price.
            GoodsPriceEntity goodsPriceEntity = _goodsPriceService.getGoodPrice(orderEntity.getGoodsId(), orderEntity.getGoodsType(), orderEntity.getPricePolicy(), orderEntity.getSpecs(), 1);

            return HomeKeepingUtils.computeNeedWorkersOnOrder(orderEntity, goodsPriceEntity);

        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
        // When the lookup or the computation throws, the error is logged and the order is counted
        // as needing 2 workers, so that shift's capacity is still reduced.
        return 2;
    }

    /**
     * 获取时间段内所有未取消的订单列表
     * @param orgId
     * @param orgType
     * @param startTime
     * @param endTime
     * @param pageNum
     * @param pageSize
     * @return
     */
    List<HouseServiceOrderEntity> getOrgServiceOrderList(Long orgId, Integer orgType, Long startTime, Long endTime, Integer pageNum, Integer pageSize){
        // Returns a new empty list instead of null for missing arguments. The paging loop in
        // analysisScheduleJobInfo treats this as the end of the orders.
        if (orgId == null || orgType == null
                || startTime == null || endTime == null){
            return Lists.newArrayList();
        }

        try {
            // Both bookTime bounds are exclusive (gt start, lt end). Sorting ascending by book
            // time keeps the page order stable between consecutive page requests.
            Wheres wheres = Wheres.where().equal("orgId", orgId).equal("orgType", orgType)
                    .lt("bookTime", endTime)
                    .gt("bookTime", startTime)
                    .orderAsc("bookTime");
            // The progress filter is ANDed onto the org and time conditions as one OR group, so an
            // order qualifies if it is in any of the four listed states.
            wheres = wheres.and(Wheres
                    .where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                    .orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
                    .orEqual("orderProgress", Order4ProgressEnum.finished.getIndex())
            ); //不是已取消的订单

            List<HouseServiceOrderEntity> lists = _serviceOrderService.findOrdersBySql(wheres, pageNum, pageSize);
            return  lists;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }

        return Lists.newArrayList();

    }

    /**
     * 计算一天内一个门店可工作的人数
     * @param orgId
     * @param dayTime
     * @param startTime4Day
     * @param endTime4Day
     * @return
     */
    int computeOrgCanWorkCount(Long orgId, Integer orgType, Long dayTime, Integer startTime4Day, Integer endTime4Day){
        try {
            // Starts from the org's total worker count and subtracts one for each attendance
            // record whose type is not the normal "none" type. Example: 12 workers and 3 records,
            // 2 of them non-none, gives 10. The two time-of-day parameters are not read here. Any
            // exception gives 0, which leaves no capacity for that day.
            int totalWorkerCount = _houseWorkerService.getWorkerCount(orgId, orgType);
            int notworkers = 0;
            List<UserAttendanceInfoEntity> lists = _userAttendanceInfoService.getAttendanceInfoList4houseworker(orgId, orgType, dayTime);
            // With no attendance records, every worker is assumed to be available.
            if (lists == null || lists.isEmpty()) {
                if (orgId == 29) {
                    logger.warn("orgId:{} type:{} 时间:{} 人员数量:{} 没有考勤信息", orgId,orgType, TimeUtils.formatYMDTime(dayTime), totalWorkerCount);
                }
                return totalWorkerCount;
            }
            for (UserAttendanceInfoEntity info: lists) {
                if (info.getAttendanceType() != AttendanceTypeEnum.none.getIndex()){ //不是正常上班
                    notworkers++;
                }
            }

            if (orgId == 29) {
                logger.warn("orgId:{} type:{} 时间:{} 人员数量:{} 考勤:{}", orgId,orgType, TimeUtils.formatYMDTime(dayTime), totalWorkerCount, notworkers);
            }

            return totalWorkerCount - notworkers;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }

        return 0;
    }

    /**
     * 重新计算当天排班的人数
     * @param dayScheduleJob
     */
    void resetScheduleWorkerCount(DayScheduleJobInfoBean dayScheduleJob){
        try {
            // Sets every shift in the day to the same day-level available count, because
            // computeOrgCanWorkCount counts by org and day only. A null dayScheduleJob throws, and
            // the catch logs it.
            Map<Long, BookScheduleJobInfoBean> jobInfoBeanMap = dayScheduleJob.getScheduleMap();
            if (jobInfoBeanMap == null) {
                return;
            }
            for (Map.Entry<Long, BookScheduleJobInfoBean> entry : jobInfoBeanMap.entrySet()) {
                BookScheduleJobInfoBean job = entry.getValue();
                int canWorkersCount = computeOrgCanWorkCount(job.getOrgId(), job.getOrgType(), job.getDayTime(), job.getConfig().getStartTime(), job.getConfig().getEndTime());
                if (job.getOrgId() == 29) {
                    logger.info("时间{} 可工作人员:{}", TimeUtils.formatYMDTime(job.getDayTime()), canWorkersCount);
                }
                // The worker count is overwritten with set, not added to, so repeated runs do not
                // accumulate.
                job.getHouseWorkerCount().set(canWorkersCount);
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }


    void analysisScheduleJobInfoOnOrder(HouseServiceOrderEntity orderEntity, List<OrgScheduleConfigEntity> lists){
        // Orders without a real appointment time (null or below 1000 ms) add nothing to any shift.
        if (orderEntity == null || orderEntity.getBookTime() == null ||  orderEntity.getBookTime()<1000){
            return ;
        }
        try {
            // HomeKeepingUtils chooses the shift config that matches the order's book time. If no
            // shift matches, the order is ignored.
            OrgScheduleConfigEntity scheduleConfig = HomeKeepingUtils.getScheduleConfig(orderEntity.getBookTime(), lists);
            if (scheduleConfig == null) {
                return;
            }
            BookScheduleJobInfoBean jobinfo = getScheduleJobInfo(orderEntity.getOrgId(), orderEntity.getOrgType(), orderEntity.getBookTime(), scheduleConfig);
            // Normally the shift bean already exists because resetDayBookScheduleJobInfo created
            // one for every config first. This branch covers a config or org key that was not
            // prepared.
            if (jobinfo == null) {
                jobinfo = new BookScheduleJobInfoBean(scheduleConfig, orderEntity.getOrgId(), orderEntity.getOrgType(), TimeUtils.getBeginOfDay(orderEntity.getBookTime()));
                setScheduleJobInfo(orderEntity.getOrgId(), orderEntity.getOrgType(), orderEntity.getBookTime(), jobinfo);
            }

            boolean isDispatch = isDispatch(orderEntity);
            if (isDispatch) {

                // For a dispatched order, workers are counted from the actual worker–order links
                // for its corp and code, not from the estimate. A null link list adds no workers.
                jobinfo.getHaveDispatchOrderCount().incrementAndGet();

                List<HouseWorkerOrderLinkEntity> workerOrderList = _houseWorkerOrderLinkService.getWorkerLinkOrders(orderEntity.getCorpId(), orderEntity.getCode());
                if (workerOrderList != null) {
                    jobinfo.getHaveDispatchWorkerCount().addAndGet(workerOrderList.size());
                }
            } else {
                jobinfo.getUnDispatchOrderCount().incrementAndGet();
                // An order not yet dispatched adds the estimated head count from
                // computeNeedWorkersOnOrder, which falls back to 2 on errors.
                int needWorkers = computeNeedWorkersOnOrder(orderEntity);
                jobinfo.getUnDispatchWorkerCount().addAndGet(needWorkers);
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 获取门店排班信息列表
     * @param shop
     * @return
     */
    List<OrgScheduleConfigEntity> getScheduleConfigList(ShopInfoEntity shop){
        Preconditions.checkNotNull(shop);

        // If the shop has a corp, the corp's shift configs are used; otherwise the shop's own
        // configs are used. The beans built from these configs are still stored under the shop id.
        CorpInfoEntity corpInfo = _orgService.getOrgCorpInfo(shop);
        Long orgId = shop.getId();
        Integer orgType = OrgTypeEnum.shop.getIndex();
        if (corpInfo != null) {
            orgId = corpInfo.getId();
            orgType = OrgTypeEnum.corp.getIndex();
        }


        List<OrgScheduleConfigEntity> lists = _scheduleConfigService.getScheduleConfigList(orgId, orgType);
        if (lists != null){
            logger.info("shop:{} schedule size:{}", shop.getName(), lists.size());
        }
        return lists;

    }

    /**
     * 分析是否可以预约
     * @param dayJobInfo
     */
    void analysisCanBook(DayScheduleJobInfoBean dayJobInfo) {
        // Shifts are first sorted by start time so that index i-1 and i+1 are the shifts just
        // before and just after shift i.
        if(dayJobInfo == null){
            return;
        }
        try {
            Map<Long, BookScheduleJobInfoBean> scheduleJobInfoBeanMap = dayJobInfo.getScheduleMap();
            List<BookScheduleJobInfoBean> orgScheduleJobList = Lists.newArrayList();
            orgScheduleJobList.addAll(scheduleJobInfoBeanMap.values());
            if (orgScheduleJobList.size() <1){
                return;
            }
            // Sorts in place by comparing start times by subtraction, so earlier shifts come
            // first.
            Collections.sort(orgScheduleJobList, new Comparator<BookScheduleJobInfoBean>() {
                @Override
                public int compare(BookScheduleJobInfoBean o1, BookScheduleJobInfoBean o2) {
                    return  o1.getConfig().getStartTime()-o2.getConfig().getStartTime();
                }
            });

            // Looks up a holiday once, using the org and day of the first shift, because every
            // bean in a day map shares the same org and day.
            OrgHolidaysEntity holidaysEntity = _holidayService.getholidays(orgScheduleJobList.get(0).getOrgId(),orgScheduleJobList.get(0).getOrgType(), orgScheduleJobList.get(0).getDayTime());
            for (int i=0; i<orgScheduleJobList.size(); i++){
                // On a holiday every shift is closed and shows the holiday title as its tip,
                // whatever capacity it has.
                if(holidaysEntity != null){
                    orgScheduleJobList.get(i).setCanBook(0);
                    orgScheduleJobList.get(i).setTipsMsg(holidaysEntity.getTitle());
                }else{
                    // Spare workers equal the available workers minus the dispatched and
                    // still-needed workers of this shift and of its direct neighbours. Example: 10
                    // available, this shift 3, previous 2, next 4 gives 1, so the shift is
                    // bookable. If the next shift needed 5 instead, the result is 0 and the shift
                    // is closed. The first and last shifts subtract only their one neighbour.
                    int left = orgScheduleJobList.get(i).getHouseWorkerCount().get()
                            - orgScheduleJobList.get(i).getHaveDispatchWorkerCount().get()
                            - orgScheduleJobList.get(i).getUnDispatchWorkerCount().get();

                    if (i + 1 < orgScheduleJobList.size()) {
                        left = left
                                - orgScheduleJobList.get(i+1).getHaveDispatchWorkerCount().get()
                                - orgScheduleJobList.get(i+1).getUnDispatchWorkerCount().get();
                    }

                    if (i - 1 >= 0) {
                        left = left
                                - orgScheduleJobList.get(i- 1).getHaveDispatchWorkerCount().get()
                                - orgScheduleJobList.get(i - 1).getUnDispatchWorkerCount().get();
                    }

                    if (left > 0) {
                        orgScheduleJobList.get(i).setCanBook(1);
                    } else {
                        orgScheduleJobList.get(i).setCanBook(0);
                    }
                }
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * 重置分析数据
     * @param shop
     * @param dayTime
     */
    void resetDayBookScheduleJobInfo(ShopInfoEntity shop, Long dayTime, List<OrgScheduleConfigEntity> configLists){
        // With no configs nothing is prepared; analysisScheduleJobInfo already returns earlier in
        // that case.
        if (configLists == null) {
            return;
        }
        if (configLists.isEmpty()) {
            return;
        }
        for (OrgScheduleConfigEntity config:configLists ) {
            // Uses the shop id and the shop type index as the key. For each config, it either
            // creates a fresh bean for the day or clears the existing one with resetJobInfo, so
            // counts from an earlier run do not carry over.
            BookScheduleJobInfoBean jobinfo = getScheduleJobInfo(shop.getId(), OrgTypeEnum.shop.getIndex(), dayTime, config);
            if (jobinfo == null) {
                jobinfo = new BookScheduleJobInfoBean(config, shop.getId(), OrgTypeEnum.shop.getIndex(), TimeUtils.getBeginOfDay(dayTime));
                setScheduleJobInfo(shop.getId(), OrgTypeEnum.shop.getIndex(), dayTime, jobinfo);
            }else{
                jobinfo.resetJobInfo();
            }
        }
    }


    /**
     * 分析一天的排班信息
     * @param shop
     * @param dayTime
     */
    @Override
    public void analysisScheduleJobInfo(ShopInfoEntity shop, Long dayTime) {
        if(shop == null || dayTime == null){
            return;
        }
        List<OrgScheduleConfigEntity> configLists = getScheduleConfigList(shop);
        if (configLists == null || configLists.isEmpty()) {
            logger.warn("shop【id:{} name:{}】 没有班次信息 {}", shop.getId(), shop.getName(), TimeUtils.formatYMDTime(dayTime));
            return;
        }


        // Reads the day under OrgTypeEnum.getType(shop), while the beans are written under
        // OrgTypeEnum.shop. The pre-reset only finds data when both give the same key.
        DayScheduleJobInfoBean dayJobInfo = getDayScheduleJobInfo(shop.getId(), OrgTypeEnum.getType(shop), dayTime);
        if (dayJobInfo != null) {
            // Resets the day and refreshes worker counts before recounting, so beans that are not
            // rebuilt still start clean.
            dayJobInfo.resetJobInfo();
            resetScheduleWorkerCount(dayJobInfo);
        }
        resetDayBookScheduleJobInfo(shop, dayTime, configLists);
        //查询服务单
        Integer pageNum = 0;
        // Pages 200 orders at a time, starting at page 0. The loop stops on an empty page or on a
        // short page: for example 450 orders give pages of 200, 200 and 50, and the 50 ends the
        // loop without a fourth query.
        Integer pageSize = 200;
        long orderCount  =0;
        while (true) {
            List<HouseServiceOrderEntity> orderLists = getOrgServiceOrderList(shop.getId(), OrgTypeEnum.getType(shop), TimeUtils.getBeginOfDay(dayTime), TimeUtils.getTodayEnd(dayTime), pageNum++, pageSize);
            if (orderLists == null || orderLists.size()<1){
                break;
            }

            for (HouseServiceOrderEntity orderEntity: orderLists) {
                analysisScheduleJobInfoOnOrder(orderEntity, configLists);
                orderCount++;
            }

            if (orderLists.size() < pageSize) {
                break;
            }
        }

        // Reads the day again after recounting, because the day entry may have been created during
        // this run. Worker counts are then refreshed for the new beans before the bookable flags
        // are computed from the final totals.
        dayJobInfo = getDayScheduleJobInfo(shop.getId(), OrgTypeEnum.getType(shop), dayTime);
        resetScheduleWorkerCount(dayJobInfo);

        analysisCanBook(dayJobInfo);
    }

    /**
     * 获取门店排班信息
     * @param orgId
     * @param orgType
     * @param startDayTime
     * @param endDayTime
     * @return
     */
    @Override
    public List<BookScheduleJobInfoBean> getbookSceduleJobInfo(Long orgId, Integer orgType, Long startDayTime, Long endDayTime){
        // Null org arguments give an empty list, but an org with no cached entry gives null, so
        // callers must handle both. The day filter is half-open: start is inclusive and end is
        // exclusive, both compared with each day's midnight.
        if (orgId == null || orgType == null){
            return  Lists.newArrayList();
        }
        try {
            OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(orgId, orgType);
            if(orgSchedule == null){
                return null;
            }
            List<BookScheduleJobInfoBean> schedulelists = Lists.newArrayList();
            for(Map.Entry<Long, DayScheduleJobInfoBean> dayEntry: orgSchedule.getScheduleMap().entrySet()){
                DayScheduleJobInfoBean dayScheduleJobInfo = dayEntry.getValue();
                // If either bound is null, the range is ignored and the shifts of every cached day
                // are returned. Order follows map iteration, not time.
                if (startDayTime != null && endDayTime != null){
                    if (dayScheduleJobInfo.getDayTime() >= startDayTime
                            && dayScheduleJobInfo.getDayTime() <  endDayTime){
                        schedulelists.addAll(dayScheduleJobInfo.getScheduleMap().values());
                    }
                }else{
                    schedulelists.addAll(dayScheduleJobInfo.getScheduleMap().values());
                }
            }
            return schedulelists;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
        return Lists.newArrayList();
    }

    /**
     * 处理预约服务单数据
     * @param corpId
     * @param code
     */
    @Override
    public void onBooked4ServiceOrder(Long corpId, String code) {
        try {
            HouseServiceOrderEntity serviceOrderEntity = _serviceOrderService.getOrderByCode(corpId, code);
            // Only shop orders with a real book time trigger a recount. The single day holding the
            // new booking is queued on the IO service instead of rebuilding all 100 days.
            if (serviceOrderEntity.getOrgType() != OrgTypeEnum.shop.getIndex()) {
                return;
            }
            if (serviceOrderEntity.getBookTime() == null || serviceOrderEntity.getBookTime() < 1000) {
                return;
            }
            ShopInfoEntity shop = _shopService.get(serviceOrderEntity.getOrgId());
            GlobalServiceImpl.getIoOperationService().execute(new OrgScheduleAnalysisAsyncImpl(shop, serviceOrderEntity.getBookTime(), this));
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 取消预约服务单数据
     * @param corpId
     * @param code
     * @param oldBookTime
     */
    @Override
    public void onCancelBook4ServiceOrder(Long corpId, String code, Long oldBookTime) {
        try {
            // The order is fetched only to check its org type and org. The day recounted is
            // oldBookTime, the day the booking left, so its freed capacity shows up.
            HouseServiceOrderEntity serviceOrderEntity = _serviceOrderService.getOrderByCode(corpId, code);
            if (serviceOrderEntity.getOrgType() != OrgTypeEnum.shop.getIndex()) {
                return;
            }
            if (oldBookTime == null || oldBookTime < 1000) {
                return;
            }
            ShopInfoEntity shop = _shopService.get(serviceOrderEntity.getOrgId());
            GlobalServiceImpl.getIoOperationService().execute(new OrgScheduleAnalysisAsyncImpl(shop, oldBookTime, this));
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 重置预约排班信息
     * @param orgId
     * @param orgType
     */
    @Override
    public void resetBookScheduleInfo(long orgId, int orgType) {
        long timeNow = System.currentTimeMillis();
        try {
            // For a shop, its cached days are cleared and its whole window from now is queued
            // again. For a corp, the same is done for every shop listed by getCorpShops. Other org
            // types do nothing.
            if (orgType == OrgTypeEnum.shop.getIndex()) {
                ShopInfoEntity shop = _shopService.get(orgId);
                OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(shop.getId(), OrgTypeEnum.getType(shop));
                if (orgSchedule != null){
                    // Clearing removes days outside the new window too, so only the re-analysed
                    // days remain once the queued tasks finish.
                    orgSchedule.getScheduleMap().clear();
                }
                analysisOrgSchedule(shop, timeNow);
            }else if (orgType == OrgTypeEnum.corp.getIndex()){
                List<ShopInfoEntity> shopList = _shopService.getCorpShops(orgId, null);
                if(shopList == null || shopList.isEmpty()){
                    logger.warn("公司ID{} 没有任何门店!!!", orgId);
                    return;
                }
                for (ShopInfoEntity shop: shopList) {
                    OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(shop.getId(), OrgTypeEnum.getType(shop));
                    if (orgSchedule != null){
                        orgSchedule.getScheduleMap().clear();
                    }
                    analysisOrgSchedule(shop, timeNow);
                }
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }
}
