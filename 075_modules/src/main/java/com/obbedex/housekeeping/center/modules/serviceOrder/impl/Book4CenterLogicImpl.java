/*
 * Keeps per-organization, per-day and per-shift booking statistics in an in-memory Guava cache,
 * and decides from them whether each shift can still take bookings. An hourly scheduled task, plus
 * the booking, cancellation and reset callbacks, queue asynchronous per-day analyses for shops.
 * analysisScheduleJobInfo rebuilds one day: it pages through that day's orders and adds each
 * order's dispatched or still-needed worker counts to its shift. It then refreshes available
 * worker counts from attendance records and marks each shift bookable or not. Other components
 * read the results through getbookSceduleJobInfo.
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
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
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
    /**
     * Number of consecutive days that analysisOrgSchedule queues per shop, counted from the
     * current instant; with 100, offsets 0 to 99 days are covered.
     */
    final static Integer MAX_BOOK_DAY = 100;
    @Inject
	IHouseServiceOrderService _serviceOrderService;
    @Inject
    IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
    @Inject
    IOrgScheduleConfigService _scheduleConfigService;
    @Inject
    IOrgHolidaysService _holidayService;
    @Inject
    IUserAttendanceInfoService _userAttendanceInfoService;
    @Inject
    IHouseWorkerService _houseWorkerService;
    @Inject
    IGoodsPriceService _goodsPriceService;
    @Inject
    IShopService _shopService;
    @Inject
    IOrgService _orgService;
    @Inject
    IScheduleService _scheduleService;
    
    
    /**
     * This is the only store of computed schedule state: org key, then day start, then schedule
     * config id. Entries expire two days after they were last read or written, and the hourly
     * job reads them long before that.
     */
    LoadingCache<String, OrgScheduleJobInfoBean> _orgScheduleJobCache 
        = CacheBuilder.newBuilder().expireAfterAccess(2, java.util.concurrent.TimeUnit.DAYS).build(new OrgScheduleJobCacheLoader(this));
    @Inject
    public Book4CenterLogicImpl(){
        
    }

    /**
     * load returns null for every key, so under Guava's contract a get on a key that was never
     * stored throws instead of loading. Entries only appear through setScheduleJobInfo's
     * putIfAbsent, and getOrgScheduleJobInfo turns that throw into null. The _service reference is
     * stored but load does not read it.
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
    /**
     * Runnable handed to the schedule service by init; each run re-queues analysis of every shop
     * over the whole booking window.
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
    /**
     * Registers the recurring shop analysis with the schedule service. It passes
     * TimeUnit.MINUTES.toMillis(1)/3 = 20,000 ms and one hour in milliseconds as the timing
     * values. Within this class only this method registers that task.
     */
    @Override
    public void init() {
        _scheduleService.addFixedDelayTask(new OrgScheduleJobThread(this), 
                TimeUnit.MINUTES.toMillis(1)/3, 
                1*TimeUnit.HOURS.toMillis(1));
    }

    /**
     * Queues one asynchronous analysis per day for the shop, at timeNow plus i whole days; for
     * example, with timeNow at 10:00 today, i=1 is 10:00 tomorrow. The shop, that instant and this
     * instance are passed to each task. An exception while queuing stops the remaining days and is
     * only logged.
     */
    void analysisOrgSchedule(ShopInfoEntity shop, long timeNow){
        try{
            for(int i=0; i<MAX_BOOK_DAY; i++){
                long times = timeNow + i*TimeUnit.DAYS.toMillis(1);
                GlobalServiceImpl.getIoOperationService().execute(new OrgScheduleAnalysisAsyncImpl(shop, times, this));
            }
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }
    }
    /**
     * The clock is read once, so every shop's 100-day window starts from the same instant. A null
     * or empty shop list only logs a warning and queues nothing.
     */
    void analysisOrgSchedule(){
        List<ShopInfoEntity> shopList = _shopService.getAllShops();
        if(shopList==null || shopList.isEmpty()){
            logger.warn("系统没有任何门店!!!");
            return;
        }
        long timeNow = System.currentTimeMillis();
        for(ShopInfoEntity shop : shopList){
            analysisOrgSchedule(shop, timeNow);
        }
    }
    /**
     * An order counts as dispatched only when it has a real booking time and a progress value
     * other than none. A null booking time or one below 1000 ms is treated as unset. A null order
     * fails the precondition, which is caught and yields false, as does any other exception.
     */
    boolean isDispatch(HouseServiceOrderEntity orderEntity){
        try{
            Preconditions.checkNotNull(orderEntity);
            if (orderEntity.getBookTime()==null || orderEntity.getBookTime() < 1000L) return false;
            if (orderEntity.getOrderProgress() == null) return false;
            if (orderEntity.getOrderProgress()!=Order4ProgressEnum.none.getIndex()){
                return true;
            }
            return false;
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            return false;
        }
    }
    /**
     * Builds the key as orgId, "+", orgType; for example, org 15 of type 1 gives "15+1". Because
     * the loader yields null, get throws for a key never stored, and the catch turns that into
     * null, so null means nothing is cached for this org yet. Null arguments throw before the try
     * and are not caught here.
     */
    OrgScheduleJobInfoBean getOrgScheduleJobInfo(Long orgId, Integer orgType){
        Preconditions.checkNotNull(orgId);
        Preconditions.checkNotNull(orgType);
        try{
            String key = orgId + "+" + orgType;
            OrgScheduleJobInfoBean orgSchedule = _orgScheduleJobCache.get(key);
            return orgSchedule;
        }catch(Exception e){
            return null;
        }
    }
    /**
     * Finds the day bucket by the start of the day containing times, so any instant within one day
     * reaches the same bucket. When the org has no entry, dereferencing the null org bean throws
     * and is caught. So a missing org, a missing day and a null argument all give null.
     */
    DayScheduleJobInfoBean getDayScheduleJobInfo(Long orgId, Integer orgType, Long times){
        try{
            Preconditions.checkNotNull(orgId);
            Preconditions.checkNotNull(orgType);
            Preconditions.checkNotNull(times);
            OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(orgId, orgType);
            Long dayTime = TimeUtils.getBeginOfDay(times);
            DayScheduleJobInfoBean daySchedule = orgSchedule.getScheduleMap().get(dayTime);
            if(daySchedule!=null){
                return daySchedule;
            }
            return null;
        }catch(Exception e){
            return null;
        }
    }
    /**
     * Narrows to the shift stored under the config's id within that day. Returns null when the
     * org, the day or the shift has no entry, or when any argument is null.
     */
    BookScheduleJobInfoBean getScheduleJobInfo(Long orgId, Integer orgType, Long times, OrgScheduleConfigEntity scheduleConfig){
        try{
            Preconditions.checkNotNull(orgId);
            Preconditions.checkNotNull(orgType);
            Preconditions.checkNotNull(times);
            Preconditions.checkNotNull(scheduleConfig);
            DayScheduleJobInfoBean daySchedule = getDayScheduleJobInfo(orgId, orgType, times);
            if(daySchedule==null){
                return null;
            }
            return daySchedule.getScheduleMap().get(scheduleConfig.getId());
        }catch(Exception e){
            return null;
        }
    }
    /**
     * Creates the org entry when absent, then the day bucket when absent, and stores the shift
     * bean under its config's id, replacing any bean already there for that id. bean and its
     * config must be non-null, or this throws to the caller.
     */
    void setScheduleJobInfo(Long orgId, Integer orgType, Long times, BookScheduleJobInfoBean bean){
        Preconditions.checkNotNull(orgId);
        Preconditions.checkNotNull(orgType);
        Preconditions.checkNotNull(times);
        OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(orgId, orgType);
        String key = orgId + "+" + orgType;
        if(orgSchedule==null){
            OrgScheduleJobInfoBean created = new OrgScheduleJobInfoBean(orgId, orgType);
            // putIfAbsent on the cache's map view returns the bean already stored, or null when
            // created was inserted. When two threads race, both therefore end up updating the same
            // stored bean rather than one replacing the other.
            orgSchedule = _orgScheduleJobCache.asMap().putIfAbsent(key, created);
            if(orgSchedule==null){
                orgSchedule = created;
            }
        }
        Long dayTime = TimeUtils.getBeginOfDay(times);
        DayScheduleJobInfoBean daySchedule = orgSchedule.getScheduleMap().get(dayTime);
        if(daySchedule==null){
            daySchedule = new DayScheduleJobInfoBean(dayTime);
            orgSchedule.getScheduleMap().put(dayTime, daySchedule);
        }
        daySchedule.getScheduleMap().put(bean.getConfig().getId(), bean);
    }
    /**
     * 添加了一个订单，统计需要施工的人数
     * @param orderEntity
     */
    int computeNeedWorkersOnOrder(HouseServiceOrderEntity orderEntity){
        // Estimates workers for an order that is not yet dispatched. The result is 4 only when a
        // price is found for the order's goods, type, policy and specs, that price uses the
        // homeArea policy, and the goods value exceeds 20000. A missing price, another policy, a
        // value of 20000 or less, or an exception gives 2; a null order gives 0.
        if(orderEntity==null) return 0;
        try{
            GoodsPriceEntity goodsPriceEntity = _goodsPriceService.getGoodPrice(orderEntity.getGoodsId(), orderEntity.getGoodsType(), orderEntity.getPricePolicy(), 
                    orderEntity.getSpecs(), 1);
            if(goodsPriceEntity==null){
                return 2;
            }
            if(goodsPriceEntity.getPricePolicy()!=PricePolicyEnum.homeArea.getIndex()){
                return 2;
            }
            if(orderEntity.getGoodsValue()>20000){
                return 4;
            }
            return 2;
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            return 2;
        }
    }
    /**
     * Fetches one page of an org's orders in the none, sured, working or finished progress states,
     * with the earliest booking first. Booking time must lie strictly between startTime and
     * endTime, so an order booked exactly at either bound is not returned. A null bound or a query
     * failure yields an empty list rather than null, which the caller's paging loop treats as the
     * last page.
     */
    List<HouseServiceOrderEntity> getOrgServiceOrderList(Long orgId,
            Integer orgType, Long startTime, Long endTime, Integer pageNum,
            Integer pageSize) {
        if(orgId==null || orgType==null || startTime==null || endTime==null){
            return Lists.newArrayList();
        }
        try{
            
            Wheres wheres = Wheres.where().equal("orgId", orgId).equal("orgType", orgType)
                    .lt("bookTime", endTime).gt("bookTime", startTime).orderAsc("bookTime");
            wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex()).
                    orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                    .orEqual("orderProgress", Order4ProgressEnum.working.getIndex()).orEqual("orderProgress", Order4ProgressEnum.finished.getIndex()));
            List<HouseServiceOrderEntity> lists = _serviceOrderService.findOrdersBySql(wheres, pageNum, pageSize);
            return lists;
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }
    }
    /**
     * 范围内计算可用的阿姨
     * @param orgId
     * @param orgType
     * @param dayTime
     * @param startTime4Day
     * @param endTime4Day
     * @return
     */
    int computeOrgCanWorkCount(Long orgId, Integer orgType, Long dayTime, Integer startTime4Day, Integer endTime4Day){
        //先获取到所有可用的阿姨数量
        try{
            
            // Starts from the org's total worker count and subtracts one for each attendance
            // record that makes a worker unavailable. With no records the total is returned
            // unchanged, and an exception returns 0. Example: 8 workers with three records for a
            // 9–12 shift: one of type none (skipped), one without times (subtracted), one 13–15
            // (no overlap) gives 7.
            int totalWorkerCount = _houseWorkerService.getWorkerCount(orgId, orgType);
            List<UserAttendanceInfoEntity> lists = _userAttendanceInfoService.getAttendanceInfoList4houseworker(orgId, orgType, dayTime);
            if(lists==null || lists.isEmpty()){
                return totalWorkerCount;
            }
            int notworkers = 0;
            for(UserAttendanceInfoEntity info : lists){
                if(info.getAttendanceType()==AttendanceTypeEnum.none.getIndex()) continue;//全天可用
                // A record without both times counts as unavailable for the whole day, whatever
                // the shift.
                if(info.getStartTime()==null || info.getEndTime()==null){//不在工作时间
                    notworkers ++;
                    continue;
                }
                if(startTime4Day!=null && endTime4Day!=null){
                    // A worker counts as busy if the shift start, or else the shift end, falls in
                    // [record start, record end), or if the record starts inside the shift. The
                    // continue stops one worker being subtracted
                    // twice. For example, shift 9–12 and record 11–14: only the end (12) hits, so
                    // one is subtracted.
                    if(startTime4Day>=info.getStartTime() && startTime4Day<info.getEndTime()){
                        notworkers ++;
                        continue;
                    }
                    
                    if((endTime4Day>=info.getStartTime() && endTime4Day<info.getEndTime())
                            || (info.getStartTime()>=startTime4Day && info.getStartTime()<endTime4Day)){
                        notworkers ++ ;
                    }
                }else{
                    // Without shift bounds no overlap can be tested, so every timed record whose
                    // type is not none counts as unavailable.
                    notworkers ++;
                }
            }
            return totalWorkerCount-notworkers;
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }
    /**
     * Recomputes available workers for each shift of the day from attendance, using that shift's
     * own start and end, and overwrites its houseWorkerCount. A null day or shift map is ignored.
     * An exception stops the remaining shifts and is only logged.
     */
    void resetScheduleWorkerCount(DayScheduleJobInfoBean dayScheduleJob){
        if(dayScheduleJob==null) return;
        try{
            Map<Long, BookScheduleJobInfoBean> jobInfoBeanMap = dayScheduleJob.getScheduleMap();
            if(jobInfoBeanMap==null) return;
            for(Map.Entry<Long, BookScheduleJobInfoBean> entry : jobInfoBeanMap.entrySet()){
                BookScheduleJobInfoBean job = entry.getValue();
                int canWorkersCount = computeOrgCanWorkCount(job.getOrgId(), job.getOrgType(), job.getDayTime(),
                        job.getConfig().getStartTime(), job.getConfig().getEndTime());
                job.getHouseWorkerCount().set(canWorkersCount);
            }
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }
    }
    /**
     * Adds one order to its shift's counters. HomeKeepingUtils.getScheduleConfig picks the shift
     * from the booking time, and a missing shift bean is created and stored first. The bean stored
     * is the same jobinfo object, so the increments below land in the cache. Orders without a real
     * booking time are skipped, and orders matching no shift are logged by code.
     */
    void analysisScheduleJobInfoOnOrder(HouseServiceOrderEntity orderEntity, List<OrgScheduleConfigEntity> lists){ 
        if(orderEntity==null || orderEntity.getBookTime()==null || orderEntity.getBookTime() < 1000L) return;
        try{
            OrgScheduleConfigEntity scheduleConfig = HomeKeepingUtils.getScheduleConfig(orderEntity.getBookTime(), lists);
            if(scheduleConfig==null){
                logger.error("订单{} 没有班次信息", orderEntity.getCode());
                return;
            }
            BookScheduleJobInfoBean jobinfo = getScheduleJobInfo(orderEntity.getOrgId(), orderEntity.getOrgType(), orderEntity.getBookTime(), scheduleConfig);
            if(jobinfo==null){//如果没有 新建
                jobinfo = new BookScheduleJobInfoBean(scheduleConfig, orderEntity.getOrgId(), orderEntity.getOrgType(), TimeUtils.getBeginOfDay(orderEntity.getBookTime()));
                setScheduleJobInfo(orderEntity.getOrgId(), orderEntity.getOrgType(), orderEntity.getBookTime(), jobinfo);
            }
            //先确定 是否已经派单 如果没有派单 则确定要几个阿姨
            boolean isDispatch = isDispatch(orderEntity);
            // A dispatched order adds one order and the number of worker links found for its corp
            // and code. Any other order adds one order and the computeNeedWorkersOnOrder estimate.
            if(isDispatch){
                jobinfo.getHaveDispatchOrderCount().incrementAndGet();
                List<HouseWorkerOrderLinkEntity> workerOrderList = _houseWorkerOrderLinkService.getWorkerLinkOrders(orderEntity.getCorpId(), orderEntity.getCode());
                if(workerOrderList!=null){
                    jobinfo.getHaveDispatchWorkerCount().addAndGet(workerOrderList.size());
                }
            }else{
                jobinfo.getUnDispatchOrderCount().incrementAndGet();
                int needWorkers = computeNeedWorkersOnOrder(orderEntity);
                jobinfo.getUnDispatchWorkerCount().addAndGet(needWorkers);
            }
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }
    }
    
    /**
     * Chooses whose shift configs apply. When _orgService finds a corp for the shop, the corp's id
     * and the corp type are used; otherwise the shop's own id and the shop type. A null shop fails
     * the precondition, and that exception reaches the caller.
     */
    List<OrgScheduleConfigEntity> getScheduleConfigList(ShopInfoEntity shop){
        Preconditions.checkNotNull(shop);
        CorpInfoEntity corpInfo = _orgService.getOrgCorpInfo(shop);
        Long orgId = shop.getId();
        Integer orgType = OrgTypeEnum.shop.getIndex();
        if(corpInfo!=null){
            orgId = corpInfo.getId();
            orgType = OrgTypeEnum.corp.getIndex();
        }
        List<OrgScheduleConfigEntity> lists = _scheduleConfigService.getScheduleConfigList(orgId, orgType);
        return lists;
    }
    /**
     * Sorts the day's shifts by start time, then sets canBook to 1 when available workers stay
     * above zero after subtracting the workers dispatched and still needed. The subtraction covers
     * this shift and the shifts immediately before and after it; the first shift has no previous
     * one and the last has no next one.
     */
    void analysisCanBook(DayScheduleJobInfoBean dayJobInfo){
        if(dayJobInfo==null) return;
        try{
            Map<Long, BookScheduleJobInfoBean> scheduleJobInfoBeanMap = dayJobInfo.getScheduleMap();
            List<BookScheduleJobInfoBean> orgScheduleJobList = Lists.newArrayList();
            orgScheduleJobList.addAll(scheduleJobInfoBeanMap.values());
            if(orgScheduleJobList.size()<1) return;
            //按时间排序
            Collections.sort(orgScheduleJobList, new Comparator<BookScheduleJobInfoBean>(){

                @Override
                public int compare(BookScheduleJobInfoBean o1,
                        BookScheduleJobInfoBean o2) {
                    return o1.getConfig().getStartTime()-o2.getConfig().getStartTime();
                }
            
            });
            // One holiday lookup serves every shift, using the org and day of the earliest shift.
            // When a holiday record exists, every shift is marked 0 regardless of its counts.
            OrgHolidaysEntity holidaysEntity = _holidayService.getholidays(orgScheduleJobList.get(0).getOrgId(), 
                    orgScheduleJobList.get(0).getOrgType(), 
                    orgScheduleJobList.get(0).getDayTime());
            for(int i=0; i<orgScheduleJobList.size(); i++){
                if (holidaysEntity!=null){//如果是节假日
                    orgScheduleJobList.get(i).setCanBook(0);
                    continue;
                }
                // Example: 10 available; this shift has 2 dispatched and 2 needed; the next needs
                // 3 and the previous 2. That gives 10-4-3-2 = 1, so canBook is 1; a result of 0 or
                // less gives 0.
                int left = orgScheduleJobList.get(i).getHouseWorkerCount().get()
                        -orgScheduleJobList.get(i).getHaveDispatchWorkerCount().get()
                        -orgScheduleJobList.get(i).getUnDispatchWorkerCount().get();
                if(i+1<orgScheduleJobList.size()){//是否需要判断下一个班次？
                    BookScheduleJobInfoBean next = orgScheduleJobList.get(i+1);
                    left = left -next.getHaveDispatchWorkerCount().get()
                            -next.getUnDispatchWorkerCount().get();
                }
                if(i-1>=0){//是否需要判断上一个班次？
                    BookScheduleJobInfoBean prev = orgScheduleJobList.get(i-1);
                    left = left-prev.getHaveDispatchWorkerCount().get()
                            -prev.getUnDispatchWorkerCount().get();
                }
                if(left>0){
                    orgScheduleJobList.get(i).setCanBook(1);
                    continue;
                }else{
                    orgScheduleJobList.get(i).setCanBook(0);
                }
                    
            }
            
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }
    }
    /**
     * 分析 某日 所有班次 派单情况
     * @param shop
     * @param dayTime
     */
    @Override
    public void analysisScheduleJobInfo(ShopInfoEntity shop, Long dayTime){
        if(shop==null || dayTime==null)
            return;
        // With no shift configs nothing can be bucketed, so the day is left untouched apart from a
        // warning.
        List<OrgScheduleConfigEntity> configLists = getScheduleConfigList(shop);
        if(configLists == null || configLists.isEmpty()){
            logger.warn("shop【id:{} name:{}】 没有班次信息", shop.getId(), shop.getName());
            return;
        }
        
        //1：计算本班次已经派单数量
        //2：计算本班次可派单数量
        //3：计算本班次待派单数量
        //4：计算可预约
        
        DayScheduleJobInfoBean dayJobInfo = getDayScheduleJobInfo(shop.getId(), 
                OrgTypeEnum.getType(shop), dayTime);//获取到本机构本天的班次数据
        // The order loop below only adds to the counters, so an existing day bucket goes through
        // resetJobInfo and a worker-count refresh before the orders are replayed.
        if(dayJobInfo!=null){//有数据 需要清空重新分析一次
            dayJobInfo.resetJobInfo();
            resetScheduleWorkerCount(dayJobInfo);
        }
        // Pages of 200 start at page 0, and pageNum++ passes the current page before advancing.
        // The loop ends on an empty page or one shorter than 200. For example, 450 orders take
        // pages of 200, 200 and 50, while exactly 400 need a third query that returns nothing.
        Integer pageNum = 0;
        Integer pageSize = 200;
        long orderCount=0;
        do{
             List<HouseServiceOrderEntity> orderLists = getOrgServiceOrderList(shop.getId(), 
                     OrgTypeEnum.getType(shop), 
                     TimeUtils.getBeginOfDay(dayTime), 
                     TimeUtils.getTodayEnd(dayTime), 
                     pageNum++, pageSize);
            if(orderLists==null || orderLists.size()<1) break;
            for(HouseServiceOrderEntity orderEntity : orderLists){
                analysisScheduleJobInfoOnOrder(orderEntity, configLists);
                orderCount++;
            }
            if(orderLists.size()<pageSize) break;
        }while(true);
        // The bucket is fetched again because the order loop may have created it. If it is still
        // missing, an empty shift bean is stored for each config, so the day still gets worker
        // counts and a bookable flag.
        dayJobInfo = getDayScheduleJobInfo(shop.getId(), 
                OrgTypeEnum.getType(shop), dayTime);//获取到本机构本天的班次数据
        if(dayJobInfo==null){//没有订单怎么办 还是需要统计一下
            for(OrgScheduleConfigEntity config : configLists){
                BookScheduleJobInfoBean jobinfo = getScheduleJobInfo(shop.getId(), OrgTypeEnum.shop.getIndex(), dayTime, config);
                if(jobinfo==null){
                    jobinfo = new BookScheduleJobInfoBean(config, shop.getId(), OrgTypeEnum.shop.getIndex(), TimeUtils.getBeginOfDay(dayTime));
                    setScheduleJobInfo(shop.getId(), OrgTypeEnum.shop.getIndex(), dayTime, jobinfo);
                }
            }
            dayJobInfo = getDayScheduleJobInfo(shop.getId(), 
                    OrgTypeEnum.getType(shop), dayTime);
        }
        //更新本班次的服务人数
        resetScheduleWorkerCount(dayJobInfo);
        //分析班次信息处 可预约标识
        analysisCanBook(dayJobInfo);
        logger.info("shop:{} {} 订单数量:{} 分析完毕", shop.getName(), TimeUtils.formatYMDHMSTime(dayTime), orderCount);
    }
    
    
    /**
     * Collects shift beans from each cached day whose start lies in [startDayTime, endDayTime);
     * when either bound is null, every cached day is included. A null org argument or an exception
     * gives an empty list, but an org with no cached entry gives null, so callers must handle
     * both.
     */
    @Override
    public List<BookScheduleJobInfoBean> getbookSceduleJobInfo(Long orgId, Integer orgType, Long startDayTime, Long endDayTime){
        if(orgId==null || orgType==null) return Lists.newArrayList();
        try{
            OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(orgId, orgType);
            if(orgSchedule==null) return null;
            List<BookScheduleJobInfoBean> schedulelists = Lists.newArrayList();
            for(Map.Entry<Long, DayScheduleJobInfoBean> dayEntry : orgSchedule.getScheduleMap().entrySet()){
                DayScheduleJobInfoBean dayScheduleJobInfo = dayEntry.getValue();
                if(startDayTime!=null && endDayTime!=null){
                    if(dayScheduleJobInfo.getDayTime() >= startDayTime && dayScheduleJobInfo.getDayTime()< endDayTime){
                        schedulelists.addAll(dayScheduleJobInfo.getScheduleMap().values());
                    }
                }else{
                    schedulelists.addAll(dayScheduleJobInfo.getScheduleMap().values());
                }
            }
            return schedulelists;
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }
    }
    /**
     * Queues an asynchronous analysis at the order's booking time for shop orders only. Orders of
     * other org types, and orders without a real booking time (null or below 1000), are ignored. A
     * null order from getOrderByCode throws on dereference and is only logged.
     */
    @Override
    public void onBooked4ServiceOrder(Long corpId, String code){
        //先查询服务订单
        try{
            HouseServiceOrderEntity serviceOrderEntity =  _serviceOrderService.getOrderByCode(corpId, code);
            if(serviceOrderEntity.getOrgType() != OrgTypeEnum.shop.getIndex()){//如果是公司 不需要执行分析
                return;
            }
            if(serviceOrderEntity.getBookTime() == null || serviceOrderEntity.getBookTime() < 1000){
                return;
            }
            ShopInfoEntity shop = _shopService.get(serviceOrderEntity.getOrgId());
            //分析该条订单的预约时间内 预约数量的信息 影响本时间段以及前一个和后一个时间段
            GlobalServiceImpl.getIoOperationService().execute(new OrgScheduleAnalysisAsyncImpl(shop, serviceOrderEntity.getBookTime(), this));
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }
        
        
    }
    /**
     * Same flow as a new booking, but the analysis runs at oldBookTime, the slot the order left.
     * The order's current booking time is not consulted.
     */
    @Override
    public void onCancelBook4ServiceOrder(Long corpId, String code, Long oldBookTime){
        try{
            HouseServiceOrderEntity serviceOrderEntity =  _serviceOrderService.getOrderByCode(corpId, code);
            if(serviceOrderEntity.getOrgType() != OrgTypeEnum.shop.getIndex()){//如果是公司 不需要执行分析
                return;
            }
            if(oldBookTime == null || oldBookTime < 1000){
                return;
            }
            ShopInfoEntity shop = _shopService.get(serviceOrderEntity.getOrgId());
            GlobalServiceImpl.getIoOperationService().execute(new OrgScheduleAnalysisAsyncImpl(shop, oldBookTime, this));
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Clears every cached day for the shop, or for each shop of the corp, then queues a fresh
     * 100-day analysis from now. Days outside that window therefore stay absent after the reset.
     * Other org types do nothing, and an exception, such as a null shop, is logged and ends the
     * reset, including for any remaining corp shops.
     */
    @Override
    public void resetBookScheduleInfo(long orgId, int orgType) {
        long timeNow = System.currentTimeMillis();
        try{
            if(orgType==OrgTypeEnum.shop.getIndex()){
                ShopInfoEntity shop = _shopService.get(orgId);
                OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(shop.getId(), OrgTypeEnum.getType(shop));
                if(orgSchedule!=null)
                    orgSchedule.getScheduleMap().clear();
                analysisOrgSchedule(shop, timeNow);
                return;
            }
            if(orgType==OrgTypeEnum.corp.getIndex()){//公司就是将底下所有门店进行分析
                List<ShopInfoEntity> shopList = _shopService.getCorpShops(orgId, null);
                if(shopList==null || shopList.isEmpty()){
                    logger.warn("公司ID{} 没有任何门店!!!", orgId);
                    return;
                }
                for(ShopInfoEntity shop : shopList){
                    OrgScheduleJobInfoBean orgSchedule = getOrgScheduleJobInfo(shop.getId(), OrgTypeEnum.getType(shop));
                    if(orgSchedule!=null)
                        orgSchedule.getScheduleMap().clear();
                    analysisOrgSchedule(shop, timeNow);
                }
                return;
            }
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }
    }
}
