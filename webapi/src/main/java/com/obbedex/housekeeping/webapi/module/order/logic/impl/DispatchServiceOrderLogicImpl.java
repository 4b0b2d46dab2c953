/*
 * Proposes workers for a batch of house-service orders without assigning anything in the shown
 * code. preAutoDispatch loads the corporation's shift configs and each order, reports invalid
 * orders at once, sorts the rest by priority, then handles them one by one. For each order,
 * computeDispatchInfo derives the team size and the minutes per worker. A shift is matched to the
 * booking time. Address-linked workers are tried first, then selectWorker filters the order's
 * organisation staff by attendance, booking conflicts and job skill. One excludeUserMap is shared
 * across the batch so a worker is proposed for at most one order per call.
 */
package com.obbedex.housekeeping.webapi.module.order.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.PreDispatchWorkerResultVO;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl.HouseWorkerOrderLinkLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsWorkEfficiencyDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DispatchServiceOrderLogicImpl {
    protected static final Logger logger = LoggerFactory.getLogger(DispatchServiceOrderLogicImpl.class);

    /**
     * Supplies the efficiency configs that computeDispatchInfo uses to turn an order's goods value
     * into person-hours.
     */
    @Inject
    IGoodsWorkEfficiencyDBLogic _goodsWorkEfficiency;

    /**
     * Loads orders by id in the batch and by corp and code when finding a worker's other orders of
     * the day.
     */
    @Inject
    protected IHouseServiceOrderLogic _houseWorkerOrderLogic;


    @Inject
    IOrgPdServiceLogic _orgPdProductLogic;

    @Inject
    IGoodsLogic _goodsLogic;

    @Inject
    IMyJobInfoDBLogic _jobLogic;

    @Inject
    IHouseWorkerUserLogic _workerUserLogic;

    @Inject
    IOrgScheduleConfigDBLogic _scheduleConfigLogic;

    @Inject
    IAddressWorkerLinkDBLogic _addressWorkerLinkLogic;

    /**
     * Gives both the conflict count used by canHouseWorkerUserWork and the worker's orders of the
     * day used by computeServiceDistance.
     */
    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;

    /**
     * Result of computeDispatchInfo: code 0 with needWorker and estimatedServiceTime filled, or
     * code -1 with errorMsg and the counts left at 0.
     */
    public static class DispatchOrderInfo {
        public int code = 0;
        public String errorMsg;
        public int needWorker = 0;
        /**
         * Minutes each worker is expected to spend, i.e. per-worker hours times 60, not the total
         * person-minutes of the order.
         */
        public int estimatedServiceTime = 0;

    }

    /**
     * Returns null only when the corporation has no shift config, with the reason written to msg;
     * otherwise every order id yields one result. Orders failing validation are appended first in
     * input order, then dispatched orders follow in priority order.
     */
    public List<PreDispatchWorkerResultVO> preAutoDispatch(PlatformUserEntity dispatchUser, List<Long> orderIdList, MsgResponse msg) {
        //匹配班次
        List<OrgScheduleConfigEntity> orgScheduleList = _scheduleConfigLogic.getScheduleConfigListFromCache(dispatchUser.getCorpId(),
                OrgTypeEnum.corp.getIndex());
        // Every order's booking time must later be matched against these shifts, so the batch
        // cannot proceed without them.
        if (orgScheduleList == null || orgScheduleList.size() < 1) {
            msg.setCode(-1L);
            msg.setMsg("缺失公司排班设置");
            return null;
        }
        List<PreDispatchWorkerResultVO> voList = Lists.newArrayList();
        List<HouseServiceOrderEntity> orderList = Lists.newArrayList();
        for (Long serviceOrderid : orderIdList) {
            HouseServiceOrderEntity serviceOrder = (HouseServiceOrderEntity) _houseWorkerOrderLogic.get(serviceOrderid);
            //检查订单
            if (serviceOrder == null) {
                PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                vo.setCode(-1l);
                vo.setMsg("订单不存在");
                vo.setServiceOrderId(serviceOrderid);
                vo.setServiceOrderCode("");
                voList.add(vo);
                continue;
            }
            // The goods value is divided in computeDispatchInfo and added into the sort weight, so
            // an order without it cannot be placed or sized.
            if (serviceOrder.getGoodsValue() == null) {
                PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                vo.setCode(-1l);
                vo.setMsg("订单缺失产品数值");
                vo.setServiceOrderId(serviceOrder.getId());
                vo.setServiceOrderCode(serviceOrder.getCode());
                HouseServiceOrderVO serviceOrderVO = new HouseServiceOrderVO(serviceOrder);
                vo.setServiceOrderVO(serviceOrderVO);
                voList.add(vo);
                continue;
            }
            Long bookTime = serviceOrder.getBookTime();
            if (bookTime == null) {
                PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                vo.setCode(-1l);
                vo.setMsg("没有预约时间");
                vo.setServiceOrderId(serviceOrder.getId());
                vo.setServiceOrderCode(serviceOrder.getCode());
                HouseServiceOrderVO serviceOrderVO = new HouseServiceOrderVO(serviceOrder);
                vo.setServiceOrderVO(serviceOrderVO);
                voList.add(vo);
                continue;
            }
            // Customer coordinates are needed later when candidates are ranked by distance to the
            // order.
            if (!HomeKeepingUtils.isValidLatLng(serviceOrder.getCustomerLat(), serviceOrder.getCustomerLng())) {
                PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                vo.setCode(-1l);
                vo.setMsg("订单地址没有经纬度信息");
                vo.setServiceOrderId(serviceOrder.getId());
                vo.setServiceOrderCode(serviceOrder.getCode());
                HouseServiceOrderVO serviceOrderVO = new HouseServiceOrderVO(serviceOrder);
                vo.setServiceOrderVO(serviceOrderVO);
                voList.add(vo);
                continue;
            }
            orderList.add(serviceOrder);

        }
        // Higher-weighted orders are dispatched first, so they get first pick of workers before
        // excludeUserMap fills up.
        Collections.sort(orderList, new ServiceOrderComparator());

        // Keyed and valued by worker id; only whether a key is present is ever checked. Shared by
        // all orders of this call.
        Map<Long, Long> excludeUserMap = Maps.newHashMap();
        for (HouseServiceOrderEntity orderEntity : orderList) {
            PreDispatchWorkerResultVO vo = preAutoDispatch(orderEntity, orgScheduleList, excludeUserMap);
            if (vo != null) {
                voList.add(vo);
            }
        }
        return voList;
    }

    /**
     * Always returns a result object: an error code and message when sizing, shift matching or
     * selection fails, or the chosen workers copied in on success.
     */
    PreDispatchWorkerResultVO preAutoDispatch(HouseServiceOrderEntity orderEntity, List<OrgScheduleConfigEntity> scheduleConfigList, Map<Long, Long> excludeUserMap) {


        PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();

        HouseServiceOrderVO serviceOrderVO = new HouseServiceOrderVO(orderEntity);
        vo.setServiceOrderVO(serviceOrderVO);
        vo.setServiceOrderId(orderEntity.getId());
        vo.setServiceOrderCode(orderEntity.getCode());

        DispatchOrderInfo dispatchInfo = computeDispatchInfo(orderEntity);
        if (dispatchInfo.code < 0) {
            vo.setCode((long) dispatchInfo.code);
            vo.setMsg(dispatchInfo.errorMsg);
            logger.error("订单:{} 计算人力资源失败:{}", orderEntity.getCode(), dispatchInfo.errorMsg);
            return vo;
        }
        logger.warn("订单:{} 要求{}人，预估时间:{}分钟", orderEntity.getCode(), dispatchInfo.needWorker, dispatchInfo.estimatedServiceTime);
        //匹配班次
        OrgScheduleConfigEntity scheduleConfig = HomeKeepingUtils.getScheduleConfig(orderEntity.getBookTime(), scheduleConfigList);
        if (scheduleConfig == null) {
            vo.setCode(-1l);
            vo.setMsg("预约时间没有班次信息");
            return vo;
        }
        //第一次通过关联表选择员工
        List<HouseWorkerUserEntity> addressWorkerList = _addressWorkerLinkLogic.getLinkList4HouseWorkerFromCache(orderEntity.getCustomerAddressid());
        // Workers linked to the customer's address get priority. When they cannot cover the whole
        // team, the general selection below runs, and the address workers already examined stay
        // excluded from it.
        if (addressWorkerList != null && addressWorkerList.size() > 0) {
            boolean isOk = preCustomerNeedDispatch(orderEntity,
                    scheduleConfig,
                    dispatchInfo,
                    addressWorkerList,
                    excludeUserMap,
                    vo);
            if (isOk) {
                return vo;
            }
        }
        //通过一般方式选择员工
        List<HouseWorkerUserEntity> selectUserList = selectWorker(dispatchInfo.needWorker, scheduleConfig, dispatchInfo, orderEntity, excludeUserMap, vo);
        if (selectUserList == null) {
            logger.error("选择失败:{}", orderEntity.getCode());
            return vo;
        }
        // A list shorter than needWorker is reported as a failure instead of proposing a partial
        // team.
        if (selectUserList.size() == dispatchInfo.needWorker) {
            vo.copyHouseWorker(selectUserList);
            return vo;
        } else {
            logger.error("订单:{} 无法选择{}人员,只能选择{}人", orderEntity.getCode(), dispatchInfo.needWorker, selectUserList.size());
            vo.setCode(-1l);
            vo.setMsg("无法选择" + dispatchInfo.needWorker + "员工");
            return vo;
        }
    }

    /**
     * 是否预约了专属阿姨
     */

    boolean preCustomerNeedDispatch(HouseServiceOrderEntity orderEntity,
                                    OrgScheduleConfigEntity scheduleConfig,
                                    DispatchOrderInfo dispatchInfo,
                                    List<HouseWorkerUserEntity> addressWorkerList,
                                    Map<Long, Long> excludeUserMap,
                                    PreDispatchWorkerResultVO vo2
    ) {
        // Only the booking-conflict check from canHouseWorkerUserWork is applied here; attendance
        // and job skill are not checked. Returns true and sets code 0 only when enough workers
        // qualify; on false, vo2 is left unchanged.
        if (addressWorkerList == null || addressWorkerList.size() < 1) {
            return false;
        }
        List<HouseWorkerUserEntity> workerList = Lists.newArrayList();
        int useWorkers = 0;
        // Address-linked workers are tried in list order. Every worker examined is put into
        // excludeUserMap, whether or not they qualify, including the one that completes the
        // required count.
        for (HouseWorkerUserEntity worker : addressWorkerList) {
            if (excludeUserMap.get(worker.getId()) != null) {
                continue;
            }
            boolean isCan = canHouseWorkerUserWork(worker, dispatchInfo, scheduleConfig, orderEntity);
            if (isCan) {
                useWorkers++;
                workerList.add(worker);
            }
            excludeUserMap.put(worker.getId(), worker.getId());
            // Stops as soon as the team is full, so later address workers stay unexamined and
            // remain available to other orders.
            if (useWorkers >= dispatchInfo.needWorker) {
                break;
            }
        }
        if (workerList.size() >= dispatchInfo.needWorker) {
            vo2.setCode(0l);
            vo2.setMsg("");
            vo2.copyHouseWorker(workerList);
            return true;
        }
        return false;
    }


    /**
     * Goods value divided by (efficiency × 100) gives person-hours. For example, goods value 30000
     * with efficiency 50 gives 30000 / 5000 = 6 person-hours: more than 2, so the loop tries 2
     * people, gets 3 hours ≤ 4, and returns needWorker 2 with 180 minutes.
     */
    public DispatchOrderInfo computeDispatchInfo(HouseServiceOrderEntity orderEntity) {
        DispatchOrderInfo info = new DispatchOrderInfo();
        info.code = 0;
        info.errorMsg = "";

        if (orderEntity == null) {
            info.code = -1;
            info.errorMsg = "服务订单错误";
            return info;
        }
        GoodsWorkEfficiencyEntity workEfficiency = getWorkEfficiency(orderEntity);
        if (workEfficiency == null) {
            info.code = -1;
            info.errorMsg = "订单产品没有工作效率配置";
            return info;
        }

        logger.warn("商品{} 工作效率:{}", orderEntity.getGoodsName(), workEfficiency.getEfficiencyValue());
        // The efficiency is truncated to an int and scaled by 100, the same scale
        // getWorkEfficiency applies to its goods-value ranges.
        double efficiency = workEfficiency.getEfficiencyValue().intValue() * 100.0;
        double peopleHours = (1.0 * orderEntity.getGoodsValue().longValue()) / efficiency;
        // Small jobs go to one worker with no 4-hour cap. For example, goods value 8000 with
        // efficiency 50 gives 1.6 hours, so the result is 1 worker and 96 minutes.
        if (peopleHours <= 2) {
            info.needWorker = 1;
            info.estimatedServiceTime = (int) Math.round(peopleHours * 60);
            return info;
        }

        // The loop below can split at most 24 person-hours (6 people × 4 hours), so larger jobs
        // are rejected here.
        if (peopleHours > 24) {
            info.code = -1;
            info.errorMsg = "所需超过24小时人力资源";
            return info;
        }

        // Picks the smallest team from 2 to 6 whose per-worker share is at most 4 hours. For
        // example, 20 person-hours fails at 2 to 4 people and stops at 5 people with 4 hours, i.e.
        // 240 minutes.
        for (int people = 2; people <= 6; ++people) {
            double hours = (peopleHours * 1.0) / people;
            if (hours <= 4) {
                info.needWorker = people;
                info.estimatedServiceTime = (int) Math.round(hours * 60);
                return info;
            }
        }
        // Every person-hours value between 2 and 24 is handled by the loop, so this is reached
        // only when peopleHours is NaN, as when both goods value and efficiency are zero.
        info.code = -1;
        info.errorMsg = "无法计算所需人力资源";
        return info;

    }


    /**
     * Looks up the configs for the order's goods id, type and price policy, then returns the first
     * one whose range, scaled by 100 and inclusive at both ends, holds the goods value. For
     * example, min 10 and max 50 accept goods values 1000 to 5000. Where ranges overlap, list
     * order decides.
     */
    GoodsWorkEfficiencyEntity getWorkEfficiency(HouseServiceOrderEntity orderEntity) {
        Preconditions.checkArgument(orderEntity != null);
        List<GoodsWorkEfficiencyEntity> lists = _goodsWorkEfficiency.getWorkEfficiencyListFromCache(orderEntity.getGoodsId(),
                orderEntity.getGoodsType(), orderEntity.getPricePolicy());
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        for (GoodsWorkEfficiencyEntity efficiency : lists) {
            long min = efficiency.getMinGoodsValue().intValue() * 100;
            long max = efficiency.getMaxGoodsValue().intValue() * 100;
            if (orderEntity.getGoodsValue() >= min &&
                    orderEntity.getGoodsValue() <= max) {
                return efficiency;
            }
        }
        return null;
    }


    /**
     * Only products that are OrgPdServiceEntity carry a job requirement; any other goods type
     * yields null.
     */
    OrgPdServiceEntity getProductByOrder(HouseServiceOrderEntity orderEntity) {
        Preconditions.checkArgument(orderEntity != null);
        GoodsInfoEntity pdInfo = _goodsLogic.getGoods(
                orderEntity.getGoodsType(), orderEntity.getGoodsId(), true);
        if (pdInfo == null) {
            return null;
        }
        if (pdInfo instanceof OrgPdServiceEntity) {
            return (OrgPdServiceEntity) pdInfo;
        }
        return null;
    }

    /**
     * Null means the order has no job requirement: no service product, or no job name or minimum
     * level on it. selectWorker then lets any worker qualify.
     */
    MyJobInfoEntity getNeedJobByOrder(HouseServiceOrderEntity orderEntity) {
        OrgPdServiceEntity pd = getProductByOrder(orderEntity);
        if (pd == null) {
            return null;
        }
        if (pd.getJobMinLevel() == null ||
                StringUtils.isEmpty(pd.getJobName())) {
            return null;
        }

        return _jobLogic.getMyJob(orderEntity.getCorpId(), OrgTypeEnum.corp.getIndex(), pd.getJobName(),
                pd.getJobMinLevel(), true);
    }

    /**
     * Resolves the worker's job record from their job name and skills level. selectWorker matches
     * skills by comparing this record's id with the order's required job id.
     */
    MyJobInfoEntity getHouseWorkerJobInfo(HouseWorkerUserEntity user) {
        if (user == null) {
            return null;
        }
        if (user.getSkillsLevel() == null ||
                StringUtils.isEmpty(user.getJobName())) {
            return null;
        }
        return _jobLogic.getMyJob(user.getCorpId(), OrgTypeEnum.corp.getIndex(), user.getJobName(),
                user.getSkillsLevel(), true);

    }

    /**
     * Rejects a worker who already has a linked order in progress none, sured, working or finished
     * within a window on the booking day. The window runs from shift start to shift end, both in
     * minutes from midnight. When the estimate exceeds the shift length, it ends at shift start
     * plus the estimate instead. For example, a shift of 480 to 1080 with a 180-minute estimate
     * gives 08:00 to 18:00. A 720-minute estimate exceeds the 600-minute shift and gives 08:00 to
     * 20:00.
     */
    public boolean canHouseWorkerUserWork(HouseWorkerUserEntity user,
                                          DispatchOrderInfo dispatchOrderInfo,
                                          OrgScheduleConfigEntity scheduleConfig,
                                          HouseServiceOrderEntity orderEntity) {
        Preconditions.checkArgument(user != null);
        // A zero-minute estimate, which a very small goods value can round to, makes every worker
        // ineligible.
        if (dispatchOrderInfo == null || dispatchOrderInfo.estimatedServiceTime < 1) {
            return false;
        }
        if (orderEntity.getBookTime() == null || orderEntity.getBookTime() < 100) {
            return false;
        }


        long bookTime = orderEntity.getBookTime();
        long bookDayTime = TimeUtils.getBeginOfDay(bookTime);
        long estimatedServiceTime = dispatchOrderInfo.estimatedServiceTime;
        long minBookTime = bookDayTime + (scheduleConfig.getStartTime().intValue()) * TimeUnit.MINUTES.toMillis(1);
        long maxWorkTime = 0;
        if (estimatedServiceTime > (scheduleConfig.getEndTime().intValue() - scheduleConfig.getStartTime().intValue())) {
            //如果预计时间大于班次时间
            maxWorkTime = minBookTime + (estimatedServiceTime) * TimeUnit.MINUTES.toMillis(1);
        } else {
            maxWorkTime = bookDayTime + (scheduleConfig.getEndTime().intValue()) * TimeUnit.MINUTES.toMillis(1);
        }
        try {
            Wheres wheres = Wheres.where().equal("houseWorkerId", user.getId());
            wheres = wheres.and(Wheres.where()
                    .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                    .orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
                    .orEqual("orderProgress", Order4ProgressEnum.finished.getIndex()));
            // The whole shift window is checked, not just the booking time, so any counted order
            // in that shift blocks the worker.
            long orderCount = _houseWorkerOrderLinkLogic.getCountBySql(HouseWorkerOrderLinkLogicImpl.genOrderCountSql(wheres, minBookTime, maxWorkTime));
            if (orderCount >= 1) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any failure while counting is logged and treated as not available.
            logger.error(e.getMessage(), e);
        }

        return false;
    }

    /**
     * Ranks orders by weight, largest first: 100000 when desc1 is non-empty, plus
     * (PricePolicyEnum.getCount() − price policy) × 100, plus the goods value. For example, with a
     * count of 3, policy 1 and goods value 5000 with desc1 set, the weight is 100000 + 200 + 5000
     * = 105200. The goods value is added unscaled, so a large enough value can outrank the desc1
     * bonus.
     */
    class ServiceOrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            HouseServiceOrderEntity s1 = (HouseServiceOrderEntity) o1;
            HouseServiceOrderEntity s2 = (HouseServiceOrderEntity) o2;
            int weight1 = 0;
            int weight2 = 0;
            if (StringUtils.isNotEmpty(s1.getDesc1())) {
                weight1 = 100000;
            }
            if (StringUtils.isNotEmpty(s2.getDesc1())) {
                weight2 = 100000;
            }

            if (s1.getPricePolicy() != null) {
                int dif = PricePolicyEnum.getCount() - s1.getPricePolicy().intValue();
                weight1 += dif * 100;
            }
            if (s2.getPricePolicy() != null) {
                int dif = PricePolicyEnum.getCount() - s2.getPricePolicy().intValue();
                weight2 += dif * 100;
            }
            weight1 += s1.getGoodsValue();
            weight2 += s2.getGoodsValue();
            return weight2 - weight1;
        }
    }

    /**
     * Filters the organisation's workers by exclusion, attendance and booking conflicts. With
     * exactly userCount candidates, all are taken if the job requirement is met by at least one.
     * With more, the nearest are taken while one slot is kept for a skilled worker. Failures set
     * vo2's code and message and return null.
     */
    public List<HouseWorkerUserEntity> selectWorker(
            int userCount,
            OrgScheduleConfigEntity scheduleConfig,
            DispatchOrderInfo dispatchInfo,
            HouseServiceOrderEntity orderEntity,
            Map<Long, Long> excludeUserMap,
            PreDispatchWorkerResultVO vo2
    ) {
        if (userCount < 1) {
            return null;
        }
        try {
            List<HouseWorkerUserEntity> userList = _workerUserLogic.getHouswWorkerByOrgFromCache(orderEntity.getOrgId(),
                    orderEntity.getOrgType());
            // The total staff count is checked first, before any per-worker filtering, as a quick
            // exit.
            if (userList == null || userList.size() < userCount) {
                vo2.setMsg("门店人员不足");
                vo2.setCode(-1l);
                return null;
            }
            List<HouseWorkerUserEntity> selectUserList = Lists.newArrayList();
            for (HouseWorkerUserEntity user : userList) {
                //已经被选定的不能重复选定
                if (excludeUserMap.get(user.getId()) != null) {
                    continue;
                }
                //判定员工星期和时间是否符合
                if (!_userAttendanceLogic.canUserWorker(user, orderEntity.getBookTime())) {
                    continue;
                }
                boolean isCan = canHouseWorkerUserWork(user, dispatchInfo, scheduleConfig, orderEntity);
                if (!isCan) {
                    continue;
                }
                selectUserList.add(user);
            }

            // The order's job requirement is resolved once and reused by both branches below.
            MyJobInfoEntity OrderJobInfoEntity = null;
            OrderJobInfoEntity = getNeedJobByOrder(orderEntity);
            if (selectUserList.size() < userCount) {
                vo2.setMsg("人员无法满足要求");
                vo2.setCode(-1l);
                return null;
            }
            if (selectUserList.size() == userCount) {
                // no job requirement on the product means any worker qualifies
                boolean jobSkilMeet = OrderJobInfoEntity == null;
                // One worker holding the required job is enough; the others in the team need not
                // match it.
                for (HouseWorkerUserEntity user : selectUserList) {
                    MyJobInfoEntity userJobInfo = getHouseWorkerJobInfo(user);
                    if (userJobInfo != null && OrderJobInfoEntity != null) {
                        if (userJobInfo.getId().longValue() == OrderJobInfoEntity.getId().longValue()) {
                            jobSkilMeet = true;
                        }
                    }
                }
                // Only a successful team is marked excluded here; on a skill failure these workers
                // remain available to later orders.
                if (jobSkilMeet) {
                    for (HouseWorkerUserEntity user : selectUserList) {
                        excludeUserMap.put(user.getId(), user.getId());
                    }
                }

                if (!jobSkilMeet) {
                    vo2.setMsg("无法满足:订单服务产品所需的技能人员要求");
                    vo2.setCode(-1l);
                    return null;
                }
                return selectUserList;
            }

            // The distance is stored on the worker entity because HouseWorkerComparator reads it
            // from there.
            for (HouseWorkerUserEntity user : selectUserList) {
                Double distance = computeServiceDistance(user, orderEntity);
                user.setDistance(distance);
            }
            Collections.sort(selectUserList, new HouseWorkerComparator());

            // Until a skilled worker is seen, at most userCount − 1 unskilled workers are taken,
            // leaving a slot for one. For example, with userCount 3 and sorted [a, b, c, d] where
            // only d is skilled: a and b are taken, c is skipped, d is taken, giving [a, b, d].
            List<HouseWorkerUserEntity> selectUserList2 = Lists.newArrayList();
            boolean jobSkilMeet = false;
            for (HouseWorkerUserEntity user : selectUserList) {
                if (OrderJobInfoEntity != null) {

                    if (!jobSkilMeet) {
                        MyJobInfoEntity userJobInfo = getHouseWorkerJobInfo(user);
                        if (userJobInfo != null) {
                            if (userJobInfo.getId().longValue() == OrderJobInfoEntity.getId().longValue()) {
                                jobSkilMeet = true;
                            }
                        }
                    }

                } else {
                    jobSkilMeet = true;
                }
                if (jobSkilMeet) {
                    selectUserList2.add(user);
                    // Workers are excluded as they are added, so on the skill failure below, those
                    // already added stay in excludeUserMap.
                    excludeUserMap.put(user.getId(), user.getId());
                } else if (selectUserList2.size() < (userCount - 1)) {
                    selectUserList2.add(user);
                    excludeUserMap.put(user.getId(), user.getId());
                }
                if (selectUserList2.size() >= userCount) {
                    break;
                }

            }
            if (!jobSkilMeet) {
                vo2.setMsg("无法满足:订单服务产品所需的技能人员要求");
                vo2.setCode(-1l);
                return null;
            }

            return selectUserList2;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * With no linked orders on the booking day, measures from the worker's home to the customer.
     * Otherwise it measures from another of the worker's orders that day, found by the loop below.
     * Stored coordinates are scaled integers, divided by GeoUtils.SCALE before the distance call.
     * Returns null for invalid coordinates or any exception.
     */
    private Double computeServiceDistance(HouseWorkerUserEntity workerUser, HouseServiceOrderEntity dispatchOrder) {

        try {
            Long minTime = TimeUtils.getBeginOfDay(dispatchOrder.getBookTime());
            Long maxTime = TimeUtils.getTodayEnd(dispatchOrder.getBookTime());
            List<HouseWorkerOrderLinkEntity> orderLinkEntityList = _houseWorkerOrderLinkLogic.getOrderListByHouseWorker(
                    workerUser.getId(),
                    minTime,
                    maxTime
            );
            if (orderLinkEntityList == null || orderLinkEntityList.size() < 1) {
                if (!HomeKeepingUtils.isValidLatLng(workerUser.getHomeLat(), workerUser.getHomeLng())) {
                    return null;
                }
                if (!HomeKeepingUtils.isValidLatLng(dispatchOrder.getCustomerLat(), dispatchOrder.getCustomerLng())) {
                    return null;
                }

                double distance = GeoUtils.GetDistance(workerUser.getHomeLat() * 1.0 / GeoUtils.SCALE, workerUser.getHomeLng() * 1.0 / GeoUtils.SCALE,
                        dispatchOrder.getCustomerLat() * 1.0 / GeoUtils.SCALE, dispatchOrder.getCustomerLng() * 1.0 / GeoUtils.SCALE);
                return distance;

            }
            HouseServiceOrderEntity preOrder = null;
            // preOrder is set before the time check. It therefore ends as the first listed order
            // booked after this one, or as the last listed order when none is later.
            for (HouseWorkerOrderLinkEntity linkEntity : orderLinkEntityList) {
                HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(
                        linkEntity.getCorpId(),
                        linkEntity.getOrderCode(),
                        true
                );
                long diff = dispatchOrder.getBookTime() - serviceOrderEntity.getBookTime();
                preOrder = serviceOrderEntity;
                if (diff < 0) {
                    break;
                }
            }
            if (preOrder == null) {
                return null;
            }
            if (!HomeKeepingUtils.isValidLatLng(preOrder.getCustomerLat(), preOrder.getCustomerLng())) {
                return null;
            }
            if (!HomeKeepingUtils.isValidLatLng(dispatchOrder.getCustomerLat(), dispatchOrder.getCustomerLng())) {
                return null;
            }

            double distance = GeoUtils.GetDistance(preOrder.getCustomerLat() * 1.0 / GeoUtils.SCALE, preOrder.getCustomerLng() * 1.0 / GeoUtils.SCALE,
                    dispatchOrder.getCustomerLat() * 1.0 / GeoUtils.SCALE, dispatchOrder.getCustomerLng() * 1.0 / GeoUtils.SCALE);
            return distance;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;

    }

    /**
     * Sorts ascending by rounded distance; a null distance counts as Integer.MAX_VALUE, so those
     * workers come last. For example, 1.4 against 2.6 gives 1 − 3 = −2, putting the nearer worker
     * first.
     */
    class HouseWorkerComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            HouseWorkerUserEntity s1 = (HouseWorkerUserEntity) o1;
            HouseWorkerUserEntity s2 = (HouseWorkerUserEntity) o2;
            long weight1 = Integer.MAX_VALUE;
            long weight2 = Integer.MAX_VALUE;
            if (s1.getDistance() != null) {
                weight1 = Math.round(s1.getDistance());
            }
            if (s2.getDistance() != null) {
                weight2 = Math.round(s2.getDistance());
            }

            return (int) (weight1 - weight2);

        }
    }


}
