/*
 * Serves WeChat shop endpoints that report booking availability for the user's company, each one
 * checking the token first. scheduleInfo lists the corp's schedule configs. bookSchedules counts
 * existing orders in each requested time slot against a cap of 5. bookSchedules2 groups the orders
 * in a date range by day against a cap of 25. bookSchedules3 asks an RPC booking service for slot
 * info on one service order's organization. The three availability endpoints also look up holiday
 * records, and any exception becomes an error response. getSchedulesTime maps a timestamp to the
 * slot that contains its minute of the day.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo.BookSchedulesReq3;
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
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgScheduleConfigService;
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

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/org/serviceOrder2")
@Produces(MediaType.APPLICATION_JSON)
public class ServiceOrder4BookController extends AppBaseController {
    /**
     * One logger shared by every instance of this controller.
     */
    protected static final Logger logger = LoggerFactory.getLogger(ServiceOrder4BookController.class);
    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;

    @Inject
    IWechatEshopLogic _wechatEshopLogic;

    @Inject
    IOrgHolidaysService _holidaysService;

    @Inject
    IOrgScheduleConfigService _scheduleConfigService;

    @POST
    @Path("/scheduleInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse scheduleInfo(@Context HttpRequest request,
                                    @Context HttpResponse response,
                                    @HeaderParam("Authorization") String token,
                                    String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            // Only the corp-level configs for the user's corp are read. A null result returns an
            // empty success list.
            List<OrgScheduleConfigEntity> configlist = _scheduleConfigService.getScheduleConfigList(orgUser.getCorpId(), OrgTypeEnum.corp.getIndex());
            if (configlist == null) {
                return msg;
            }
            for (OrgScheduleConfigEntity config : configlist) {
                msg.getData().add(config);
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }


    /***
     * 获取企业的预约信息2
     */

    @POST
    @Path("/bookSchedules")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookSchedules(@Context HttpRequest request,
                                     @Context HttpResponse response,
                                     @HeaderParam("Authorization") String token,
                                     String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            BookSchedulesReq reqVo = JSONObject.parseObject(queryString, BookSchedulesReq.class);
            // orgId, orgType and a non-empty timeList are required, otherwise the response is -1.
            if (reqVo.getOrgId() == null || reqVo.getOrgType() == null
                    || reqVo.getTimeList() == null
                    || reqVo.getTimeList().isEmpty()) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            logger.info(queryString);
            Long corpId = orgUser.getCorpId();
            Long orgId = reqVo.getOrgId();
            Integer orgType = reqVo.getOrgType();

            // 如果预约时间直接是企业，则用参数用wechat单独接口
            if (reqVo.getOrgType().intValue() == OrgTypeEnum.corp.getIndex()) {
                orgId = null;
                orgType = null;
            }

            for (SchedulesTime scheTime : reqVo.getTimeList()) {
                BookSchedulesInfo info = new BookSchedulesInfo();
                info.setId(scheTime.getId());
                // A slot's own dayTime wins, and the request-level dayTime is the fallback when
                // the slot has none.
                Long dayTime = scheTime.getDayTime() == null ? reqVo.getDayTime() : scheTime.getDayTime();
                info.setDayTime(dayTime);
                info.setStartTime(scheTime.getStartTime());
                info.setEndTime(scheTime.getEndTime());

                // This counts the WeChat-platform orders on that day within the slot's start and
                // end minutes.
                long bookcount = _wechatEshopLogic.getOrderCount4DayTime(corpId, orgId, orgType, PlatformTypeEnum.wechat.getIndex(), dayTime, scheTime.getStartTime(), scheTime.getEndTime());
                info.setBookedOrderCount((int) bookcount);
                // Each slot is capped at 5 orders. A count of 5 sets canBook to 0, and a count of
                // 4 sets it to 1.
                info.setMaxBookOrderCount(5);
                if (bookcount >= info.getMaxBookOrderCount()) {  //超过预约数量
                    info.setCanBook(0);
                } else {
                    info.setCanBook(1);
                }

                // A negative count is also treated as not bookable, overriding the result of the
                // cap check.
                if (bookcount < 0L) {
                    info.setCanBook(0);
                }

                //如果是节假日，不能预约
                OrgHolidaysEntity corpHolidays = _holidaysService.getholidays(corpId, OrgTypeEnum.corp.getIndex(), dayTime);
                if (corpHolidays != null) {
                    info.setCanBook(0);
                }

                msg.getData().add(info);
            }


            logger.info("bookSchedules: {}", JSONUtil.obj2Json(msg.getData()));
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    // 按预约时间在当天的分钟数查找所在的时间段
    SchedulesTime getSchedulesTime(long bookTime, List<SchedulesTime> timeList) {
        if (timeList == null) {
            return null;
        }
        long daytime = (bookTime - TimeUtils.getBeginOfDay(bookTime));
        int dayM = (int) (daytime / TimeUnit.MINUTES.toMillis(1));
        for (SchedulesTime time : timeList) {
            if (time.getStartTime() <= dayM && dayM < time.getEndTime()) {
                return time;
            }
        }
        return null;
    }

    @POST
    @Path("/bookSchedules2")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookSchedules2(@Context HttpRequest request,
                                     @Context HttpResponse response,
                                     @HeaderParam("Authorization") String token,
                                     String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            BookSchedulesReq2 reqVo = JSONObject.parseObject(queryString, BookSchedulesReq2.class);
            // orgId, orgType, startDayTime and endDayTime are required, otherwise the response is
            // -1.
            if (reqVo.getOrgId() == null || reqVo.getOrgType() == null
                    || reqVo.getStartDayTime() == null
                    || reqVo.getEndDayTime() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            long startDayTime = reqVo.getStartDayTime();
            long endDayTime = reqVo.getEndDayTime();
            // An empty or reversed range is rejected with -10.
            if(startDayTime >= endDayTime){
                msg.setCode(-10L);
                msg.setMsg("时间选择错误");
                return msg;
            }

            Long corpId = orgUser.getCorpId();
            Long orgId = reqVo.getOrgId();
            Integer orgType = reqVo.getOrgType();

            // 如果预约时间直接是企业，则用参数用wechat单独接口
            if (reqVo.getOrgType().intValue() == OrgTypeEnum.corp.getIndex()) {
                orgId = null;
                orgType = null;
            }

            String key = "";
            Map<String,BookSchedulesInfo> bookSchedulesInfoMap = Maps.newHashMap();

            // Orders in the range are grouped by the start of their booking day, and the
            // millisecond value of that day start, as a string, is the map key.
            List<HouseServiceOrderEntity> orderList = _wechatEshopLogic.getOrderList(corpId, orgId , orgType , PlatformTypeEnum.wechat.getIndex(),startDayTime,endDayTime);
            for(HouseServiceOrderEntity order : orderList){
                long bookDay2 = TimeUtils.getBeginOfDay(order.getBookTime());
                key = "" + bookDay2;

                BookSchedulesInfo info = bookSchedulesInfoMap.get(key);
                // The first order of a day creates its entry with count 1. Start and end of 0 mark
                // a whole-day entry, and the daily cap is 25.
                if(info == null) {
                    info = new BookSchedulesInfo();
                    info.setDayTime(TimeUtils.getBeginOfDay(order.getBookTime()));
                    info.setStartTime(0);
                    info.setEndTime(0);

                    info.setBookedOrderCount(1);
                    info.setCanBook(1);
                    info.setMaxBookOrderCount(25);

                    bookSchedulesInfoMap.put(key,info);
                }else{
                    // Each later order on the same day adds one, and reaching 25 sets canBook to
                    // 0, for example on the 25th order.
                    info.setBookedOrderCount(1+info.getBookedOrderCount());
                    if (info.getBookedOrderCount() >= info.getMaxBookOrderCount()) {
                        info.setCanBook(0);
                    }
                }

                //如果是节假日，不能预约
                OrgHolidaysEntity corpHolidays = _holidaysService.getholidays(corpId, OrgTypeEnum.corp.getIndex(), order.getBookTime());
                if(corpHolidays != null){
                    info.setCanBook(0);
                }
            }

            // Values come from a HashMap, so the days are not returned in any guaranteed order.
            msg.getData().addAll(bookSchedulesInfoMap.values());

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /***
     * 获取服务预约时间2
     */
    @POST
    @Path("/bookSchedules3")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookSchedules3(@Context HttpRequest request,
                                      @Context HttpResponse response,
                                      @HeaderParam("Authorization") String token,
                                      String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            BookSchedulesReq3 reqVo = JSONObject.parseObject(queryString, BookSchedulesReq3.class);
            // Here the order code replaces orgId and orgType, and it is required together with
            // both range bounds.
            if (StringUtils.isEmpty(reqVo.getCode())
                    || reqVo.getStartDayTime() == null
                    || reqVo.getEndDayTime() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            long startDayTime = reqVo.getStartDayTime();
            long endDayTime = reqVo.getEndDayTime();
            if (startDayTime >= endDayTime) {
                msg.setCode(-10L);
                msg.setMsg("时间选择错误");
                return msg;
            }

            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), reqVo.getCode());
            // The range is widened to whole days, from the start of the first day through the end
            // of the last day, and queried for the order's own organization.
            ScheduleBookInfo4ICE[] bookInfo4ICE = _zerocCenterRPCService.getBookServicePrx().getbookSceduleJobInfo(
                    serviceOrderEntity.getOrgId(), serviceOrderEntity.getOrgType(), TimeUtils.getBeginOfDay(startDayTime), TimeUtils.getTodayEnd(endDayTime));
            // A null or empty RPC result is reported as -1 with a "cannot book now" message.
            if (bookInfo4ICE == null || bookInfo4ICE.length < 1) {
                msg.setCode(-1L);
                msg.setMsg("无法预约，请稍后再试");
                return msg;
            }
            for (ScheduleBookInfo4ICE info : bookInfo4ICE) {
                // Here a holiday does not block booking. Its title is only attached as a tip on
                // that day's entry.
                BookSchedulesInfo bookInfo = new BookSchedulesInfo(info);
                OrgHolidaysEntity holidaysEntity = _holidaysService.getholidays(bookInfo.getOrgId(), bookInfo.getOrgType(), bookInfo.getDayTime());
                if (holidaysEntity != null) {
                    bookInfo.setTipMsg(holidaysEntity.getTitle());
                }
                msg.getData().add(bookInfo);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            // Unlike the other endpoints, errors here return the same "cannot book now" text as
            // the empty-result case.
            msg.setMsg("无法预约，请稍后再试");

            return msg;
        }
    }

}
