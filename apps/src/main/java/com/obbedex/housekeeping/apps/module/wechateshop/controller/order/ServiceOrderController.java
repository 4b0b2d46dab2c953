/*
 * Serves the WeChat shop's organization-customer view of service orders through JSON POST
 * endpoints: a paged list with status filters, booking or rebooking a service time, reading one
 * order's details, and editing the client note. Every endpoint first resolves the caller from the
 * Authorization header with checkWechatUserToten, parses the body with fastjson, and answers with
 * a MsgResponse whose code starts at 0 and is set negative or to the system-error code on failure.
 * An order counts as the caller's when it was placed by the WeChat user or by any phone-number
 * user bound to it; isOwnOrder checks this for single orders, and getOrderList builds the same
 * rule into its query. Booking writes run inside a synchronized block on an object that
 * _globalService returns for the key "book" plus the order id.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatHouseServiceOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;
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
 * 类描述：微信电商前台 -- 机构客户端 -- 服务订单
 */
@NettyController
@Path("/wechateshop/org/serviceOrder")
@Produces({MediaType.APPLICATION_JSON})
public class ServiceOrderController extends AppBaseController {

    protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderController.class);

    // Supplies the worker-to-order links: the full list for the detail view, and the chief
    // worker's link, whose start and completion times are copied onto responses.
    @Inject
    IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;

    // Returns the phone-number users bound to a WeChat user. Both the list filter and isOwnOrder
    // use it, so orders placed under a bound number count as the caller's.
    @Inject
    IWechatEshopLogic _wechatEshopLogic;

    @Inject
    IOrgHolidaysService _holidaysService;
    // Used only by getOrderList, and only when the request sets needContractInfo to 1.
    @Inject
    IContractInfoService _contractInfoService;

    // Builds one filter from ownership, the requested status, a bookTime window and goods expiry.
    // It counts the matching orders, fetches the requested page and turns each row into a
    // WechatHouseServiceOrderVO with org, goods and worker details.
    @POST
    @Path("/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getOrderList(@Context HttpRequest request,
                                    @Context HttpResponse response, @HeaderParam(value = "Authorization") String token,
                                    String queryString) {
        // Starts as success; checkWechatUserToten or the catch block overwrite code and msg on
        // failure.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // When the token check fails, this returns null after filling msg, so msg is returned
            // as it is.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            // A missing or malformed body fails here or on the getters below and ends in the catch
            // block as a system error. pageNo and pageSize go to findOrdersBySql without checks.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");
            long userId = orgUser.getId();
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            Integer orderState = queryObj.getInteger("orderState");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // With no startTime the window starts at 0. Unless an orderState below raises it, that
            // 0 later selects only orders whose bookTime equals 0.
            if(startTime == null){
                startTime = 0L;
            }
            if(endTime == null){
                // The default upper bound is 365 × 200 = 73,000 days after now, which leaves the
                // window open-ended in practice.
                endTime = System.currentTimeMillis() + (TimeUnit.DAYS.toMillis(1) * 365 * 200);
            }
            Integer needContractInfo = queryObj.getInteger("needContractInfo");
            // Taken once, so the expiry filter compares every row against the same instant.
            long timeNow = System.currentTimeMillis();
            //构建筛选语句
            Wheres wheres = Wheres.where();
            //需要考虑绑定手机号的情况
            List<OrgUser4TelEntity> orgUser4TelList = _wechatEshopLogic.getBindUser(orgUser);
            // With bound users A and B, the owner clause becomes (WeChat id and type) OR (A with
            // tel type) OR (B with tel type), and it is ANDed onto the other conditions.
            if(orgUser4TelList != null && orgUser4TelList.size() > 0){
                Wheres wheres1 = Wheres.where();
                wheres1 = wheres1.or(Wheres.where()
                        .equal("customerUserId", userId)
                        .equal("customerUserType", userType));
                for(OrgUser4TelEntity orgTelUser : orgUser4TelList){
                    Wheres wheres2 = Wheres.where()
                            .equal("customerUserId", orgTelUser.getId())
                            .equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
                    wheres1 = wheres1.or(wheres2);
                }
                wheres = wheres.and(wheres1);
            }else {
                // With no bound users, the filter is a plain match on the caller's WeChat id and
                // user type.
                wheres = wheres.equal("customerUserId", userId)
                        .equal("customerUserType", userType);
            }

            // The switch sets this when a single progress value is wanted, and it is applied
            // afterwards as an equality filter. Cases that need two values or extra conditions
            // leave it null and add their own clause.
            Integer orderProgress = null;
            // Every case except 0 and the default raises a missing or non-positive startTime to
            // 1000. The booking window below then becomes bookTime > 1000, which excludes orders
            // with bookTime 0.
            if (orderState != null) {
                switch (orderState) {
                    case 0:  //未指派
                        orderProgress = null;
                        // Unassigned means progress none with bookSureTime below 10000. Clearing
                        // startTime makes the startTime < 1 test below false, so the bookTime == 0
                        // branch is not taken.
                        wheres = wheres.and(Wheres.where()
                                .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                                .lt("bookSureTime", 10000));
                        startTime = null;
                        break;
                    case 1:   //未预约
                        // Progress none with bookSureTime above 10000, sorted by bookTime
                        // ascending so the nearest booking comes first. The other sorted cases use
                        // descending order.
                        orderProgress = Order4ProgressEnum.none.getIndex();
                        if(startTime == null || startTime < 1){
                            startTime = 1000L;
                        }
                        wheres = wheres.gt("bookSureTime", 10000);
                        wheres = wheres.orderAsc("bookTime");
                        break;
                    case 2:  //待确定
                        // Waiting for confirmation covers two progress values, wait_sure or sured,
                        // so it gets its own OR clause and orderProgress stays null.
                        wheres = wheres.and(Wheres.where()
                                .equal("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
                                .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex()));
                        wheres = wheres.orderDesc("bookTime");
                        orderProgress = null;
                        if(startTime == null || startTime < 1){
                            startTime = 1000L;
                        }
                        break;
                    case 4:   //已完成
                        orderProgress = Order4ProgressEnum.finished.getIndex();
                        wheres = wheres.orderDesc("bookTime");
                        if(startTime == null || startTime < 1){
                            startTime = 1000L;
                        }
                        break;
                    case 6:   //已取消
                        // No sort order is added for cancelled orders.
                        orderProgress = Order4ProgressEnum.cancel.getIndex();
                        if(startTime == null || startTime < 1){
                            startTime = 1000L;
                        }
                        break;
                    case 7:   //服务中（也就是接单）
                        orderProgress = Order4ProgressEnum.working.getIndex();
                        wheres = wheres.orderDesc("bookTime");
                        if(startTime == null || startTime < 1){
                            startTime = 1000L;
                        }
                        break;
                    case 8:   //待评价
                        // Awaiting review means finished orders whose commentScore is exactly -1.
                        orderProgress = Order4ProgressEnum.finished.getIndex();
                        wheres = wheres.equal("commentScore", -1);
                        wheres = wheres.orderDesc("bookTime");
                        if(startTime == null || startTime < 1){
                            startTime = 1000L;
                        }
                        break;
                    case 9:  //已评价
                        // Reviewed means finished orders with commentScore above 0, so a score of
                        // 0 falls into neither this case nor case 8.
                        orderProgress = Order4ProgressEnum.finished.getIndex();
                        wheres = wheres.gt("commentScore", 0);
                        wheres = wheres.orderDesc("bookTime");
                        if(startTime == null || startTime < 1){
                            startTime = 1000L;
                        }
                        break;
                    case 10: //待接单（也就是待预派）
                        // Pending acceptance is matched through the preDispatch progress value.
                        wheres = wheres.equal("orderProgress", Order4ProgressEnum.preDispatch.getIndex());
                        wheres = wheres.orderDesc("bookTime");
                        orderProgress = null;
                        if(startTime == null || startTime < 1){
                            startTime = 1000L;
                        }
                        break;
                    // An unknown state adds no status filter and leaves startTime as it was given.
                    default:
                        break;
                }
            }
            if(orderProgress != null) {
                wheres = wheres.equal("orderProgress", orderProgress);
            }
            //预约时间
            if(startTime != null && startTime < 1) {
                wheres = wheres.equal("bookTime", 0);
            }else{
                wheres = wheres.gt("bookTime", startTime).lt("bookTime", endTime);
            }

            //这里需要验证 当前时间还能不能下单
            wheres = wheres.and(Wheres.where()
                    .isNull("goodsExpirationTime")
                    .orLt("goodsExpirationTime", 10000)
                    .orGt("goodsExpirationTime", timeNow));


            //批量查询订单
            long ncount = _houseServiceOrderService.getCountBySql(wheres).intValue();
            // The count uses the same wheres as the page query, so it is the total of the filtered
            // set, not the size of the returned page.
            msg.setCount(ncount);
            logger.info("{} {} {}, count:{}", startTime, endTime, queryString, ncount);
            List<HouseServiceOrderEntity> orderList = _houseServiceOrderService.findOrdersBySql(wheres, pageNo, pageSize);
            //返回数据
            for (HouseServiceOrderEntity order : orderList) {
                // Each row gets separate lookups for org name, goods image, and where they apply,
                // worker times and contract, so one page costs several service calls per order.
                WechatHouseServiceOrderVO vo = new WechatHouseServiceOrderVO(order);
                OrgInfoEntity orgInfo = _orgService.getOrg(order.getOrgId(), order.getOrgType());
                if (orgInfo != null) {
                    vo.setOrgName(orgInfo.getName());
                }
                //读取商品图片
                GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(vo.getGoodsId(), vo.getGoodsType());
                if(goodsInfo != null){
                    vo.setGoodsImg(goodsInfo.getHeadImg());
                }

                // Start and completion times come from the chief worker's link and are read only
                // when the order is working or finished.
                if (order.getOrderProgress() == Order4ProgressEnum.working.getIndex() ||
                        order.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                    HouseWorkerOrderLinkEntity chiefOrder = _houseWorkerOrderLinkService.getCheifWorkerOrder(order.getCorpId(),
                            order.getCode());
                    if (chiefOrder != null) {
                        vo.setStartWorkTime(chiefOrder.getStartWorkTime());
                        vo.setCompleteWorkTime(chiefOrder.getCompleteWorkTime());
                    }
                }
                // Contract details must be requested: only needContractInfo equal to 1 triggers
                // the lookup by corp and contract number.
                if(needContractInfo != null && needContractInfo == 1){
                    ContractInfoEntity contractInfo = _contractInfoService.getByCode(order.getCorpId(), order.getContractNo());
                    vo.copyContractInfo(contractInfo);
                }
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            // Rows already added stay in data next to the error code.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

    /**
     * 功能：预约服务订单
     */
    @POST
    @Path("/book")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookServiceOrder(@Context HttpRequest request,
                                        @Context HttpResponse response, @HeaderParam(value = "Authorization") String token,
                                        String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            // The IP goes to the operation log and is passed to rebookServiceOrder.
            String userIp = IpAddressUtil.getIpAddr(request);
            logger.info(queryString);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String serviceCode = queryObj.getString("serviceCode");

            Long newBookTime = queryObj.getLong("bookTime");
            String desc = queryObj.getString("desc");

            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Any bookTime below 100 counts as no time chosen.
            if (newBookTime == null || newBookTime < 100) {
                msg.setCode(-1L);
                msg.setMsg("请选择预约时间");
                return msg;
            }
            long timeNow = System.currentTimeMillis();
            // The order is looked up by code within the caller's corp. Missing and not-owned
            // orders both get -3 with the same text.
            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(),
                    serviceCode);
            if (serviceOrderEntity == null || !isOwnOrder(orgUser, serviceOrderEntity)) {
                msg.setCode(-3L);
                msg.setMsg("服务订单不存在！");
                return msg;
            }
            //到这里要判断这个订单是改约还是预约
            if (serviceOrderEntity.getBookTime() != null && serviceOrderEntity.getBookTime() > 1000) {
                //已经预约过了，现在要改预约时间
                rebookServiceOrder(orgUser, serviceOrderEntity, newBookTime, desc, userIp, msg);
                // A bookTime above 1000 means the order is already booked, so the request goes to
                // rebookServiceOrder, which fills msg. The checks below apply only to first
                // bookings.
                return msg;
            }
            //增加校验（有效期已经过了就无法使用了）
            if (serviceOrderEntity.getGoodsExpirationTime() != null && serviceOrderEntity.getGoodsExpirationTime() > 10000) {
                // Expiry is enforced only when it is set above 10000. For example, an expiration
                // at 12:00 and a request at 12:01 get -111.
                if(timeNow > serviceOrderEntity.getGoodsExpirationTime()) {
                    msg.setCode(-111);
                    msg.setMsg("服务订单有效期已经超出时间，无法预约！");
                    return msg;
                }
            }

            // Calendar.getInstance uses the JVM's default time zone, so the hour and minute rules
            // below follow the server's local time.
            Calendar _calendar = Calendar.getInstance();
            _calendar.setTimeInMillis(newBookTime);
            int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
            // Hours 7 through 21 pass, so 07:00 through 21:30 are accepted, while 06:30 and 22:00
            // are rejected.
            if (houseTime < 7 || houseTime > 21) {
                msg.setCode(-1L);
                msg.setMsg("预约时间应该在07:00-21:00之间");
                return msg;
            }
            int mini = _calendar.get(Calendar.MINUTE);
            // Only the minute field is checked: 10:00 and 10:30 pass, 10:15 fails. Seconds and
            // milliseconds are not examined.
            if (mini % 30 != 0) {
                msg.setCode(-1L);
                msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
                return msg;
            }
            //按订单加锁
            synchronized (_globalService.getLockObj("book" + serviceOrderEntity.getId())) {
                // This runs inside the synchronized block keyed "book" plus the order id, the same
                // key /reBook uses. Callers that receive the same lock object are handled one at a
                // time within this JVM. timeNow was taken before the lock, so a booking 23.5 hours
                // ahead returns -25, and one 24 hours or more ahead passes.
                if(newBookTime - timeNow < TimeUnit.HOURS.toMillis(1) * 24) {
                    msg.setCode(-25L);
                    msg.setMsg("请提前24小时以上进行预约");
                    return msg;
                }
                non_book_check:{
                    if(newBookTime - timeNow < TimeUnit.HOURS.toMillis(1) * 24){
                        msg.setCode(-31L);
                        msg.setMsg("请提前24小时以上进行预约");
                        return msg;
                    }
                }
                //预约的时间段是否还有空
                ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity, newBookTime);
                // checkOrderCanBook decides whether the slot is free. When its code is negative,
                // that response is returned to the caller instead of msg.
                if(canBookMsg.getCode() < 0){
                    return canBookMsg;
                }
                // This point is reached only when the loaded bookTime was null or at most 1000, so
                // oldBookTimeStr stays empty and the log records no previous time.
                Long oldBookTime = serviceOrderEntity.getBookTime();
                String oldBookTimeStr = "";
                if(oldBookTime != null && oldBookTime > 1000) {
                    oldBookTimeStr = TimeUtils.formatYMDHMSTime(oldBookTime);
                }
                String newBookTimeStr = TimeUtils.formatYMDHMSTime(newBookTime);
                // Changes are written through a clone, not serviceOrderEntity, so the entity keeps
                // its loaded values for the RPC and log calls below.
                HouseServiceOrderEntity updatedOrder = HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
                updatedOrder.setBookTime(newBookTime);
                // bookSureTime records when the booking was made, and bookFrom marks it as made
                // from WeChat. desc goes through trimString with a limit of 128.
                updatedOrder.setBookSureTime(System.currentTimeMillis());
                updatedOrder.setBookFrom(PlatformTypeEnum.wechat.getIndex());
                updatedOrder.setDesc1(HomeKeepingUtils.trimString(desc, 128));
                // The backend notification and the log run only after updateToDb returns. An
                // exception in the update skips both and the reply is 预约失败.
                _houseServiceOrderService.updateToDb(updatedOrder);
                //发送消息给后台
                _zerocCenterRPCService.getBookServicePrx().onBooked4ServiceOrderAsync(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());
                // The entry uses the modifyBookTime reason with the order code and the old and new
                // time strings, even for a first booking.
                _doLogService.addDoLog(orgUser, userIp, AppLogReasons.ServiceOrderDoLog.modifyBookTime, serviceOrderEntity.getCode(),
                        oldBookTimeStr, newBookTimeStr);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("预约失败");
        }
        return msg;
    }

    // Has the same validation and ownership checks as /book. It does no expiry, hour, minute or
    // advance-notice checks itself before calling rebookServiceOrder.
    @POST
    @Path("/reBook")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse reBookServiceOrder(@Context HttpRequest request,
                                        @Context HttpResponse response, @HeaderParam(value = "Authorization") String token,
                                        String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);
            logger.info(queryString);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String serviceCode = queryObj.getString("serviceCode");
            Long newBookTime = queryObj.getLong("bookTime");
            String desc = queryObj.getString("desc");
            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            if (newBookTime == null || newBookTime < 100) {
                msg.setCode(-1L);
                msg.setMsg("请选择预约时间");
                return msg;
            }
            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(),
                    serviceCode);
            if (serviceOrderEntity == null || !isOwnOrder(orgUser, serviceOrderEntity)) {
                msg.setCode(-3L);
                msg.setMsg("服务订单不存在！");
                return msg;
            }
            // Uses the same lock key as the first-booking path of /book, so the two are not
            // interleaved on one order. rebookServiceOrder writes its result into msg.
            synchronized (_globalService.getLockObj("book" + serviceOrderEntity.getId())) {
                rebookServiceOrder(orgUser, serviceOrderEntity, newBookTime, desc, userIp, msg);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("预约失败");
        }
        return msg;
    }

    /**
     * 服务订单的详细信息
     */
    @Path("/info")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse getOrderInfo(@HeaderParam(value = "Authorization") String token,
                                    @Context HttpRequest request, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            // The order is addressed by numeric id, not by corp and code, so isOwnOrder is the
            // only check that the order belongs to the caller.
            Long orderId = queryObj.getLong("id");
            if (orderId == null || orderId < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.get(orderId);
            // Missing and foreign orders get the same -1 reply, and the error line logs the id in
            // both cases.
            if (serviceOrder == null || !isOwnOrder(orgUser, serviceOrder)) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                logger.error("服务订单ID:{} 不存在", orderId);
                return msg;
            }
            //返回数据
            WechatHouseServiceOrderVO vo = new WechatHouseServiceOrderVO(serviceOrder);
            OrgInfoEntity orgInfo = _orgService.getOrg(serviceOrder.getOrgId(), serviceOrder.getOrgType());
            if (orgInfo != null) {
                vo.setOrgName(orgInfo.getName());
            }
            //读取商品图片
            GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(vo.getGoodsId(), vo.getGoodsType());
            if(goodsInfo != null){
                vo.setGoodsImg(goodsInfo.getHeadImg());
            }
            // The detail view includes every worker link, while getOrderList leaves them out.
            List<HouseWorkerOrderLinkEntity> workerOrderLinkList = _houseWorkerOrderLinkService.getWorkerLinkOrders(serviceOrder.getCorpId(),
                    serviceOrder.getCode());
            vo.copyHouseWorkerOrderLink(workerOrderLinkList);
            // Chief worker times are added on the same rule as in getOrderList: only for working
            // or finished orders.
            if (serviceOrder.getOrderProgress() == Order4ProgressEnum.working.getIndex() ||
                    serviceOrder.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                HouseWorkerOrderLinkEntity chiefOrder = _houseWorkerOrderLinkService.getCheifWorkerOrder(serviceOrder.getCorpId(),
                        serviceOrder.getCode());
                if (chiefOrder != null) {
                    vo.setCompleteWorkTime(chiefOrder.getCompleteWorkTime());
                    vo.setStartWorkTime(chiefOrder.getStartWorkTime());
                }
            }
            msg.setData(vo);
            return msg;
        } catch (Exception e) {
            // The raw body is logged before the stack trace so the failing request can be
            // reproduced.
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    // Returns true when the order's customer id equals the WeChat user's id with type
    // wechatUser4Org, or equals a bound phone user's id with type telUser4Org. Both id and type
    // must match, so customer id 42 of type telUser4Org does not match WeChat user 42 unless a
    // bound phone user has id 42. A null or empty binding list gives false.
    private boolean isOwnOrder(OrgUser4WechatEntity orgUser, HouseServiceOrderEntity order) {
        long customerId = order.getCustomerUserId();
        long customerType = order.getCustomerUserType();
        long userId = orgUser.getId();
        if (customerId == userId && customerType == UserTypeEnum.wechatUser4Org.getIndex()) {
            return true;
        }
        // Bound users are fetched only when the direct WeChat match fails.
        List<OrgUser4TelEntity> orgUser4TelList = _wechatEshopLogic.getBindUser(orgUser);
        if (orgUser4TelList != null) {
            for (OrgUser4TelEntity orgTelUser : orgUser4TelList) {
                long telUserId = orgTelUser.getId();
                if (customerId == telUserId && customerType == UserTypeEnum.telUser4Org.getIndex()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 修改服务订单的备注
     */
    @Path("/modifyDesc")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse modifyDesc(@HeaderParam(value = "Authorization") String token,
                                    @Context HttpRequest request, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long orderId = queryObj.getLong("id");
            if (orderId == null || orderId < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            String desc = queryObj.getString("desc");
            // An empty desc is rejected, so the note cannot be cleared through this endpoint.
            if (StringUtils.isEmpty(desc)) {
                msg.setCode(-1L);
                msg.setMsg("请填写备注");
                return msg;
            }
            HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.get(orderId);
            if (serviceOrder == null || !isOwnOrder(orgUser, serviceOrder)) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }

            // Only clientDesc is set on the clone before updateToDb, and desc goes through
            // trimString with a limit of 120.
            HouseServiceOrderEntity updateObj = HomeKeepingUtils.cloneEntityOnlyId(serviceOrder);
            updateObj.setClientDesc(HomeKeepingUtils.trimString(desc, 120));
            _houseServiceOrderService.updateToDb(updateObj);

            // The returned vo is built from the order as loaded, and its clientDesc is set to desc
            // as received rather than the trimmed value that was stored.
            WechatHouseServiceOrderVO vo = new WechatHouseServiceOrderVO(serviceOrder);
            vo.setClientDesc(desc);
            msg.setData(vo);
            return msg;
        } catch (Exception e) {
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

}
