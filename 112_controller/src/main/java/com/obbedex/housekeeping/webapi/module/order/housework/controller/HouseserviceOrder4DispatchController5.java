/*
 * Builds and commits worker teams for house-service orders in two HTTP steps: preAutoDispatch
 * proposes a team for each of up to 20 chosen orders, and autoDispatch commits the teams the
 * client sends back. For each order, the proposal finds the booking time, the shift that contains
 * it and that shift's neighbours. It then tries three sources of workers in turn: workers linked
 * to the customer's address, workers from the customer's recent orders, and a pick from the
 * organisation's staff. One exclude map, keyed by worker id as a string, is shared across the
 * orders of a request, so a worker proposed for one order is not offered for a later one.
 * Committing re-checks each worker, splits the income ratio evenly, requires exactly one chief,
 * then writes the worker links and the order's new progress.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.AutoDispatchReqVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.PreAutoDispatchReqVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.PreDispatchWorkerResultVO;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.order.vo.ScheduleBookInfoVO;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both endpoints answer with a ListMsgResponse whose data holds one PreDispatchWorkerResultVO per
 * order. A failure for a single order is reported in that VO's code and msg, while the top-level
 * code stays 0 unless login, permission or parsing fails.
 */
@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/business5")
@Produces(MediaType.APPLICATION_JSON)
public class HouseserviceOrder4DispatchController5 extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(HouseserviceOrder4DispatchController5.class);

    /**
     * Order store for this controller: it loads orders by id, saves the dispatched order and
     * supplies the customer's past worker teams.
     */
    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;
    @Inject
    IOrderCommentLogLogic _orderCommentLogLogic;
    @Inject
    IHouseWorkerUserLogic _houseWorkerLogic;
    /**
     * Worker–order links: queried for the same-day clash check and the day's load, and written by
     * dispatchHouseWorker when an order is committed.
     */
    @Inject
    IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
    @Inject
    IOrderFinanceInfoDBLogic _orderFinanceLogic;
    /**
     * Attendance checks come in two forms here: (entity, time) returns a boolean in selectWorker,
     * and (id, user type, time) returns a MsgResponse where a negative code means the worker
     * cannot work then.
     */
    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    @Inject
    IOrgScheduleConfigDBLogic _orgScheduleConfigLogic;
    /**
     * Maps a customer address to the workers linked with it; only testDispatchByAddressUser uses
     * it.
     */
    @Inject
    IAddressWorkerLinkDBLogic _addressWorkerLinkLogic;
    @Inject
    IUserAddressLogic _userAddressLogic;
    @Inject
    IGoodsPriceLogic _goodsPriceLogic;

    /**
     * Tests whether a timestamp falls inside a shift. The time is turned into minutes since the
     * start of its day and checked against the half-open range [startTime, endTime). bookTime must
     * be non-null because it is unboxed before any check.
     */
    public static boolean timeIsInBookSchedule(Long bookTime,ScheduleBookInfoVO bookScheduleInfo) {
        // Milliseconds since the day began, divided by 60000. For example, 09:30 gives 570; with a
        // shift of 540 to 720 that is inside, and 12:00 gives 720, which is outside.
        Long timeInDay =  (bookTime - TimeUtils.getBeginOfDay(bookTime))/TimeUnit.MINUTES.toMillis(1L);
        if (bookScheduleInfo == null){
            return false;
        }
        if (bookScheduleInfo.getStartTime() == null || bookScheduleInfo.getEndTime() == null) {
            return false;
        }
        if (timeInDay >= bookScheduleInfo.getStartTime() && timeInDay < bookScheduleInfo.getEndTime()) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether a worker is free for a booking. A null bookTime passes at once, and a
     * booking outside the chosen shift fails at once. Otherwise the worker's same-day links in an
     * active progress are loaded, and any link falling in the booked shift or in the shift just
     * before or after blocks the worker. So a worker with an order at 10:00 cannot be given the
     * morning shift or either shift next to it.
     */
    public boolean canHouseWorkerUserWork(HouseWorkerUserEntity user,Long bookTime,ScheduleBookInfoVO preScheduleInfo,ScheduleBookInfoVO bookScheduleInfo,ScheduleBookInfoVO lastScheduleInfo){
        Preconditions.checkArgument(user!=null);
        if (bookTime == null){
            return true;
        }
        if (bookScheduleInfo == null) {
            return false;
        }
        if (!timeIsInBookSchedule(bookTime,bookScheduleInfo)){
            return false;
        }
        // The day's first and last instants bound the link query to the booking's calendar day.
        Long dayBegin = TimeUtils.getTodayBegin(bookTime);
        Long dayEnd = TimeUtils.getTodayEnd(bookTime);
        //先判断服务订单数量
        Wheres wheres = Wheres.where().equal("houseWorkerId",user.getId()).lt("bookTime",dayEnd).gt("bookTime",dayBegin);
        // Only links whose progress is none, sured, working or finished count as occupying the
        // worker; links in any other progress do not block.
        wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex()).orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                .orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
                .orEqual("orderProgress", Order4ProgressEnum.finished.getIndex()));
        List<HouseWorkerOrderLinkEntity> lists = _orderHouseWorkerLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class,wheres,0,5);
        // No active links that day means nothing can clash, so the worker is free.
        if (lists == null || lists.size() < 1){
            return true;
        }
        // preScheduleInfo and lastScheduleInfo are null when the booked shift is the first or last
        // of the day, so only the sides that exist are checked.
        for (HouseWorkerOrderLinkEntity linkEntity : lists){
            if (timeIsInBookSchedule(linkEntity.getBookTime(),bookScheduleInfo)){
                return false;
            }
            if (preScheduleInfo != null && timeIsInBookSchedule(linkEntity.getBookTime(),preScheduleInfo)){
                return false;
            }
            if (lastScheduleInfo != null && timeIsInBookSchedule(linkEntity.getBookTime(),lastScheduleInfo)){
                return false;
            }
        }
        return true;
    }

    /**
     * Picks up to userCount workers of one organisation for a booking. It returns null on missing
     * input, on exceptions, or when the organisation has fewer workers than requested. Otherwise
     * it returns a list that may be shorter than userCount, so callers compare the size
     * themselves. excludeUserMap must be non-null and is only read here.
     */
    public List<HouseWorkerUserEntity> selectWorker(Long orgId,Integer orgType, int userCount,Long bookTime,ScheduleBookInfoVO preScheduleInfo,ScheduleBookInfoVO bookScheduleInfo,ScheduleBookInfoVO lastScheduleInfo,Map<String,String> excludeUserMap) {
        if (orgId == null || orgType == null || bookTime == null || userCount < 1
                || bookScheduleInfo == null) {
            return null;
        }
        try {
            // Selection for one organisation runs under one lock, keyed by the strings of orgId
            // and orgType joined together. For example, orgId 12 with orgType 3 gives
            // selectWorker_123. Nothing is written inside the lock.
            synchronized(_globalService.getLockObj("selectWorker_" + orgId+orgType)) {
                List<HouseWorkerUserEntity> userList = _houseWorkerLogic.getHouswWorkerByOrg(orgId, orgType);
                // This compares the raw headcount before attendance filtering, so passing it does
                // not mean enough workers are free.
                if (userList == null || userList.size() < userCount) {
                    return null;
                }
                // Holds only workers who pass attendance for bookTime. HashMap iteration order,
                // not the order of userList, decides which free workers are taken first.
                Map<Long, HouseWorkerUserEntity> userMap = Maps.newHashMap();
                for (HouseWorkerUserEntity user : userList) {
                    boolean canUserWok = _userAttendanceLogic.canUserWorker(user, bookTime);
                    if (!canUserWok) {
                        continue;
                    }
                    userMap.put(user.getId(), user);
                }
                int selectCount = 0;
                List<HouseWorkerUserEntity> selectUserList = Lists.newArrayList();
                //获取当天的订单
                List<HouseWorkerOrderLinkEntity> linkList = _orderHouseWorkerLinkLogic.getHouseWorkerListByCount(orgId,orgType,bookTime);
                if (linkList != null && linkList.size() > 0) {
                    // Used only as a set of workers who already have an order that day; a worker
                    // with several links keeps just the last one.
                    Map<Long, HouseWorkerOrderLinkEntity> workerOrderMap = Maps.newHashMap();
                    for (HouseWorkerOrderLinkEntity link : linkList) {
                        if (link.getHouseWorkerId() == null || link.getHouseWorkerId() < 1L) {
                            continue;
                        }
                        workerOrderMap.put(link.getHouseWorkerId(), link);
                    }
                    //先选择没有订单的
                    for (Map.Entry<Long, HouseWorkerUserEntity> entityEntry : userMap.entrySet()) {
                        HouseWorkerOrderLinkEntity workerLink = workerOrderMap.get(entityEntry.getValue().getId());
                        if (workerLink != null) {
                            continue;
                        }
                        if (excludeUserMap.get(entityEntry.getValue().getId()+"") != null){
                            continue;
                        }
                        selectUserList.add(entityEntry.getValue());
                        selectCount++;
                        if (selectCount >= userCount) {
                            break;
                        }
                    }
                    //如果不够,选择 有订单的
                    for (HouseWorkerOrderLinkEntity link : linkList) {
                        if (selectCount >= userCount) {
                            break;
                        }
                        if (link.getHouseWorkerId() == null || link.getHouseWorkerId() < 1L) {
                            continue;
                        }
                        if (excludeUserMap.get(link.getHouseWorkerId()+"") != null){
                            continue;
                        }
                        // A null here means the worker failed attendance or is not in the
                        // organisation's list, so the worker is skipped.
                        HouseWorkerUserEntity userEntity = userMap.get(link.getHouseWorkerId());
                        if (userEntity == null) {
                            continue;
                        }
                        boolean canWork = canHouseWorkerUserWork(userEntity,bookTime,preScheduleInfo,bookScheduleInfo,lastScheduleInfo);
                        if (!canWork) {
                            continue;
                        }
                        selectUserList.add(userEntity);
                        selectCount++;
                        if (selectCount >= userCount) {
                            break;
                        }
                    }
                } else {
                    // With no links that day nobody can clash, so any available, non-excluded
                    // worker is taken until the count is met.
                    logger.warn("当天家政工 没有订单, 要求的家政工数量:{}", userCount);
                    for (Map.Entry<Long, HouseWorkerUserEntity> entityEntry : userMap.entrySet()) {
                        if (excludeUserMap.get(entityEntry.getValue().getId()+"") != null){
                            continue;
                        }
                        selectUserList.add(entityEntry.getValue());
                        selectCount++;
                        if (selectCount >= userCount) {
                            break;
                        }
                    }
                }
                return selectUserList;
            }
        } catch (Exception e) {
            // On an exception the result is null, which callers treat the same as having too few
            // workers.
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns the index of the first shift whose [startTime, endTime) contains the booking's
     * minute of day, or null. For example, with shifts [480,720) and [720,1080), a booking at
     * 13:00 is minute 780 and gives index 1. The index, not the shift itself, is returned so the
     * caller can also take the neighbouring shifts.
     */
    public static Integer getBookScheduleInfo(Long bookTime, List<ScheduleBookInfoVO> lists) {
        if (bookTime == null || lists == null || lists.size() < 1) {
            return null;
        }
        Long timeInDay =  (bookTime - TimeUtils.getBeginOfDay(bookTime))/TimeUnit.MINUTES.toMillis(1L);
        for (Integer i = 0 ; i< lists.size();i++) {
            ScheduleBookInfoVO config = lists.get(i);
            // A shift with a missing bound met before any match ends the search with null, even if
            // a later shift would have matched.
            if (config.getStartTime() == null || config.getEndTime() == null) {
                return null;
            }
            if (config.getStartTime() <= timeInDay && timeInDay < config.getEndTime()) {
                return i;
            }
        }
        return null;
    }

    /**
     * Builds one proposal per order id, in input order. Orders without a usable time, without
     * shift data or with no matching shift get codes -1, -10 and -11. Workers accepted for earlier
     * orders go into excludeUserMap, so later orders in the same batch cannot reuse them. Any
     * exception returns null for the whole batch.
     */
    List<PreDispatchWorkerResultVO> preAutoDispatch(List<Long> orderIdList, List<OrgScheduleConfigEntity> orgScheduleList) {
        try {
            List<PreDispatchWorkerResultVO> voList = Lists.newArrayList();
            Map<String,String> excludeUserMap = Maps.newHashMap();
            for (Long serviceOrderid : orderIdList) {
                HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic.get(serviceOrderid);
                Long bookTime = null;
                // Times at or below 10000 ms count as unset. The booking time is used when it is
                // set, otherwise the intention time; for example, a bookTime of 0 with a set
                // intention time uses the intention time.
                if (serviceOrder.getBookTime() == null || serviceOrder.getBookTime() <= 10000L) {
                    if (serviceOrder.getIntentionTime() != null && serviceOrder.getIntentionTime() > 10000L) {
                        bookTime = serviceOrder.getIntentionTime();
                    }
                } else {
                    bookTime = serviceOrder.getBookTime();
                }
                if (bookTime == null) {
                    PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                    vo.setCode(-1L);
                    vo.setMsg("没有预约或者意向时间");
                    vo.setServiceOrderId(serviceOrderid);
                    voList.add(vo);
                    continue;
                }
                // Shift list for the order's organisation on the booking day; the matched shift's
                // index picks the neighbours below.
                List<ScheduleBookInfoVO> bookInfoList = _globalService.getBookScheduleInfoList(serviceOrder.getOrgId(),serviceOrder.getOrgType(),bookTime);
                if (bookInfoList == null || bookInfoList.isEmpty()) {
                    PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                    vo.setCode(-10L);
                    vo.setMsg("获取预约班次信息失败");
                    vo.setServiceOrderId(serviceOrderid);
                    voList.add(vo);
                    continue;
                }

                Integer bookScheduleIndex = getBookScheduleInfo(bookTime, bookInfoList);
                if (bookScheduleIndex == null) {
                    PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                    vo.setCode(-11L);
                    vo.setMsg("预约时间没有匹配的班次信息");
                    vo.setServiceOrderId(serviceOrderid);
                    voList.add(vo);
                    continue;
                }
                ScheduleBookInfoVO bookScheduleInfo = bookInfoList.get(bookScheduleIndex);
                ScheduleBookInfoVO preScheduleInfo = null;
                // The first shift has no earlier neighbour and the last has no later one; these
                // stay null and the clash check then ignores that side.
                if (bookScheduleIndex - 1 >= 0){
                    preScheduleInfo = bookInfoList.get(bookScheduleIndex-1);
                }
                ScheduleBookInfoVO lastScheduleInfo = null;
                if (bookScheduleIndex +1 < bookInfoList.size()){
                    lastScheduleInfo = bookInfoList.get(bookScheduleIndex+1);
                }
                PreDispatchWorkerResultVO vo = preAutoDispach(serviceOrder, bookTime,preScheduleInfo, bookScheduleInfo,lastScheduleInfo,excludeUserMap);
                // A failed or empty proposal is passed on as it is. A null one is replaced by a
                // generic -1 result, whose bookTime is the order's stored bookTime and may
                // therefore be unset when the intention time was used.
                if (vo == null || vo.getCode().longValue() != 0 || vo.getHouseWorkerList() == null) {
                    if (vo == null) {
                        vo = new PreDispatchWorkerResultVO();
                        vo.setServiceOrderId(serviceOrder.getId());
                        vo.setServiceOrderCode(serviceOrder.getCode());
                        vo.setBookTime(serviceOrder.getBookTime());
                        vo.setMsg("失败");
                        vo.setCode(-1L);
                    }
                    voList.add(vo);
                    continue;
                }
                // Overwrites the identifying fields and code so every success carries the order,
                // its code, the derived bookTime and an order view.
                vo.setServiceOrderId(serviceOrder.getId());
                vo.setServiceOrderCode(serviceOrder.getCode());
                vo.setBookTime(bookTime);
                HouseServiceOrderVO serviceOrderVO = new HouseServiceOrderVO(serviceOrder);
                vo.setServiceOrderVO(serviceOrderVO);
                vo.setMsg("");
                vo.setCode(0L);
                voList.add(vo);
                // Reserves this order's workers for the rest of the batch.
                for (HouseWorkerVO workerVO : vo.getHouseWorkerList()){
                    excludeUserMap.put(workerVO.getId()+"",workerVO.getId()+"");
                }
                //判断负责人
                boolean haveChief = false;
                for (HouseWorkerVO userVO : vo.getHouseWorkerList()){
                    if(userVO.getChief() == null){
                        userVO.setChief(0);
                    }
                    if (userVO.getChief().intValue()==1){
                        haveChief = true;
                        break;
                    }
                }
                if ((!haveChief) && vo.getHouseWorkerList().size() >0){
                    vo.getHouseWorkerList().get(0).setChief(1);
                }
            }
            return voList;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    //测试从用户地址 分配
    PreDispatchWorkerResultVO testDispatchByAddressUser(HouseServiceOrderEntity serviceOrderEntity, Long bookTime,ScheduleBookInfoVO preScheduleInfo, ScheduleBookInfoVO bookScheduleInfo,ScheduleBookInfoVO lastScheduleInfo,Map<String,String> excludeUserMap) {
        try {
            //判断客户历史地址关系
            if (serviceOrderEntity == null || bookScheduleInfo == null) {
                return null;
            }
            if (bookTime == null) {
                return null;
            }
            if (serviceOrderEntity.getCustomerAddressid() == null || serviceOrderEntity.getCustomerAddressid() < 1L) {
                return null;
            }

            List<HouseWorkerUserEntity> workerList = _addressWorkerLinkLogic.getLinkList4HouseWorker(serviceOrderEntity.getCustomerAddressid());
            if (workerList == null || workerList.isEmpty()) {
                return null;
            }
            List<HouseWorkerUserEntity> disPatchUserList = Lists.newArrayList();

            for (HouseWorkerUserEntity user : workerList) {
                if (excludeUserMap.get(user.getId()+"") != null){
                    continue;
                }
                MsgResponse canWorkerMsg = _userAttendanceLogic.canUserWorker(user.getId(), UserTypeEnum.houseworker.getIndex(), bookTime);
                // A negative attendance code means the worker is off or unavailable at bookTime.
                if (canWorkerMsg.getCode() < 0) {
                    continue;
                }
                if (canHouseWorkerUserWork(user,bookTime,preScheduleInfo,bookScheduleInfo,lastScheduleInfo)) {
                    disPatchUserList.add(user);
                }
            }
            if (disPatchUserList.size() < 1) {
                return null;
            }
            disPatchUserList.get(0).setChief(1);
            //不在当前考虑服务作用量
            if (disPatchUserList.size() == workerList.size()) {
                PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                vo.setBookTime(bookTime);
                vo.setServiceOrderId(serviceOrderEntity.getId());
                vo.setScheduleConfig(bookScheduleInfo);
                vo.setCode(0L);
                vo.copyHouseWorker(disPatchUserList);
                return vo;
            }
            // A copy is made so the caller's batch map is not changed; the batch map only grows in
            // preAutoDispatch after a proposal succeeds.
            Map<String,String> excludeUserMap1 = Maps.newHashMap(excludeUserMap);
            for (HouseWorkerUserEntity user : disPatchUserList) {
                excludeUserMap1.put(user.getId()+"", user.getId()+"");
            }
            List<HouseWorkerUserEntity> selectUserList1 = selectWorker(serviceOrderEntity.getOrgId(),serviceOrderEntity.getOrgType(),workerList.size()-disPatchUserList.size(),bookTime,preScheduleInfo,bookScheduleInfo,lastScheduleInfo,excludeUserMap1);
            if (selectUserList1 == null || selectUserList1.size()< workerList.size()-disPatchUserList.size()){
                PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                vo.setBookTime(bookTime);
                vo.setServiceOrderId(serviceOrderEntity.getId());
                vo.setScheduleConfig(bookScheduleInfo);
                vo.setCode(-10L);
                vo.setMsg("门店没有多余的员工了");
                return vo;
            }
            disPatchUserList.addAll(selectUserList1);
            PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
            vo.setBookTime(bookTime);
            vo.setScheduleConfig(bookScheduleInfo);
            vo.setServiceOrderId(serviceOrderEntity.getId());
            vo.setCode(0L);
            vo.copyHouseWorker(disPatchUserList);
            return vo;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    //测试从客户最近的服务记录
    PreDispatchWorkerResultVO testDispatchByCustomer(HouseServiceOrderEntity serviceOrderEntity, Long bookTime,ScheduleBookInfoVO preScheduleInfo, ScheduleBookInfoVO bookScheduleInfo, ScheduleBookInfoVO lastScheduleInfo,Map<String,String> excludeUserMap) {
        try {
            if (serviceOrderEntity == null || bookScheduleInfo == null) {
                return null;
            }
            if (bookTime == null) {
                return null;
            }
            GoodsPriceEntity goodsPriceEntity = _goodsPriceLogic.getGoodPrice(serviceOrderEntity.getGoodsId(),
                    serviceOrderEntity.getGoodsType(), serviceOrderEntity.getPricePolicy(),
                    serviceOrderEntity.getSpecs(), 1);
            int needUserCount = HomeKeepingUtils.computeNeedWorkersOnOrder(serviceOrderEntity,goodsPriceEntity);
            logger.info("订单{} 需要的家政工数量:{}",serviceOrderEntity.getCode(),needUserCount);
            // A computed need below 1 makes this strategy give up, and the next strategy is tried.
            if (needUserCount < 1) {
                return null;
            }
            List<List<HouseWorkerOrderLinkEntity>> lists1 = _houseWorkerOrderLogic.getlastHouseWorkerLinkListByCustomer(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType(), 5);
            if (lists1 == null || lists1.size() < 1) {
                return null;
            }
            List<HouseWorkerUserEntity> chiefWorkerList = Lists.newArrayList();
            Map<Long, HouseWorkerUserEntity> chiefWorkerMap = Maps.newHashMap();
            for (List<HouseWorkerOrderLinkEntity> orderLinkList : lists1) {
                // One unavailable or excluded member rejects the whole past team, but members
                // checked before the failure stay in chiefWorkerList.
                boolean isOk = true;

                for (HouseWorkerOrderLinkEntity workerLink : orderLinkList) {
                    if (workerLink.getHouseWorkerId() == null || workerLink.getHouseWorkerId() < 1L) {
                        isOk = false;
                        break;
                    }
                    HouseWorkerUserEntity user = _houseWorkerLogic.get(workerLink.getHouseWorkerId());
                    if (user == null) {
                        isOk = false;
                        break;
                    }
                    if (excludeUserMap.get(user.getId()+"") != null){
                        isOk = false;
                        break;
                    }
                    MsgResponse canWorkerMsg = _userAttendanceLogic.canUserWorker(user.getId(), UserTypeEnum.houseworker.getIndex(), bookTime);
                    if (canWorkerMsg.getCode() < 0) {
                        isOk = false;
                        break;
                    }
                    if (!canHouseWorkerUserWork(user,bookTime,preScheduleInfo,bookScheduleInfo, lastScheduleInfo)){
                        isOk = false;
                        break;
                    }
                    // Keeps each worker once across teams, in the order first seen; this order
                    // decides who becomes chief in the fallback.
                    if (!chiefWorkerMap.containsKey(user.getId())) {
                        chiefWorkerMap.put(user.getId(), user);
                        chiefWorkerList.add(user);
                    }
                }
                if (isOk) {
                    PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                    vo.setBookTime(bookTime);
                    vo.setScheduleConfig(bookScheduleInfo);
                    vo.setServiceOrderId(serviceOrderEntity.getId());
                    vo.setCode(0L);
                    int i = 0;
                    List<HouseWorkerUserEntity> disPatchUserList = Lists.newArrayList();
                    for (HouseWorkerOrderLinkEntity workerLink : orderLinkList) {
                        // Each user is loaded again and given that link's chief flag. If no link
                        // had a chief, preAutoDispatch later makes the first worker chief.
                        HouseWorkerUserEntity user = _houseWorkerLogic.get(workerLink.getHouseWorkerId());
                        user.setChief(workerLink.getChief());
                        disPatchUserList.add(user);
                        i++;
                        if (i >= needUserCount) {
                            break;
                        }
                    }
                    vo.copyHouseWorker(disPatchUserList);
                    logger.info("订单{} 从用户习惯中 选择了家政工服务人员",serviceOrderEntity.getCode());
                    return vo;
                }
            }

            if (chiefWorkerList.size() <= 0) {
                return null;
            }
            if (needUserCount > chiefWorkerList.size()) {
            }
            // Fallback path: the first gathered worker is made chief, and the organisation fills
            // only the shortfall. For example, a need of 3 with 1 gathered asks selectWorker for
            // 2, with the gathered workers excluded.
            int userSize = needUserCount;
            List<HouseWorkerUserEntity> selectUserList = Lists.newArrayList();
            chiefWorkerList.get(0).setChief(1);
            selectUserList.addAll(chiefWorkerList);
            if (needUserCount - chiefWorkerList.size() > 0) {
                Map<String,String> excludeUserMap1 = Maps.newHashMap(excludeUserMap);
                for (HouseWorkerUserEntity chiefUser : chiefWorkerList) {
                    excludeUserMap1.put(chiefUser.getId()+"", chiefUser.getId()+"");
                }
                List<HouseWorkerUserEntity> selectUserList1 = selectWorker(serviceOrderEntity.getOrgId(), serviceOrderEntity.getOrgType(), userSize - chiefWorkerList.size(), bookTime,preScheduleInfo,bookScheduleInfo,lastScheduleInfo,excludeUserMap1);
                if (selectUserList1 == null || selectUserList1.size() < userSize - chiefWorkerList.size()) {
                    PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
                    vo.setServiceOrderId(serviceOrderEntity.getId());
                    vo.setBookTime(bookTime);
                    vo.setScheduleConfig(bookScheduleInfo);
                    vo.setCode(-10L);
                    vo.setMsg("门店没有多余的员工了");
                    return vo;
                }
                selectUserList.addAll(selectUserList1);
            }
            PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
            vo.setBookTime(bookTime);
            vo.setScheduleConfig(bookScheduleInfo);
            vo.setServiceOrderId(serviceOrderEntity.getId());
            vo.setCode(0L);
            // Cuts the team to needUserCount, so a need of 2 with 4 gathered keeps the first 2,
            // the chief among them.
            int i = 0;
            List<HouseWorkerUserEntity> disPatchUserList = Lists.newArrayList();
            for (HouseWorkerUserEntity user : selectUserList) {
                disPatchUserList.add(user);
                i++;
                if (i >= needUserCount) {
                    break;
                }
            }
            vo.copyHouseWorker(disPatchUserList);
            return vo;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Last resort: asks the organisation for exactly 2 workers and returns null if fewer are
     * found. No chief is set here; preAutoDispatch assigns the first worker. serviceOrderEntity
     * must be non-null. Exceptions other than those selectWorker catches reach preAutoDispach's
     * handler.
     */
    PreDispatchWorkerResultVO testDispatchBySelect(HouseServiceOrderEntity serviceOrderEntity,Long bookTime,ScheduleBookInfoVO preScheduleInfo, ScheduleBookInfoVO bookScheduleInfo,ScheduleBookInfoVO lastScheduleInfo,Map<String,String> excludeUserMap){
        if (bookTime == null){
            return null;
        }
        List<HouseWorkerUserEntity> selectUserList1 = selectWorker(serviceOrderEntity.getOrgId(), serviceOrderEntity.getOrgType(), 2, bookTime,preScheduleInfo,bookScheduleInfo,lastScheduleInfo,excludeUserMap);
        if (selectUserList1 == null || selectUserList1.size() < 2) {
            return null;
        }
        PreDispatchWorkerResultVO vo = new PreDispatchWorkerResultVO();
        vo.setBookTime(bookTime);
        vo.setScheduleConfig(bookScheduleInfo);
        vo.setServiceOrderId(serviceOrderEntity.getId());
        vo.setCode(0L);
        List<HouseWorkerUserEntity> disPatchUserList = Lists.newArrayList();
        for (HouseWorkerUserEntity user : selectUserList1) {
            disPatchUserList.add(user);
        }
        vo.copyHouseWorker(disPatchUserList);
        return vo;
    }

    /**
     * Only orders whose progress is still none get a proposal; any other order returns null, which
     * preAutoDispatch reports as -1. The address, customer-history and staff-pick strategies run
     * in that order. The first result with code 0 and a non-empty list wins, and the staff-pick
     * result is returned as it is, even when it is null.
     */
    PreDispatchWorkerResultVO preAutoDispach(HouseServiceOrderEntity serviceOrderEntity, Long bookTime, ScheduleBookInfoVO preScheduleInfo, ScheduleBookInfoVO bookScheduleInfo, ScheduleBookInfoVO lastScheduleInfo,Map<String,String> excludeUserMap) {
        try {
            if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()){
                return null;
            }
            if (bookScheduleInfo == null){
                return null;
            }
            if (bookTime == null){
                return null;
            }
            PreDispatchWorkerResultVO dispatchResult = null;
            dispatchResult = testDispatchByAddressUser(serviceOrderEntity,bookTime,preScheduleInfo,bookScheduleInfo,lastScheduleInfo,excludeUserMap);
            if (dispatchResult != null && dispatchResult.getCode().longValue() == 0 && dispatchResult.getHouseWorkerList() != null && dispatchResult.getHouseWorkerList().size() > 0){
                return dispatchResult;
            }
            dispatchResult = testDispatchByCustomer(serviceOrderEntity,bookTime,preScheduleInfo,bookScheduleInfo,lastScheduleInfo,excludeUserMap);
            if (dispatchResult != null && dispatchResult.getCode().longValue() == 0 && dispatchResult.getHouseWorkerList() != null && dispatchResult.getHouseWorkerList().size() > 0){
                dispatchResult.setCode(0L);
                return dispatchResult;
            }
            dispatchResult = testDispatchBySelect(serviceOrderEntity,bookTime,preScheduleInfo,bookScheduleInfo,lastScheduleInfo,excludeUserMap);
            return dispatchResult;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
    /**
     * Preview step: needs a logged-in user with a company id of at least 1 and a body listing 1 to
     * 20 order ids. The company must have a schedule configuration. The per-order proposals are
     * then returned in data, and nothing is written.
     */
    @POST
    @Path("preAutoDispatch")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.preAutoDispatch")
    @PermissionName(value = "服务订单-预览一键派单")
    public MsgResponse preAutoDispatch(@Context HttpRequest request,
                                                         @HeaderParam(value = "Authorization") String cookie,
                                                         String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            if (platformUser.getCorpId() == null || platformUser.getCorpId() < 1L) {
                msg.setCode(-1L);
                msg.setMsg("权限不够");
                return msg;
            }
            PreAutoDispatchReqVO vo = JSONObject.parseObject(queryString,PreAutoDispatchReqVO.class);
            if (vo.getOrderIdList() == null || vo.getOrderIdList().size() < 1){
                msg.setCode(-1L);
                msg.setMsg("请选择服务订单");
                return msg;
            }
            if (vo.getOrderIdList().size() > 20){
                msg.setCode(-1L);
                msg.setMsg("最多选择20个服务订单");
                return msg;
            }
            // The company schedule list only has to exist at this point; shifts for each order are
            // looked up again in preAutoDispatch from the order's own organisation.
            List<OrgScheduleConfigEntity> orgScheduleList = _orgScheduleConfigLogic.getScheduleConfigList(platformUser.getCorpId(), OrgTypeEnum.corp.getIndex());
            if (orgScheduleList == null || orgScheduleList.size() < 1) {
                msg.setCode(-1L);
                msg.setMsg("烦请设置公司排班");
                return msg;
            }
            List<PreDispatchWorkerResultVO> volist = preAutoDispatch(vo.getOrderIdList(),orgScheduleList);
            msg.getData().addAll(volist);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Commits one proposal and returns the same VO with its code and msg set. Input, permission,
     * contract and expiry problems give -1; worker problems give -10; ratio or chief-count
     * problems give -20; a failed link write gives -200; an exception gives -111111. The order is
     * saved only after every check has passed.
     */
    PreDispatchWorkerResultVO dispatchOrder(PlatformUserEntity platformUser,String userIp, PreDispatchWorkerResultVO vo) {
        long timeNow = System.currentTimeMillis();
        try {
            // Booking times below 100 ms count as missing.
            if (vo.getBookTime() == null || vo.getBookTime() < 100L) {
                vo.setCode(-1L);
                vo.setMsg("请选择预约时间");
                return vo;
            }
            if (vo.getHouseWorkerList() == null || vo.getHouseWorkerList().size() < 1) {
                vo.setCode(-1L);
                vo.setMsg("没有服务人员");
                return vo;
            }
            HouseServiceOrderEntity houseWorkerOrder = _houseWorkerOrderLogic.get(vo.getServiceOrderId());
            if (houseWorkerOrder == null) {
                vo.setCode(-1L);
                vo.setMsg("订单不存在");
                return vo;
            }
            // The order must belong to the caller's company; Objects.equals also treats two null
            // company ids as equal.
            if (!Objects.equals(houseWorkerOrder.getCorpId(), platformUser.getCorpId())) {
                vo.setCode(-1L);
                vo.setMsg("权限不够");
                return vo;
            }
            Long oldBookTime = houseWorkerOrder.getBookTime();
            // Orders tied to a contract must pass the contract's dispatch rule, whose refusal text
            // is copied into the result.
            if (StringUtils.isNotEmpty(houseWorkerOrder.getContractNo())) {
                ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(houseWorkerOrder.getCorpId(),houseWorkerOrder.getContractNo());
                ObjMsgResponse msg = new ObjMsgResponse();
                if (!_contractInfoDBLogic.canDispatch(houseWorkerOrder,contractInfo,msg)) {
                    vo.setCode(-1L);
                    vo.setMsg(msg.getMsg());
                    return vo;
                }
            }
            // An order that had no booking time before is marked as booked by the system, since
            // this dispatch sets the time.
            if (houseWorkerOrder.getBookTime() == null || houseWorkerOrder.getBookTime() < 1L){
                houseWorkerOrder.setBookFrom(PlatformTypeEnum.sys.getIndex());
            }
            houseWorkerOrder.setBookTime(vo.getBookTime());
            houseWorkerOrder.setEstimatedServiceTime(0);
            Long goodsExpirationTime = houseWorkerOrder.getGoodsExpirationTime();
            // Expiration values of 1000 ms or less count as unset; any later expiration that is
            // already past blocks the dispatch.
            if (goodsExpirationTime != null && goodsExpirationTime > 1000L && goodsExpirationTime < timeNow) {
                vo.setCode(-1L);
                vo.setMsg("服务订单已过期,有效时间为:" + TimeUtils.formatYMDHMSTime(goodsExpirationTime));
                return vo;
            }
            List<HouseWorkerUserEntity> houseWorkerList = Lists.newArrayList();
            Integer dividedRatio = 0;
            Integer chief = 0;
            for (HouseWorkerVO item : vo.getHouseWorkerList()) {
                // Every worker entry needs both an id and a chief flag, so a null chief flag is
                // rejected here rather than treated as 0.
                if (item.getChief() == null || item.getId() == null) {
                    vo.setCode(-10L);
                    vo.setMsg("家政工信息参数错误");
                    return vo;
                }
                HouseWorkerUserEntity houseWorkerEntity = _houseWorkerLogic.get(item.getId());
                if (houseWorkerEntity == null) {
                    vo.setCode(-10L);
                    vo.setMsg("家政工不存在");
                    return vo;
                }
                // Workers whose employee type is outgoing are rejected by name.
                if (houseWorkerEntity.getEmployeeType() != null && houseWorkerEntity.getEmployeeType() == EmployeeTypeEnum.outgoing.getIndex()) {
                    vo.setCode(-10L);
                    vo.setMsg(houseWorkerEntity.getUserName() + " 已经离职");
                    return vo;
                }

                MsgResponse canWorkerMsg = _userAttendanceLogic.canUserWorker(houseWorkerEntity.getId(), UserTypeEnum.houseworker.getIndex(), houseWorkerOrder.getBookTime());
                if (canWorkerMsg.getCode() < 0) {
                    vo.setCode(-10L);
                    vo.setMsg("派单失败。家政工:" + houseWorkerEntity.getUserName());
                    return vo;
                }
                // This check uses only the shift the client sent back, with no neighbouring
                // shifts. If that shift is missing, canHouseWorkerUserWork returns false and the
                // dispatch stops here.
                if (!canHouseWorkerUserWork(houseWorkerEntity,vo.getBookTime(),null,vo.getScheduleConfig(),null)){
                    vo.setCode(-10L);
                    vo.setMsg("无法派单:"+houseWorkerEntity.getUserName());
                    return vo;
                }
                // Shares are in units of 1/10000 by integer division. For example, 3 workers get
                // 3333 each for a total of 9999, and 4 workers get 2500 each.
                int workderDevideRatio = 10000 / vo.getHouseWorkerList().size();
                houseWorkerEntity.setDividedRatio(workderDevideRatio);
                houseWorkerEntity.setChief(item.getChief());
                houseWorkerList.add(houseWorkerEntity);
                dividedRatio += workderDevideRatio;
                // Any chief flag of 1 or more counts as a chief; the checks below demand exactly
                // one.
                if (item.getChief() >= 1) {
                    chief++;
                }
            }
            if (dividedRatio > 10000) {
                vo.setCode(-20L);
                vo.setMsg("分配比例大于100%");
                return vo;
            }
            if (chief > 1) {
                vo.setCode(-20L);
                vo.setMsg("负责人超过1人");
                return vo;
            }
            if (chief < 1) {
                vo.setCode(-20L);
                vo.setMsg("必须要有负责人");
                return vo;
            }
            ObjMsgResponse msg = new ObjMsgResponse();
            // Writes the worker links for the order. A null result means failure, with the reason
            // left in msg.
            List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = _orderHouseWorkerLinkLogic.dispatchHouseWorker(houseWorkerOrder,houseWorkerList,null,msg);
            if (orderWorkerLinkList == null){
                vo.setCode(-200L);
                vo.setMsg(msg.getMsg());
                return vo;
            }
            // A new dispatch resets the three audit states and moves the order to wait_sure before
            // it is saved.
            houseWorkerOrder.setAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrder.setFinancialAuditState(AuditStateEnum.None.getIndex());
            houseWorkerOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());
            houseWorkerOrder.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
            _houseWorkerOrderLogic.update(houseWorkerOrder);
            // After saving, the contract's order sequence is recomputed and the order's cache is
            // cleared.
            _contractInfoDBLogic.computeOrderSort(houseWorkerOrder.getCorpId(), houseWorkerOrder.getContractNo());
            _globalService.cleanCache(houseWorkerOrder);
            // The operation log records the new booking time and the old one, with an empty string
            // when the old one was unset.
            String oldBookTimeStr = "";
            if (oldBookTime != null && oldBookTime > 1000L){
                oldBookTimeStr = TimeUtils.formatYMDHMSTime(oldBookTime);
            }
            _dologLogic.addDoLog(platformUser,userIp, LogReasons.ServiceOrderLog.dispatch, new Object[]{houseWorkerOrder.getCode(), TimeUtils.formatYMDHMSTime(houseWorkerOrder.getBookTime()),oldBookTimeStr});
            return vo;
        } catch (Exception e){
            // The exception message is returned in the result but not logged.
            vo.setMsg(e.getMessage());
            vo.setCode(-111111L);
            return vo;
        }

    }
    /**
     * Commit step: for a logged-in user whose company info can be found, each proposal in
     * dispatchList is committed separately, and each one's result is added to data in the same
     * order. One order failing does not stop the others.
     */
    @POST
    @Path("autoDispatch")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.autoDispatch")
    @PermissionName(value = "服务订单-一键派单")
    public MsgResponse autoDispatch(@Context HttpRequest request,
                                                         @HeaderParam(value = "Authorization") String cookie,
                                                         String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            // The caller's IP goes into each order's operation log.
            String userIp = IpAddressUtil.getIpAddr(request);
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);

            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            AutoDispatchReqVO autoDispatchVO = JSONObject.parseObject(queryString,AutoDispatchReqVO.class);
            long timeNow = System.currentTimeMillis();
            if (autoDispatchVO.getDispatchList() == null || autoDispatchVO.getDispatchList().size() < 1){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            List<PreDispatchWorkerResultVO> dispatchList = autoDispatchVO.getDispatchList();
            for (PreDispatchWorkerResultVO vo : dispatchList){
                // Dispatch of each order runs under a lock keyed by the order id; for example,
                // order 42 uses dispatch42, so two requests for the same order are not committed
                // at the same time.
                synchronized(_globalService.getLockObj("dispatch"+vo.getServiceOrderId())){
                    PreDispatchWorkerResultVO resultVO = dispatchOrder(platformUser,userIp,vo);
                    msg.getData().add(resultVO);
                }
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }
}
