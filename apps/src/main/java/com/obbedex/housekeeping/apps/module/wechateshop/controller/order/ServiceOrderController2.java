/*
 * Exposes two authenticated POST endpoints that report, for each time slot, how many orders are
 * booked and whether another booking is allowed, with the limit fixed at five per slot.
 * bookSchedules asks the eshop logic for a count for each requested slot. bookSchedules2 loads
 * every order in a day range once and sorts them into the requested slots through
 * getSchedulesTime. Both first resolve the user from the token, then parse the JSON body and
 * reject missing fields with code -1. When the org type is corp, both widen the query to the whole
 * corp. Exceptions are logged and answered with a system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.book.BookSchedulesInfo;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.book.BookSchedulesReq;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.book.BookSchedulesReq2;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.book.SchedulesTime;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务订单类
 * 1、预约时间
 */
@NettyController
@Path("/wechateshop/org/serviceOrder2")
@Produces({MediaType.APPLICATION_JSON})
public class ServiceOrderController2 extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ServiceOrderController2.class);

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;
    @Inject
    IProductService _productService;
    @Inject
    IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
    @Inject
    IWechatEshopLogic _wechatEshopLogic;

    /**
     * 根据天预约订单
     * @param request
     * @param response
     * @param token
     * @param queryString
     * @return
     */
    @POST
    @Path("/bookSchedules")
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse bookSchedules(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                    String queryString) {

        // The response starts as a success (code 0, empty message), and each requested slot adds
        // one entry to its data list.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {

            // A null user ends the call at once, returning msg as the token check left it.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser==null) {
                return msg;
            }

            // If the body parses to null, the null check below throws and the catch turns it into
            // a system error.
            BookSchedulesReq reqVo = (BookSchedulesReq)JSONObject.parseObject(queryString, BookSchedulesReq.class);



            // A request needs an org id, an org type and at least one slot; the day may come from
            // the request or from each slot.
            if(reqVo.getOrgId()==null || reqVo.getOrgType()==null ||  reqVo.getTimeList()==null || reqVo.getTimeList().isEmpty()){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            logger.info(queryString);


            Long corpId = orgUser.getCorpId();

            Long orgId = reqVo.getOrgId();
            Integer orgType = reqVo.getOrgType();

            // For a corp-level org the org id and type are cleared, so counts cover every order in
            // the user's corp instead of one org.
            if(reqVo.getOrgType() == OrgTypeEnum.corp.getIndex()) {
                orgId = null;
                orgType = null;
            }


            for(SchedulesTime scheTime : reqVo.getTimeList()) {
                BookSchedulesInfo info = new BookSchedulesInfo();
                info.setId(scheTime.getId());
                // A slot's own dayTime overrides the request-level one, so a slot without a day
                // falls back to the shared day.
                Long dayTime = scheTime.getDayTime()==null ? reqVo.getDayTime() : scheTime.getDayTime();
                info.setDayTime(dayTime);
                info.setStartTime(scheTime.getStartTime());
                info.setEndTime(scheTime.getEndTime());

                // Counts wechat-platform orders on that day within the slot's start and end
                // bounds.
                long bookcount = _wechatEshopLogic.getOrderCount4DayTime(  corpId,   orgId,   orgType,  PlatformTypeEnum.wechat.getIndex(), dayTime, scheTime.getStartTime(), scheTime.getEndTime());
                info.setBookedOrderCount((int)bookcount);
                info.setMaxBookOrderCount(5);

                // With the limit of 5, a count of 4 leaves canBook at 1, while a count of 5 or
                // more sets it to 0.
                if(bookcount>=info.getMaxBookOrderCount()) {
                    info.setCanBook(0);
                }else{
                    info.setCanBook(1);
                }


                // A negative count also marks the slot unbookable, overriding the result above.
                if(bookcount<0) {
                    info.setCanBook(0);
                }


                msg.getData().add(info);
            }


            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    // Returns the first slot whose start/end window contains the order's minute offset from
    // getBeginOfDay, or null when the list is null or no slot matches. Example: a time 570 minutes
    // past the day start (09:30) matches a slot 540–600, but a time at minute 600 does not,
    // because the end is exclusive.
    SchedulesTime getSchedulesTime(long bookTime, List<SchedulesTime> timeList){

        if(timeList == null){
            return null;

        }

        long daytime = bookTime-TimeUtils.getBeginOfDay(bookTime);
        int  dayM =  (int)(daytime/TimeUnit.MINUTES.toMillis(1));
        for(SchedulesTime time : timeList) {
            if(time.getStartTime() <= dayM && dayM < time.getEndTime()){
                return time;
            }
        }

        return null;
    }

    /**
     * 根据天预约订单
     * @param request
     * @param response
     * @param token
     * @param queryString
     * @return
     */
    @POST
    @Path("/bookSchedules2")
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse bookSchedules2(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                     String queryString) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {

            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser==null) {
                return msg;
            }

            BookSchedulesReq2 reqVo = (BookSchedulesReq2)JSONObject.parseObject(queryString, BookSchedulesReq2.class);

            if(reqVo.getOrgId()==null || reqVo.getOrgType()==null ||  reqVo.getStartDayTime()==null || reqVo.getEndDayTime()==null || reqVo.getTimeList()==null || reqVo.getTimeList().isEmpty()){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // Both values are unboxed only after the null check above.
            long startDayTime = reqVo.getStartDayTime();
            long endDayTime = reqVo.getEndDayTime();

             // An empty or reversed range is rejected with -10 rather than -1, so the caller can
             // tell the two checks apart.
             if(startDayTime >= endDayTime){
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }

            Long corpId = orgUser.getCorpId();

            Long orgId = reqVo.getOrgId();
            Integer orgType = reqVo.getOrgType();

            if(reqVo.getOrgType() == OrgTypeEnum.corp.getIndex()) {
                orgId = null;
                orgType = null;
            }

            String key = "";

            // Keyed by day start plus slot bounds, so orders in the same slot on the same day
            // share one entry.
            Map<String,  BookSchedulesInfo> bookSchedulesInfoMap = Maps.newHashMap();
            // One query fetches all orders in the range for the wechatUser4Org user type; grouping
            // then happens in memory instead of one query per slot.
            List<HouseServiceOrderEntity> orderList = _wechatEshopLogic.getOrderList( corpId,  orgId,   orgType,  UserTypeEnum.wechatUser4Org.getIndex(),
                    startDayTime,  endDayTime);
            // group the orders by day and time slot
            for(HouseServiceOrderEntity order : orderList){
                long bookDay2 = TimeUtils.getBeginOfDay(order.getBookTime());
                SchedulesTime schedulesTime = getSchedulesTime(order.getBookTime(), reqVo.getTimeList());
                // Orders whose time falls in none of the requested slots are left out of every
                // count.
                if(schedulesTime==null){
                    continue;
                }
                // Concatenates the three numbers as text; for example, day start 1700000000000
                // with slot 540–600 gives "1700000000000540600".
                key = ""+bookDay2 + schedulesTime.getStartTime() + schedulesTime.getEndTime();
                BookSchedulesInfo info = bookSchedulesInfoMap.get(key);
                // The first order in a slot creates its entry with count 1, which is below the
                // limit, so canBook starts at 1.
                if(info == null){
                    info = new  BookSchedulesInfo();
                    info.setDayTime(TimeUtils.getBeginOfDay(order.getBookTime()));
                    info.setStartTime(schedulesTime.getStartTime());
                    info.setEndTime(schedulesTime.getEndTime());
                    info.setBookedOrderCount(1);
                    info.setCanBook(1);
                    info.setMaxBookOrderCount(5);

                    bookSchedulesInfoMap.put(key, info);
                }else{
                    info.setBookedOrderCount(1 + info.getBookedOrderCount());

                    // canBook switches to 0 as soon as the fifth order in the slot is counted.
                    if(info.getBookedOrderCount()>=info.getMaxBookOrderCount()) {
                        info.setCanBook(0);
                    }

                }

            }

            // Only slots with at least one order appear in the result. Empty slots are omitted,
            // and the order of entries follows the HashMap, not the request.
            msg.getData().addAll(bookSchedulesInfoMap.values());
 logger.info("bookSchedules2: {}", JSONUtil.obj2Json(msg.getData()));
            return msg;
        } catch (Exception e) {
            // Any exception, including a failed parse or a null bookTime, is logged and reported
            // with the system-error code.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
}
