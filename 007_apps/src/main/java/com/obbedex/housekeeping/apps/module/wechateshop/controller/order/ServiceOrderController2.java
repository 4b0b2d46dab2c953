/*
 * Answers two kinds of booking-availability queries from the WeChat shop, each for a user
 * identified by the Authorization token. bookSchedules takes a list of time slots on a day, counts
 * the WeChat orders already in each slot and marks a slot bookable while it has fewer than five
 * orders and the corporation has no holiday that day. bookSchedules2 takes a date range, groups
 * the WeChat orders in it by day, and reports days that reach 25 orders or fall on a corporate
 * holiday. Both endpoints validate the JSON body first and turn any exception into a system-error
 * response. getSchedulesTime maps an instant to the slot whose minute range contains it.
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
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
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
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信 商城
 * 家政服务预约
 */
@NettyController
@Path("/wechateshop/org/serviceOrder2")
@Produces(MediaType.APPLICATION_JSON)
public class ServiceOrderController2 extends AppBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(ServiceOrderController2.class);
    @Inject
    IHouseServiceOrderService _houseServiceOrderService;
    @Inject
    IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
    @Inject
    IWechatEshopLogic _wechatEshopLogic;

    /**
     * Holidays are always looked up at corporation level, with the user's corpId, whatever store
     * the request names.
     */
    @Inject
    IOrgHolidaysService _holidaysService;
    /**
     * 某一天 某个时间段 可以预定的时段；
     */
    @POST
    @Path("/bookSchedules")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookSchedules(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token, String queryString) {
        /**
         * 1.获取微信userid,通过token获取；
         * 2.获取登录信息； corpid
         * 3.查订单；
         */
        ListMsgResponse msg = new ListMsgResponse();
        // Code 0 with an empty message means success; every early return below overwrites these
        // fields or leaves them as the token check set them.
        msg.setCode(0l);
        msg.setMsg("");
        try {
            //1.获取微信userid,通过token获取；
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            // A null user ends the request at once, and msg goes back with whatever code and
            // message it holds at that point.
            if (orgUser == null) {
                return msg;
            }
            // An empty body or malformed JSON makes this line or the first getter below throw, and
            // the catch block reports it as a system error.
            BookSchedulesReq reqVo = JSONObject.parseObject(queryString, BookSchedulesReq.class);
            // Each missing required field returns code -1, and an empty slot list is rejected the
            // same way as a null one.
            if (reqVo.getOrgId()==null){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            if (reqVo.getOrgType()==null){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            if (reqVo.getTimeList()==null){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            if (reqVo.getTimeList().isEmpty()){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }

            logger.info(queryString);
            Long corpId= orgUser.getCorpId();
            Long orgId = reqVo.getOrgId();
            Integer orgType = reqVo.getOrgType();
            //总店；
            if (reqVo.getOrgType() == OrgTypeEnum.corp.getIndex()) {
                orgId = null;
                orgType = null;
            }

            for (SchedulesTime scheTime:reqVo.getTimeList()
                 ) {
                BookSchedulesInfo info = new BookSchedulesInfo();
                info.setId(scheTime.getId());
                // A slot may carry its own day; otherwise the request's day is used, so a request
                // may span several days.
                Long dayTime = (scheTime.getDayTime()==null)?reqVo.getDayTime():scheTime.getDayTime();
                info.setDayTime(dayTime);
                info.setStartTime(scheTime.getStartTime());
                info.setEndTime(scheTime.getEndTime());

                // The slot bounds are passed as given; getSchedulesTime treats them as minutes
                // from midnight, start inclusive and end exclusive.
                long bookcount = _wechatEshopLogic.getOrderCount4DayTime(corpId,orgId,orgType, PlatformTypeEnum.wechat.getIndex(),dayTime,scheTime.getStartTime(),scheTime.getEndTime());
                info.setBookedOrderCount((int)bookcount);
                // The per-slot cap is fixed at 5, so a slot with 5 or more orders becomes
                // unbookable: with 4 orders canBook is 1, and with 5 it is 0.
                info.setMaxBookOrderCount(5);
                if (bookcount>=info.getMaxBookOrderCount()){
                    info.setCanBook(0);
                }else {
                    info.setCanBook(1);
                }
                // A negative count from the logic layer also marks the slot unbookable.
                if (bookcount<0){
                    info.setCanBook(0);
                }

                // A corporate holiday on that day disables the slot, even if it has no orders.
                OrgHolidaysEntity corpHolidays = _holidaysService.getholidays(corpId, OrgTypeEnum.corp.getIndex(),dayTime);
                if (corpHolidays!=null){
                    info.setCanBook(0);
                };

                msg.getData().add(info);
            }

            logger.info("bookSchedules: {}", JSONUtil.obj2Json(msg.getData()));
            return msg;
        }catch(Exception ex){
            logger.error(ex.getMessage(),ex);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /**
     * 将时间定位；
     */
    SchedulesTime getSchedulesTime(long bookTime, List<SchedulesTime> timeList){

        if (timeList==null){
            return null;
        }
        // Example: a bookTime 9h30m after the start of its day gives 34,200,000 ms, which is 570
        // minutes, and that falls in a slot with start 540 and end 600.
        long daytime = bookTime - TimeUtils.getBeginOfDay(bookTime);
        int dayM = (int )(daytime/TimeUnit.MINUTES.toMillis(1));
        for (SchedulesTime time: timeList) {
            // The first matching slot in list order wins, so overlapping slots resolve to the
            // earlier entry; if no slot contains the minute, null is returned.
            if ((time.getStartTime()<=dayM)&&(dayM<time.getEndTime())){
                return time;
            }
        }
        return null;
    }

    /**
     * 某一段时间；那些日子可以预定；
     */
    @POST
    @Path("/bookSchedules2")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookSchedules2(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token, String queryString) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            //1.获取微信userid,通过token获取；
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            BookSchedulesReq2 reqVo = JSONObject.parseObject(queryString, BookSchedulesReq2.class);
            if (reqVo.getOrgId()==null){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            if (reqVo.getOrgType()==null){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            // Both range ends are required, and the start must be strictly before the end, or code
            // -10 is returned.
            if (reqVo.getStartDayTime()==null){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            if (reqVo.getEndDayTime()==null){
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            long startDayTime = reqVo.getStartDayTime();
            long endDayTime = reqVo.getEndDayTime();
            if (startDayTime>=endDayTime){
                msg.setCode(-10l);
                msg.setMsg("时间选择错误");
                return msg;
            }
            Long corpId= orgUser.getCorpId();
            Long orgId = reqVo.getOrgId();
            Integer orgType = reqVo.getOrgType();
            //总店；
            if (reqVo.getOrgType() == OrgTypeEnum.corp.getIndex()) {
                orgId = null;
                orgType = null;
            }

            String key="";
            Map<String,BookSchedulesInfo> bookSchedulesInfoMap = Maps.newHashMap();
            // Only WeChat-platform orders within the range are fetched, and then they are bucketed
            // by the start of their booking day.
            List<HouseServiceOrderEntity> orderList = _wechatEshopLogic.getOrderList(corpId,orgId,orgType, PlatformTypeEnum.wechat.getIndex(),startDayTime,endDayTime);
            for (HouseServiceOrderEntity order:orderList){
                long bookDay2 = TimeUtils.getBeginOfDay(order.getBookTime());
                // The day-start millis, as a string, key the map, so all orders on the same
                // calendar day share one entry.
                key = ""+bookDay2;

                BookSchedulesInfo info =bookSchedulesInfoMap.get(key);
                // The first order of a day creates the entry with a count of 1 and a daily cap of
                // 25.
                if (info==null){
                    info = new BookSchedulesInfo();


                    info.setDayTime(TimeUtils.getBeginOfDay(order.getBookTime()));
                    info.setStartTime(0);
                    info.setEndTime(0);
                    info.setBookedOrderCount(1);
                    info.setCanBook(1);
                    info.setMaxBookOrderCount(25);
                    bookSchedulesInfoMap.put(key,info);
                }else {
                    info.setBookedOrderCount(1+info.getBookedOrderCount());
                    // The cap is checked only as orders accumulate: the 25th order on a day sets
                    // canBook to 0.
                    if (info.getBookedOrderCount()>=info.getMaxBookOrderCount()){
                        info.setCanBook(0);

                    }
                }
                // The holiday is checked for every order on that day, using the order's own time,
                // so any holiday hit disables the whole day.
                OrgHolidaysEntity corpHolidays = _holidaysService.getholidays(corpId, OrgTypeEnum.corp.getIndex(),order.getBookTime());
                if (corpHolidays!=null){
                    info.setCanBook(0);
                };

            }
            // Walks day by day from the start of the first day up to endDayTime, inclusive. Days
            // that already have orders are skipped, because the order loop already checked them
            // for holidays.
            for (long day = TimeUtils.getBeginOfDay(startDayTime); day <= endDayTime; day += TimeUnit.DAYS.toMillis(1)){
                key = ""+day;
                if (bookSchedulesInfoMap.containsKey(key)){
                    continue;
                }
                OrgHolidaysEntity dayHolidays = _holidaysService.getholidays(corpId, OrgTypeEnum.corp.getIndex(),day);
                // An order-free day is added only if it is a holiday, with canBook 0. Order-free
                // working days are left out of the result entirely.
                if (dayHolidays!=null){
                    BookSchedulesInfo info = new BookSchedulesInfo();
                    info.setDayTime(day);
                    info.setStartTime(0);
                    info.setEndTime(0);
                    info.setBookedOrderCount(0);
                    info.setCanBook(0);
                    info.setMaxBookOrderCount(25);
                    bookSchedulesInfoMap.put(key,info);
                }
            }
            // 返回
            msg.getData().addAll(bookSchedulesInfoMap.values());

            return msg;
        }catch(Exception ex){
            logger.error(ex.getMessage(),ex);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
}
