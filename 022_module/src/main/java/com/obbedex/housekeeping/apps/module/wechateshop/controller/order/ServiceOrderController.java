/*
 * Serves the WeChat shop's service-order endpoints for customers: listing their orders, booking an
 * unbooked order, moving a booking, and reading one order's detail. Every endpoint first resolves
 * the WeChat user from the Authorization header. It then parses the JSON body with fastjson and
 * reports the outcome through the response's code and msg, and any exception becomes the
 * system-error code. An order belongs to the caller when its customer id and type match the WeChat
 * user or one of the phone users bound to it. getOrderList and getOrderInfo express that ownership
 * rule as query conditions, while isOwnOrder checks it in memory for the two booking endpoints.
 * Both booking endpoints check the requested time, the order's progress and the slot's load before
 * writing the new book time, and they do the progress and load checks inside a block synchronized
 * on HouseServiceOrderEntity.class.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatHouseServiceOrderVO;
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
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.Consumes;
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

/**
 * Every endpoint is a POST that takes the raw request body as a JSON string and answers with a
 * MsgResponse subtype. Code 0 with an empty msg means success, and negative codes carry a
 * user-facing message. _orgService and _productService are used below but declared in
 * AppBaseController.
 */
@NettyController
@Path("/wechateshop/org/serviceOrder")
@Produces(MediaType.APPLICATION_JSON)
public class ServiceOrderController extends AppBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderController.class);

    /**
     * Reads, counts and updates the service orders themselves; all four endpoints go through it.
     */
    @Inject
    IHouseServiceOrderService   _houseServiceOrderService;
    /**
     * Supplies the worker links of an order, including the chief worker's start and completion
     * times.
     */
    @Inject
    IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
    /**
     * Returns the phone users bound to a WeChat user and counts bookings in a time window of a
     * day.
     */
    @Inject
    IWechatEshopLogic  _wechatEshopLogic;

    /**
     * Holiday lookups that block booking on, and shortly before, a corp's holidays.
     */
    @Inject
    IOrgHolidaysService _holidaysService;

    /**
     * Only used when a list request sets needContractInfo to 1.
     */
    @Inject
    IContractInfoService _contractInfoService;

    /**
     * Pages through the caller's orders, filtered by an optional orderState tab and a bookTime
     * range. Body fields are pageNo, pageSize, orderState, startTime, endTime and
     * needContractInfo. msg.count holds the total match count, and data holds one enriched VO per
     * order on the requested page.
     */
    @POST
    @Path("/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getOrderList(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token,
                              String queryString) {
        // Code 0 and an empty message are the success reply. Every early return or catch below
        // overwrites them.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            // A null user ends the request and returns msg as checkWechatUserToten left it.
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            // A body that is missing or not JSON makes queryObj null or throws, and either case
            // lands in the catch as a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");
            long userId = orgUser.getId();
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            Integer orderState = queryObj.getInteger("orderState");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // With no startTime and no orderState, startTime stays 0, and the range step below
            // then selects only orders with bookTime 0, which are those never booked.
            if (startTime == null) {
                startTime = 0L;
            }
            // The default upper bound lies about 200 years ahead, so no real bookTime is cut off.
            if (endTime == null) {
                endTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1) * 365 * 200;
            }
            Integer needContractInfo = queryObj.getInteger("needContractInfo"); //是否需要查询合同号码
            Wheres wheres = Wheres.where();

            // 同时查询已绑定的电话用户的订单
            List<OrgUser4TelEntity> orgUser4TelList = this._wechatEshopLogic.getBindUser(orgUser);
            // With bound phone users, ownership becomes an OR group of (customerUserId,
            // customerUserType) pairs ANDed into the query. Example: WeChat user 10 with bound
            // phone users 21 and 22 matches orders of (10, wechat type), (21, tel type) or (22,
            // tel type).
            if (orgUser4TelList != null && orgUser4TelList.size() > 0) {
                Wheres wheres1 = Wheres.where();
                // The WeChat user's own pair goes first, and the same pair shapes appear in
                // isOwnOrder and getOrderInfo.
                wheres1 = wheres1.or(Wheres.where().equal("customerUserId", userId).equal("customerUserType", userType));
                for (OrgUser4TelEntity orgTelUser : orgUser4TelList) {
                    Wheres wheres2 = Wheres.where().equal("customerUserId", orgTelUser.getId()).equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
                    wheres1 = wheres1.or(wheres2);
                }
                wheres = wheres.and(wheres1);
            } else {
                // Without bound users a plain pair of equal conditions is enough.
                wheres = wheres.equal("customerUserId", userId).equal("customerUserType", userType);
            }

            // orderProgress collects the single progress value a tab needs and is applied once
            // after the switch. Case 2 leaves it null because it adds its own OR condition.
            Integer orderProgress = null;
            if (orderState != null) {
                switch (orderState) {
                    // The cart tab forces startTime to 0, so only unbooked orders (bookTime 0)
                    // with progress none are returned, whatever range the caller sent.
                    case 0://购物车
                        orderProgress = Order4ProgressEnum.none.getIndex();
                        startTime = 0L;
                        break;
                    // To-book shares progress none with the cart but requires bookTime above
                    // startTime. A missing or zero startTime is raised to 1000, so this tab lists
                    // booked orders that are not yet confirmed, earliest first.
                    case 1://待预约
                        orderProgress = Order4ProgressEnum.none.getIndex();
                        if (startTime == null || startTime < 1) {
                            startTime = 1000L;
                        }
                        wheres = wheres.orderAsc("bookTime");
                        break;
                    // Waiting for service covers two progress values, wait_sure and sured, joined
                    // by OR.
                    case 2://待服务
                        wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
                                .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex()));
                        wheres = wheres.orderDesc("bookTime");
                        orderProgress = null;
                        if (startTime == null || startTime < 1) {
                            startTime = 1000L;
                        }
                        break;
                    case 4://已完成
                        orderProgress = Order4ProgressEnum.finished.getIndex();
                        wheres = wheres.orderDesc("bookTime");
                        if (startTime == null || startTime < 1) {
                            startTime = 1000L;
                        }
                        break;
                    // Cancelled orders get no explicit sort here, unlike most other tabs.
                    case 6://取消
                        orderProgress = Order4ProgressEnum.cancel.getIndex();
                        if (startTime == null || startTime < 1) {
                            startTime = 1000L;
                        }
                        break;
                    case 7://服务中
                        orderProgress = Order4ProgressEnum.working.getIndex();
                        wheres = wheres.orderDesc("bookTime");
                        if (startTime == null || startTime < 1) {
                            startTime = 1000L;
                        }
                        break;
                    // Finished orders whose commentScore is still -1 are the ones waiting for a
                    // review.
                    case 8://待评价
                        orderProgress = Order4ProgressEnum.finished.getIndex();
                        wheres = wheres.equal("commentScore", -1);
                        wheres = wheres.orderDesc("bookTime");
                        if (startTime == null || startTime < 1) {
                            startTime = 1000L;
                        }
                        break;
                    // Reviewed means finished with commentScore above 0, so a score of 0 matches
                    // neither this tab nor tab 8.
                    case 9://已评价
                        orderProgress = Order4ProgressEnum.finished.getIndex();
                        wheres = wheres.gt("commentScore", 0);
                        wheres = wheres.orderDesc("bookTime");
                        if (startTime == null || startTime < 1) {
                            startTime = 1000L;
                        }
                        break;
                    // Unknown values such as 3 or 5 add no progress filter and leave startTime as
                    // sent. A startTime of 0 then limits the list to unbooked orders.
                    default:
                        break;
                }
            }

            if (orderProgress != null) {
                wheres = wheres.equal("orderProgress", orderProgress);
            }


            // Both bounds are exclusive. Example: with startTime 1000, an order booked exactly at
            // 1000 ms is excluded.
            if (startTime != null && startTime >= 1) {
                wheres = wheres.gt("bookTime", startTime)
                        .lt("bookTime", endTime);
            } else {
                wheres = wheres.equal("bookTime", 0);
            }
            // The total uses the same conditions as the page query, so count and data agree apart
            // from paging.
            long ncount = this._houseServiceOrderService.getCountBySql(wheres).intValue();
            msg.setCount(ncount);
            logger.info("{} {} {}, count:{}", startTime, endTime, queryString, ncount);
            // Paging is left to the service; each returned order then costs extra lookups for org,
            // goods and, when needed, worker and contract data.
            List<HouseServiceOrderEntity> orderList = this._houseServiceOrderService.findOrdersBySql(wheres, pageNo, pageSize);
            for (HouseServiceOrderEntity order : orderList) {
                WechatHouseServiceOrderVO vo = new WechatHouseServiceOrderVO(order);

                // A missing org or goods record just leaves that VO field unset instead of failing
                // the list.
                OrgInfoEntity orgInfo = this._orgService.getOrg(order.getOrgId(), order.getOrgType());
                if (orgInfo != null) {
                    vo.setOrgName(orgInfo.getName());
                }

                GoodsInfoEntity goodsInfo = this._productService.getGoodsInfo(vo.getGoodsId(), vo.getGoodsType());
                if (goodsInfo != null) {
                    vo.setGoodsImg(goodsInfo.getHeadImg());
                }

                // Start and completion times exist only once work has begun, so the chief worker
                // link is read only for working and finished orders.
                if (order.getOrderProgress() == Order4ProgressEnum.working.getIndex() || order.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                    HouseWorkerOrderLinkEntity chiefOrder = this._houseWorkerOrderLinkService.getCheifWorkerOrder(order.getCorpId(), order.getCode());
                    if (chiefOrder != null) {
                        vo.setStartWorkTime(chiefOrder.getStartWorkTime());
                        vo.setCompleteWorkTime(chiefOrder.getCompleteWorkTime());
                    }
                }

                // Contract details are copied only on an explicit 1. The lookup result goes to
                // copyContractInfo even when null.
                if (needContractInfo != null && needContractInfo == 1) {
                    ContractInfoEntity contractInfo = this._contractInfoService.getByCode(order.getCorpId(), order.getContractNo());
                    vo.copyContractInfo(contractInfo);
                }

                msg.getData().add(vo);
            }

        } catch (Exception e) {
            // Any failure, including a bad body, becomes one generic system-error reply after
            // logging.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * Decides in memory whether the caller owns an order, using the same pairs as the list query.
     * The order may be the WeChat user's own order, or belong to any bound phone user under the
     * tel user type.
     */
    private boolean isOwnOrder(HouseServiceOrderEntity order, OrgUser4WechatEntity orgUser) {
        // Objects.equals compares the possibly boxed ids and types by value and tolerates nulls on
        // the order side.
        if (Objects.equals(order.getCustomerUserId(), orgUser.getId())
                && Objects.equals(order.getCustomerUserType(), UserTypeEnum.wechatUser4Org.getIndex())) {
            return true;
        }
        // The bound-user lookup runs only when the direct match fails. A null list simply means no
        // extra owners.
        List<OrgUser4TelEntity> orgUser4TelList = _wechatEshopLogic.getBindUser(orgUser);
        if (orgUser4TelList != null) {
            for (OrgUser4TelEntity orgTelUser : orgUser4TelList) {
                if (Objects.equals(order.getCustomerUserId(), orgTelUser.getId())
                        && Objects.equals(order.getCustomerUserType(), UserTypeEnum.telUser4Org.getIndex())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the first booking time on an order whose progress is still none. Body fields are
     * serviceCode, bookTime in epoch millis, an optional serviceTime in minutes, and desc. Checks
     * run from cheapest to most expensive: parameters, lead time, hour and minute grid, holidays,
     * order ownership and progress, then slot load.
     */
    @POST
    @Path("/book")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookServiceOrder(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token,
                              String queryString) {
        // The list type is used only for its code and msg; no data is added on success.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            logger.info(queryString);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String serviceCode = queryObj.getString("serviceCode");
            Long bookTime = queryObj.getLong("bookTime");
            Integer serviceTime = queryObj.getInteger("serviceTime");
            // Without serviceTime a booking is counted as occupying 120 minutes for the load
            // check.
            if (serviceTime == null) {
                serviceTime = 120;
            }
            String desc1 = queryObj.getString("desc");
            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            // Values under 100 ms are treated as no time chosen.
            if (bookTime == null || bookTime < 100) {
                msg.setCode(-1);
                msg.setMsg("请选择预约时间");
                return msg;
            }

            long timeNow = System.currentTimeMillis();
            // The booking must be at least 24 hours ahead. Example: a time 23 hours from now gets
            // code -2, while 25 hours from now passes.
            if (bookTime - timeNow < TimeUnit.HOURS.toMillis(1) * 24) {
                msg.setCode(-2);
                msg.setMsg("请提前24小时以上进行预约");
                return msg;
            }

            // Hour and minute come from the JVM's default time zone.
            Calendar _calendar = Calendar.getInstance();
            _calendar.setTimeInMillis(bookTime);
            int houseTime;
            houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
            // Hours 7 through 21 are accepted, so 21:30 passes while 22:00 and 06:30 do not.
            if (houseTime < 7 || houseTime > 21) {
                msg.setCode(-1);
                msg.setMsg("预约时间应该在7点后21点之前");
                return msg;
            }

            int mini = _calendar.get(Calendar.MINUTE);
            // Only :00 and :30 pass; 09:15 is refused.
            if (mini % 30 != 0) {
                msg.setCode(-1);
                msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
                return msg;
            }

            // Locks every booking and rebooking in this JVM on one shared monitor, so the load
            // count and the update below run without other bookings interleaving. It orders
            // nothing across separate processes.
            synchronized (HouseServiceOrderEntity.class) {
                // A holiday record on the chosen day blocks it, and its title is reused in the
                // message when present.
                OrgHolidaysEntity holidaysEntity = this._holidaysService.getholidays(orgUser.getCorpId(), OrgTypeEnum.corp.getIndex(), bookTime);
                if (holidaysEntity != null) {
                    msg.setCode(-1);
                    String tip = holidaysEntity.getTitle();
                    if (StringUtils.isEmpty(tip)) {
                        tip = "国家法定节假日,无法预约";
                    } else {
                        tip += " 无法预约";
                    }
                    msg.setMsg(tip);
                    return msg;
                }
                // The latest holiday matters only while it is still in the future. A booking is
                // refused when it falls less than three days before that holiday. Example: a
                // holiday 48 hours after bookTime is refused, while one 80 hours after passes.
                holidaysEntity = this._holidaysService.getLastHolidays(orgUser.getCorpId());
                if (holidaysEntity != null && holidaysEntity.getDayTime() != null && holidaysEntity.getDayTime() > timeNow) {
                    if (holidaysEntity.getDayTime() > bookTime && holidaysEntity.getDayTime() - bookTime < 3 * TimeUnit.DAYS.toMillis(1)) {
                        msg.setCode(-1);
                        msg.setMsg("国家法定节假日（法定节假日不提供服务）至少提前3天");
                        return msg;
                    }
                }

                // A missing order and one owned by someone else give the same code and message.
                HouseServiceOrderEntity serviceOrderEntity = this._houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceCode);
                if (serviceOrderEntity == null || !isOwnOrder(serviceOrderEntity, orgUser)) {
                    msg.setCode(-3);
                    msg.setMsg("服务订单不存在！");
                    return msg;
                }
                // Finished and wait_sure answer -3, sured answers -4, and any other progress
                // except none is refused with -3. Only orders with progress none get past these
                // checks.
                if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-3);
                    msg.setMsg("该服务订单已经完成!");
                    return msg;
                }
                if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.wait_sure.getIndex()) {
                    msg.setCode(-3);
                    msg.setMsg("该服务订单已经预约!");
                    return msg;
                }
                if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
                    msg.setCode(-4);
                    msg.setMsg("该服务订单已经预约!");
                    return msg;
                }
                if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
                    msg.setCode(-3);
                    msg.setMsg("该服务订单无法预约!");
                    return msg;
                }

                // For a corp-type order, orgId and orgType are cleared before the count, so the
                // load is measured with null org arguments rather than for one sub-org.
                Long corpId = orgUser.getCorpId();
                Long orgId = serviceOrderEntity.getOrgId();
                Integer orgType = serviceOrderEntity.getOrgType();
                if (orgType == OrgTypeEnum.corp.getIndex()) {
                    orgId = null;
                    orgType = null;
                }

                // The slot is given in minutes from midnight. Example: 09:30 with the default 120
                // minutes gives the range 570 to 690.
                int dayStartTime = houseTime * 60 + (int) mini;
                int dayEndTime = dayStartTime + serviceTime;
                long bookCount = this._wechatEshopLogic.getOrderCount4DayTime(corpId, orgId, orgType, UserTypeEnum.wechatUser4Org.getIndex(), bookTime, dayStartTime, dayEndTime);
                // Up to five overlapping bookings are tolerated; a sixth existing one fills the
                // slot. Example: a count of 5 passes and a count of 6 is refused.
                if (bookCount > 5) {
                    msg.setCode(-3);
                    msg.setMsg("该时间段已经排满，请选择其他时间，谢谢您的理解!");
                    return msg;
                }

                // The book time, wechat as the booking platform and the description (run through
                // trimString with 128) are written together in one update.
                serviceOrderEntity.setBookTime(bookTime);
                serviceOrderEntity.setBookFrom(PlatformTypeEnum.wechat.getIndex());
                serviceOrderEntity.setDesc1(HomeKeepingUtils.trimString(desc1, 128));
                this._houseServiceOrderService.updateToDb(serviceOrderEntity);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }


    /**
     * Moves an existing booking to newBookTime, using the same body fields as book. It adds
     * cut-off rules based on when the old booking falls relative to today. The new time must be on
     * a later day, on the 30-minute grid between 07:00 and 21:59, and the order's progress must
     * still be none.
     */
    @POST
    @Path("/reBook")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse reBookServiceOrder(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token,
                                    String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            logger.info(queryString);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String serviceCode = queryObj.getString("serviceCode");
            Long newBookTime = queryObj.getLong("bookTime");
            Integer serviceTime = queryObj.getInteger("serviceTime");
            if (serviceTime == null) {
                serviceTime = 120;
            }
            String desc1 = queryObj.getString("desc");
            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            // The same missing-time rule as book applies: under 100 ms counts as no time chosen.
            if (newBookTime == null || newBookTime < 100) {
                msg.setCode(-1);
                msg.setMsg("请选择预约时间");
                return msg;
            }

            long timeNow = System.currentTimeMillis();
            // These values are the start of today, the start of the next day, and the current time
            // in minutes from midnight. All come from TimeUtils and are compared against the old
            // booking below.
            long beginDayTimeNow = TimeUtils.getBeginOfDay(timeNow);
            long beginDay4Yestoday = TimeUtils.getBeginOfDay(timeNow + TimeUnit.DAYS.toMillis(1));
            int hourNowTime = TimeUtils.getHourTime(timeNow);
            int minNowTime = TimeUtils.getMinTime(timeNow);
            int minsNow = 60 * hourNowTime + minNowTime;

            // The holiday on the new day is checked before taking the lock. Unlike book, this path
            // does not look at the latest holiday.
            OrgHolidaysEntity holidaysEntity = this._holidaysService.getholidays(orgUser.getCorpId(), OrgTypeEnum.corp.getIndex(), newBookTime);
            if (holidaysEntity != null) {
                msg.setCode(-1);
                String tip = holidaysEntity.getTitle();
                if (StringUtils.isEmpty(tip)) {
                    tip = "国家法定节假日,不能预约";
                } else {
                    tip += ",不能预约";
                }
                msg.setMsg(tip);
                return msg;
            }

            // Shares the monitor with book, so both paths read the slot count and write the order
            // one at a time within this JVM.
            synchronized (HouseServiceOrderEntity.class) {
                HouseServiceOrderEntity serviceOrderEntity = this._houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceCode);
                if (serviceOrderEntity == null || !isOwnOrder(serviceOrderEntity, orgUser)) {
                    msg.setCode(-3);
                    msg.setMsg("服务订单不存在！");
                    return msg;
                }

                // Rebooking needs an existing book time; values under 1000 ms count as none.
                if (serviceOrderEntity.getBookTime() == null || serviceOrderEntity.getBookTime() < 1000) {
                    msg.setCode(-3);
                    msg.setMsg("该订单没有预约");
                    return msg;
                }

                // The old booking's day and its minutes from midnight drive the cut-offs. Example:
                // an old booking at 13:00 gives oldMins 780.
                long oldBeginBookDay = TimeUtils.getBeginOfDay(serviceOrderEntity.getBookTime());
                int oldBookTimeHour = TimeUtils.getHourTime(serviceOrderEntity.getBookTime());
                int oldBookTimeMin = TimeUtils.getMinTime(serviceOrderEntity.getBookTime());
                int oldMins = oldBookTimeHour *60 + oldBookTimeMin;
                // 原预约在今天：上午的订单已不能修改，下午的订单须在10点前修改
                if (beginDayTimeNow == oldBeginBookDay) {
                    if (oldMins < 13 * 60 + 30) {
                        msg.setCode(-3);
                        msg.setMsg("在7：30-13：30的订单，须在前一日17：30前进行修改操作；");
                        return msg;
                    }
                    // Example: at 11:00 (minsNow 660) an old booking today at 15:00 passes the
                    // 13:30 test but is refused here, because 660 exceeds 600.
                    if (minsNow > (10* 60)) {
                        msg.setCode(-3);
                        msg.setMsg("在13：30-18：00的订单，须在当日10：00前修改操作");
                        return msg;
                    }
                }

                // The second cut-off applies when the old booking is on the next day. Example: an
                // old booking at 13:00 (780, not above 810) asked to move at 18:00 (1080, past
                // 1050) is refused, while the same request at 17:00 passes.
                if (beginDay4Yestoday == oldBeginBookDay) {
                    if (oldMins <= (13 * 60 + 30) && minsNow > (17 * 60 + 30)) {
                        msg.setCode(-3);
                        msg.setMsg("在7：30-13：30的订单，须在前一日17：30前进行修改操作；");
                        return msg;
                    }
                }

                // Any new time before the start of the next day is refused with -2.
                long endDayTime = TimeUtils.getBeginOfDay(timeNow + TimeUnit.DAYS.toMillis(1));
                if (newBookTime < endDayTime) {
                    msg.setCode(-2);
                    msg.setMsg("不支持预约今天的时间");
                    return msg;
                }

                long bookDayTime = TimeUtils.getBeginOfDay(newBookTime);
                // Times within the first hour of their day are refused with the generic time
                // message.
                if (newBookTime <= bookDayTime + TimeUnit.HOURS.toMillis(1)) {
                    msg.setCode(-1);
                    msg.setMsg("请选择预约时间");
                    return msg;
                }

                Calendar _calendar = Calendar.getInstance();
                _calendar.setTimeInMillis(newBookTime);
                int houseTime;
                houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
                // The hour and minute grid checks are the same as in book, again in the default
                // time zone.
                if (houseTime < 7 || houseTime > 21) {
                    msg.setCode(-1);
                    msg.setMsg("预约时间应该在7点后21点之前");
                    return msg;
                }

                int mini = _calendar.get(Calendar.MINUTE);
                if (mini % 30 != 0) {
                    msg.setCode(-1);
                    msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
                    return msg;
                }

                // The progress gate matches book, so only an order whose progress is still none
                // can be moved.
                if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-3);
                    msg.setMsg("该服务订单已经完成!");
                    return msg;
                }
                if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.wait_sure.getIndex()) {
                    msg.setCode(-3);
                    msg.setMsg("该服务订单已经预约!");
                    return msg;
                }
                if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
                    msg.setCode(-4);
                    msg.setMsg("该服务订单已经预约!");
                    return msg;
                }
                if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
                    msg.setCode(-3);
                    msg.setMsg("该服务订单无法预约!");
                    return msg;
                }

                // Corp-level orders are counted with null org arguments, just as in book.
                Long corpId = orgUser.getCorpId();
                Long orgId = serviceOrderEntity.getOrgId();
                Integer orgType = serviceOrderEntity.getOrgType();
                if (orgType == OrgTypeEnum.corp.getIndex()) {
                    orgId = null;
                    orgType = null;
                }

                // Example: a new time of 14:00 with serviceTime 90 gives the range 840 to 930.
                int dayStartTime = houseTime * 60 + (int) mini;
                int dayEndTime = dayStartTime + serviceTime;
                long bookCount = this._wechatEshopLogic.getOrderCount4DayTime(corpId, orgId, orgType, UserTypeEnum.wechatUser4Org.getIndex(), newBookTime, dayStartTime, dayEndTime);
                if (bookCount > 5) {
                    msg.setCode(-3);
                    msg.setMsg("该时间段已经排满，请选择其他时间，谢谢您的理解!");
                    return msg;
                }

                // Overwrites the old book time; nothing else on the order records the earlier
                // time.
                serviceOrderEntity.setBookTime(newBookTime);
                serviceOrderEntity.setBookFrom(PlatformTypeEnum.wechat.getIndex());
                serviceOrderEntity.setDesc1(HomeKeepingUtils.trimString(desc1, 128));
                this._houseServiceOrderService.updateToDb(serviceOrderEntity);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }



    /**
     * Returns one order's detail by id, including all worker links, but only to its owner.
     * Otherwise, and for a missing order, the reply is code -1 with the same not-found message.
     */
    @Path("/info")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse getOrderInfo(
            @HeaderParam("Authorization") String token,
            @Context HttpRequest request, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = super.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            // Ids below 1 or absent are rejected before any lookup.
            Long orderId = queryObj.getLong("id");
            if (orderId == null || orderId < 1) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            // The order is loaded by id alone; ownership is confirmed by the count query that
            // follows.
            HouseServiceOrderEntity serviceOrder = this._houseServiceOrderService.get(orderId);
            if (serviceOrder == null) {
                msg.setCode(-1);
                msg.setMsg("订单不存在");
                return msg;
            }

            // The conditions are built as the OR of the caller's own pair and each bound phone
            // user's pair. A null bound list leaves only the caller's pair.
            Wheres ownerWheres = Wheres.where();
            ownerWheres = ownerWheres.or(Wheres.where().equal("customerUserId", orgUser.getId()).equal("customerUserType", UserTypeEnum.wechatUser4Org.getIndex()));
            List<OrgUser4TelEntity> orgUser4TelList = this._wechatEshopLogic.getBindUser(orgUser);
            if (orgUser4TelList != null) {
                for (OrgUser4TelEntity orgTelUser : orgUser4TelList) {
                    ownerWheres = ownerWheres.or(Wheres.where().equal("customerUserId", orgTelUser.getId()).equal("customerUserType", UserTypeEnum.telUser4Org.getIndex()));
                }
            }
            // A count below 1 means the id exists but no owner pair matches, and the reply is the
            // same as for a missing order.
            Wheres ownWheres = Wheres.where().equal("id", orderId).and(ownerWheres);
            if (this._houseServiceOrderService.getCountBySql(ownWheres).intValue() < 1) {
                msg.setCode(-1);
                msg.setMsg("订单不存在");
                return msg;
            }

            // From here on the VO is enriched as in getOrderList, except that worker links are
            // always copied.
            WechatHouseServiceOrderVO vo = new WechatHouseServiceOrderVO(serviceOrder);

            OrgInfoEntity orgInfo = this._orgService.getOrg(serviceOrder.getOrgId(), serviceOrder.getOrgType());
            if (orgInfo != null) {
                vo.setOrgName(orgInfo.getName());
            }

            GoodsInfoEntity goodsInfo = this._productService.getGoodsInfo(vo.getGoodsId(), vo.getGoodsType());
            if (goodsInfo != null) {
                vo.setGoodsImg(goodsInfo.getHeadImg());
            }

            // All worker links are attached, not only the chief's.
            List<HouseWorkerOrderLinkEntity> workerOrderLinkList = this._houseWorkerOrderLinkService.getWorkerLinkOrders(serviceOrder.getCorpId(), serviceOrder.getCode());
            vo.copyHouseWorkerOrderLink(workerOrderLinkList);

            // The chief worker's start and completion times are added only for working or finished
            // orders.
            if (serviceOrder.getOrderProgress() == Order4ProgressEnum.working.getIndex() || serviceOrder.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                HouseWorkerOrderLinkEntity chiefOrder = this._houseWorkerOrderLinkService.getCheifWorkerOrder(serviceOrder.getCorpId(), serviceOrder.getCode());
                if (chiefOrder != null) {
                    vo.setCompleteWorkTime(chiefOrder.getCompleteWorkTime());
                    vo.setStartWorkTime(chiefOrder.getStartWorkTime());
                }
            }

            msg.setData(vo);
        } catch (Exception e) {
            // The raw request body is logged before the stack trace to help reproduce the failure.
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }
}
