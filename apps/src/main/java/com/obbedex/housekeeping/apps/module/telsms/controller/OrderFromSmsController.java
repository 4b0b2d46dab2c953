/*
 * Serves three POST endpoints for a corp's phone-registered customer. Each endpoint first resolves
 * the caller from the Authorization header token and answers -1 if no org user matches. One
 * endpoint lists the corp's schedule configs. One returns an order together with its linked worker
 * records, but only after confirming the order belongs to the caller. The third sets a booking
 * time: it validates the time, then, under a per-order lock, checks availability, writes the
 * change, fires an async booking notification and records an operation log.
 */
package com.obbedex.housekeeping.apps.module.telsms.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatHouseServiceOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgScheduleConfigService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/wechateshop/sms/order")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class OrderFromSmsController extends AppBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(OrderFromSmsController.class);

    @Inject
    IOrderCommentLogService _commentLogService;

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _workerOrderLinkerService;

    @Inject
    IOrgUser4TelService _orgUser4TelService;

    @Inject
    IOrderAppLogic _orderLogic;

    @Inject
    IOrgScheduleConfigService _scheduleConfigService;

    @POST
    @Path("/scheduleInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse scheduleInfo(@Context HttpRequest request, @Context HttpResponse response,
                                    @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // A null result means the token matches no org user, so the request stops here with
            // code -1 and nothing else is read.
            OrgUser4TelEntity orgUser = _orgUser4TelService.getOrgUserByToken(token);
            if (orgUser == null) {
                msg.setCode(-1L);
                msg.setMsg("链接已实效");
                logger.error("token1:{}",token);
                return msg;
            }


            // Configs are looked up by the caller's corp id with the corp org type, so every user
            // of one corp sees the same list.
            List<OrgScheduleConfigEntity> configlist = _scheduleConfigService.getScheduleConfigList(orgUser.getCorpId(), OrgTypeEnum.corp.getIndex());
            // A null list still answers success (code 0) with no entries added, rather than an
            // error.
            if(configlist==null){
                return msg;
            }
            for (OrgScheduleConfigEntity config : configlist){
                msg.getData().add(config);
            }

            return msg;
        } catch (Exception e) {
            // Any exception from the services is logged and reported as the shared system-error
            // code instead of propagating to the framework.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
    @POST
    @Path("/info/{serviceCode}")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getOrderInfo(@Context HttpRequest request, @Context HttpResponse response,
                                    @PathParam("serviceCode") String serviceCode,
                                    @HeaderParam("Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            OrgUser4TelEntity orgUser = _orgUser4TelService.getOrgUserByToken(token);
            if (orgUser == null) {
                msg.setCode(-1L);
                msg.setMsg("链接已实效");
                logger.error("token:{}",token);
                return msg;
            }

            // The lookup is scoped to the token's corp, so a code from another corp reads as a
            // missing order; so does another customer's order of the same corp.
            HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(),serviceCode);
            // The user-type check matters because customer ids are only meaningful together with
            // their type: a matching id under another user type is refused too. Every refusal uses
            // the same message, so the caller cannot tell a foreign order from a missing one.
            if (serviceOrder == null || !Objects.equals(serviceOrder.getCustomerUserId(), orgUser.getId())
                    || !Objects.equals(serviceOrder.getCustomerUserType(), UserTypeEnum.telUser4Org.getIndex())) {
                msg.setCode(-1L);
                msg.setMsg("不存在的订单");
                return msg;
            }

            // The view is filled in two steps: order fields come from the entity, then the worker
            // links are fetched by corp and the same code and copied in.
            WechatHouseServiceOrderVO orderView = new WechatHouseServiceOrderVO(serviceOrder);

            // 查看其关联的保洁信息
            List<HouseWorkerOrderLinkEntity> workerOrderLinkList = _workerOrderLinkerService.getWorkerLinkOrders(
                    serviceOrder.getCorpId(), serviceCode);
            orderView.copyHouseWorkerOrderLink(workerOrderLinkList);
            msg.setData(orderView);

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
    @POST
    @Path("/modifyServiceTime/{serviceCode}")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse modifyServiceTime(@Context HttpRequest request, @Context HttpResponse response,
                                         @PathParam("serviceCode") String serviceCode,
                                         @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4TelEntity orgUser = _orgUser4TelService.getOrgUserByToken(token);
            if (orgUser == null) {
                msg.setCode(-1L);
                msg.setMsg("链接已实效");
                return msg;
            }


            // A body that does not parse as a JSON object throws and ends in the catch block as a
            // system error, not as a parameter error.
            JSONObject queryObj = JSONObject.parseObject(dataString);
            // newBookTime is epoch milliseconds, since it is later fed to Calendar.setTimeInMillis
            // and compared against System.currentTimeMillis.
            Long newBookTime = queryObj.getLong("newBookTime");
            String desc1 = queryObj.getString("desc1");
            String userIp = IpAddressUtil.getIpAddr(request);
            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // Values below 100 are treated the same as an absent time, meaning no time was chosen.
            if (newBookTime == null || newBookTime < 100L) {
                msg.setCode(-1L);
                msg.setMsg("请选择预约时间");
                return msg;
            }

            // The current time is captured before the lock, so time spent waiting for the lock
            // does not shorten the 24-hour window checked inside it.
            long timeNow = System.currentTimeMillis();
            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceCode);
            if (serviceOrderEntity == null || !Objects.equals(serviceOrderEntity.getCustomerUserId(), orgUser.getId())
                    || !Objects.equals(serviceOrderEntity.getCustomerUserType(), UserTypeEnum.telUser4Org.getIndex())) {
                msg.setCode(-3L);
                msg.setMsg("服务订单不存在！");
                return msg;
            }

            // 如果已经预约过，重新预约！
            if (serviceOrderEntity.getBookTime() != null && serviceOrderEntity.getBookTime() > 1000L) {
                rebookServiceOrder(orgUser, serviceOrderEntity, newBookTime, desc1, userIp, msg);
                // Any positive code left by the rebook path is replaced with -99999; zero and
                // negative codes pass through unchanged.
                if (msg.getCode() > 0L) {
                    msg.setCode(-99999L);
                }
                return msg;
            }


            //检查预约时间是否合法
            Calendar _calendar = Calendar.getInstance();
            _calendar.setTimeInMillis(newBookTime);
            int hourOfDay = _calendar.get(Calendar.HOUR_OF_DAY);
            // Hours 7 through 21 inclusive pass this check. For example, 21:30 is accepted, while
            // 06:30 and 22:00 are rejected.
            if (hourOfDay < 7 || hourOfDay > 21) {
                msg.setCode(-1L);
                msg.setMsg("预约时间应该在07:00-21:00之间");
                return msg;
            }

            int minute = _calendar.get(Calendar.MINUTE);
            // Only minutes 0 and 30 pass. Seconds are not checked, so 10:30:15 is accepted.
            if (minute % 30 != 0) {
                msg.setCode(-1L);
                msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
                return msg;
            }

            // The lock key is built from the order id, so concurrent bookings of the same order
            // run one at a time, while different orders do not block each other.
            synchronized (_globalService.getLockObj("book" + serviceOrderEntity.getId())) {
                // The threshold is 86,400,000 ms. A time 23 h 59 min ahead is refused with -2,
                // while exactly 24 h ahead passes.
                if (newBookTime - timeNow < TimeUnit.HOURS.toMillis(1) * 24) {
                    msg.setCode(-2L);
                    msg.setMsg("请提前24小时以上进行预约");
                    return msg;
                }
                // 不可预约的情况下，返回错误
                ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity, newBookTime);
                // A negative availability result is returned as-is, so its own code and message
                // reach the client.
                if (canBookMsg.getCode() < 0L) {
                    return canBookMsg;
                }

                // Orders with a stored time above 1000 left through the rebook branch earlier, so
                // on this path oldBookTimeStr normally stays empty in the log.
                Long oldBookTime = serviceOrderEntity.getBookTime();
                String oldBookTimeStr = "";
                if (oldBookTime != null && oldBookTime > 1000L) {
                    oldBookTimeStr = TimeUtils.formatHMSTime(oldBookTime);
                }

                String newBookTimeStr = TimeUtils.formatYMDHMSTime(newBookTime);

                // 执行预约
                HouseServiceOrderEntity orderToUpdate = (HouseServiceOrderEntity) HomeKeepingUtils
                        .cloneEntityOnlyId(serviceOrderEntity);
                orderToUpdate.setBookTime(newBookTime);
                orderToUpdate.setBookFrom(PlatformTypeEnum.wechat.getIndex());
                // The supplementary note is cut to at most 128 characters before storage.
                orderToUpdate.setDesc1(HomeKeepingUtils.trimString(desc1,128));//补充说明
                _houseServiceOrderService.updateToDb(orderToUpdate);


                // 立即通知排班结果
                _zerocCenterRPCService.getBookServicePrx().onBooked4ServiceOrderAsync(
                        serviceOrderEntity.getCorpId(),
                        serviceOrderEntity.getCode()
                );

                // The log entry carries the order code plus the old and new time strings. The old
                // string uses the time-only format, the new one the full date-time format.
                _doLogService.addDoLog(orgUser, userIp, AppLogReasons.ServiceOrderDoLog.modifyBookTime,
                        new Object[]{serviceOrderEntity.getCode(), oldBookTimeStr, newBookTimeStr});
            }

            // On success the response keeps code 0 and an empty message, with no data attached.
            return msg;

        } catch (Exception e) {
            // This message differs from the other endpoints' system-error text, but the code is
            // the same shared constant.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误,请稍后在试");
            return msg;
        }
    }
}
