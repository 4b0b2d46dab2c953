/*
 * Serves the WeChat shop's service-order endpoints: listing the caller's orders by state, setting
 * a booking time, changing an existing booking, and returning one order's detail. Each endpoint
 * first resolves the caller from the Authorization header through checkWechatUserToten and returns
 * early when that yields null. Ownership is shared logic: an order belongs to the caller when its
 * customer id and type match the WeChat user or any phone user returned by getBindUser. The two
 * booking endpoints validate the time and ownership, then check and write inside a lock keyed by
 * order id, followed by an asynchronous RPC notification and an operation log. Any exception is
 * logged and turned into the system-error code on the same response object.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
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
 * 2.服务订单  /wechateshop/org/serviceOrder/ 
 */ 
@NettyController
@Path("/wechateshop/org/serviceOrder")
@Produces(MediaType.APPLICATION_JSON)
public class ServiceOrderController extends AppBaseController{

	protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderController.class);

    /**
     * Order store used for counting, paged condition queries, lookup by id or by corp and code,
     * and writes.
     */
    @Inject
    IHouseServiceOrderService _houseServiceOrderService;
    /**
     * Worker-order links supply the chief worker's start and completion times, and the full worker
     * list for the detail view.
     */
    @Inject
    IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
    /**
     * Supplies getBindUser, the phone-user accounts tied to a WeChat user, which widens every
     * ownership check and query below.
     */
    @Inject
    IWechatEshopLogic _wechatEshopLogic;
    /**
     * Holiday calendar consulted only by reBook; a hit on the new booking time rejects the change.
     */
    @Inject
    IOrgHolidaysService _holidaysService;
    /**
     * Contract lookup by corp and contract number, used only when a list request asks for contract
     * data.
     */
    @Inject
    IContractInfoService _contractInfoService;

    /**
     * RPC client whose book-service proxy is notified asynchronously after each successful booking
     * write.
     */
    @Inject
    ZerocCenterRPCClient _zerocCenterRPCService;

    /**
     * 2.1获取服务单列表
     * @return
     */
    @POST
    @Path("/getlist")
    @Produces(MediaType.APPLICATION_JSON)  
    public MsgResponse getOrderList(@Context HttpRequest request,@Context final HttpResponse response,
         @HeaderParam("Authorization") String token,  /*{orderState:0:全部订单; 1:待预约 ; 2.待接单; 4 完成 ; 6故障单; 7待服务;
         8待评价;9已评价 }*/String queryString ){
    	// Starts as code 0 with an empty message; only the token check or an exception changes the
    	// code, while count and data are filled further down.
    	ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg(StringUtils.EMPTY);

        try{
            // Token resolution comes first; on null the response goes back as checkWechatUserToten
            // left it, and no query runs.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            // pageNo and pageSize go straight to findOrdersBySql and may be null when absent;
            // orderState, the time range and needContractInfo are optional too.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");
            long userId = orgUser.getId();
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            Integer orderState = queryObj.getInteger("orderState");

            Long startTime = queryObj.getLong("startTime"); //要查看的时间戳
            Long endTime = queryObj.getLong("endTime");

            // Missing bounds widen the range: start 0, end now plus 200 × 365 = 73,000 days.
            if (startTime == null) {
                startTime = 0L;
            }
            if (endTime == null) {
                endTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365) * 200;
            }

            Integer needContractInfo = queryObj.getInteger("needContractInfo");

            Wheres wheres = Wheres.where();

            // With bound phone users, ownership becomes an OR group: the WeChat user itself, or
            // each phone user with the phone-user type; two bound users give three alternatives,
            // ANDed onto the empty base condition. Without bound users a plain id-and-type
            // equality is used.
            List<OrgUser4TelEntity> orgUser4TelList = _wechatEshopLogic.getBindUser(orgUser);
            if (orgUser4TelList != null && orgUser4TelList.size() > 0) {
                Wheres wheres1 = Wheres.where();
                wheres1 = wheres1.or(Wheres.where().equal("customerUserId", userId).equal("customerUserType", userType));
                for (OrgUser4TelEntity orgTelUser : orgUser4TelList) {
                    Wheres wheres2 = Wheres.where().equal("customerUserId",orgTelUser.getId()).equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
                    wheres1 = wheres1.or(wheres2);
                }
                wheres = wheres.and(wheres1);
            } else {
                wheres = wheres.equal("customerUserId", userId).equal("customerUserType", userType);
            }

            Integer orderProgress = null;
            if (orderState != null) {
                // Maps the client's state code to a progress filter, extra conditions and
                // ordering; for each listed state except 0, a missing or non-positive startTime
                // becomes 1000 so the range test below applies.
                switch (orderState) {
                case 0:
                    //全部
                    orderProgress = Order4ProgressEnum.none.getIndex();
                    // Forcing startTime to 0 sends this state to the else branch below, so it only
                    // matches orders whose bookTime equals 0, with progress none.
                    startTime = 0L;
                    break;
                case 1:
                    //待预约
                    orderProgress = Order4ProgressEnum.none.getIndex();
                    // Same progress as state 0 but with a positive start, so only orders holding a
                    // bookTime after the start are returned, earliest first.
                    if (startTime == null || startTime < 1) {
                        startTime = 1000L;
                    }
                    wheres = wheres.orderAsc("bookTime"); //最1个待预约的服务单
                    break;
                case 2:
                    //待接单
                    orderProgress = null;
                    wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
                            .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex()));
                    wheres = wheres.orderDesc("bookTime");
                    if (startTime == null || startTime < 1) {
                        startTime = 1000L;
                    }
                    break;
                case 4:
                    orderProgress = Order4ProgressEnum.finished.getIndex();
                    wheres = wheres.orderDesc("bookTime");
                    if (startTime == null || startTime < 1) {
                        startTime = 1000L;
                    }
                    break;
                case 6:
                    // No ordering is added for this state.
                    orderProgress = Order4ProgressEnum.cancel.getIndex();
                    if (startTime == null || startTime < 1) {
                        startTime = 1000L;
                    }
                    break; 
                case 7:
                    orderProgress = Order4ProgressEnum.working.getIndex(); //待服务
                    wheres = wheres.orderDesc("bookTime");
                    if (startTime == null || startTime < 1) {
                        startTime = 1000L;
                    }
                    break;
                case 8:
                    orderProgress = Order4ProgressEnum.finished.getIndex();
                    // Finished orders with commentScore exactly -1; state 9 takes scores above 0,
                    // so a score of 0 matches neither state.
                    wheres = wheres.equal("commentScore", -1);
                    wheres = wheres.orderDesc("bookTime");
                    if (startTime == null || startTime < 1) {
                        startTime = 1000L;
                    }
                    break;
                case 9:
                    orderProgress = Order4ProgressEnum.finished.getIndex();
                    wheres = wheres.gt("commentScore",0);
                    wheres = wheres.orderDesc("bookTime");
                    if (startTime == null || startTime < 1) {
                        startTime = 1000L;
                    }
                    break;
                // Unknown codes add no progress filter and keep the caller's startTime as given.
                default: break;
                }
            }

            if (orderProgress != null) {
                wheres = wheres.equal("orderProgress",orderProgress);
            }
            // gt and lt are strict, so an order booked exactly at startTime or endTime is left
            // out; with startTime 1000, bookTime 1000 is excluded and 1001 kept.
            if (startTime != null && startTime >= 1) {
                wheres = wheres.gt("bookTime", startTime).lt("bookTime", endTime);                                
            } else {
                wheres = wheres.equal("bookTime", 0);
            }

            // The same conditions feed the count and the page query, so the count is the total
            // across all pages, not the size of this page.
            long ncount = _houseServiceOrderService.getCountBySql(wheres).intValue();
            msg.setCount(ncount);

            logger.info("{} {} {}, count:{}", startTime, endTime, queryString, ncount);
            
            // Paging is delegated to findOrdersBySql with the raw pageNo and pageSize.
            List<HouseServiceOrderEntity> orderList = _houseServiceOrderService.findOrdersBySql(wheres,pageNo,pageSize);
            for (HouseServiceOrderEntity order : orderList) {
                WechatHouseServiceOrderVO vo = new WechatHouseServiceOrderVO(order);

                // Each order is enriched one by one with org name, goods head image and, when
                // relevant, worker times and contract data; a missing org or goods record just
                // leaves that field unset.
                OrgInfoEntity orgInfo = _orgService.getOrg(order.getOrgId(), order.getOrgType());
                if (orgInfo != null) {
                    vo.setOrgName(orgInfo.getName());
                }

                GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(vo.getGoodsId(),vo.getGoodsType());
                if (goodsInfo != null) {
                    vo.setGoodsImg(goodsInfo.getHeadImg());
                }
                // Start and completion times come from the chief worker link, looked up only for
                // orders in working or finished progress.
                if (order.getOrderProgress() == Order4ProgressEnum.working.getIndex() ||
                    order.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                    HouseWorkerOrderLinkEntity chiefOrder = _houseWorkerOrderLinkService.getCheifWorkerOrder(order.getCorpId(), order.getCode());
                    if (chiefOrder != null) {
                        vo.setStartWorkTime(chiefOrder.getStartWorkTime());
                        vo.setCompleteWorkTime(chiefOrder.getCompleteWorkTime());                         
                    }
                } 

                // Contract data is copied only when needContractInfo is exactly 1; the lookup
                // result goes to copyContractInfo as returned, even when null.
                if (needContractInfo != null && needContractInfo == 1) {
                    ContractInfoEntity contractInfo = _contractInfoService.getByCode(order.getCorpId(), order.getContractNo());
                    vo.copyContractInfo(contractInfo);
                }
                
                msg.getData().add(vo);
            }

        } catch(Exception e){
            // Any failure, including a body that cannot be parsed, replaces the code with the
            // system-error constant; entries already added to the data list stay in it.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("\u7cfb\u7edf\u9519\u8bef");
        }
        return msg;
    }


    /**
     * Returns true when the order's customer is the caller's WeChat account or one of its bound
     * phone accounts. The direct match is tested first, so getBindUser is queried only when it
     * fails. Objects.equals treats null customer fields on the order as no match instead of
     * throwing.
     */
    private boolean isOwnOrder(HouseServiceOrderEntity order, OrgUser4WechatEntity orgUser) {
        if (Objects.equals(order.getCustomerUserId(), orgUser.getId())
                && Objects.equals(order.getCustomerUserType(), UserTypeEnum.wechatUser4Org.getIndex())) {
            return true;
        }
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
     * Sets a booking time on an owned order. Checks run in order: service code present, bookTime
     * given, at least 24 hours ahead, hour 7 to 21, minute a multiple of 30, order found and
     * owned, then checkOrderCanBook under the per-order lock; the first failure returns its code.
     */
    @POST
    @Path("/book")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookServiceOrder(@Context HttpRequest request,@Context final HttpResponse response,
            @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg(StringUtils.EMPTY);

        try{
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            // 用户Ip
            String userIp = IpAddressUtil.getIpAddr(request);

            logger.info(queryString);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String serviceCode = queryObj.getString("serviceCode");
            Long bookTime = queryObj.getLong("bookTime");
            Integer serviceTime = queryObj.getInteger("serviceTime");
            if (serviceTime == null) {
                serviceTime = 120; //两个小时
            }
            String desc1 = queryObj.getString("desc");

            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1L);
                msg.setMsg("\u53c2\u6570\u9519\u8bef");
                return msg;
            }

            // Values below 100 count as no booking time, the same as a missing one.
            if (bookTime == null || bookTime < 100) {
                msg.setCode(-1L);
                msg.setMsg("\u8bf7\u9009\u62e9\u9884\u7ea6\u65f6\u95f4");
                return msg;
            }

            //至少提前1天预约
            long timeNow = System.currentTimeMillis();
            // 24 × one hour is 86,400,000 ms; with now at 09:00 and bookTime next day at 08:30 the
            // gap is 84,600,000 ms, which is rejected with -2.
            if (bookTime -timeNow < 24*TimeUnit.HOURS.toMillis(1)) {
                msg.setCode(-2L);
                msg.setMsg("\u8bf7\u63d0\u524d24\u5c0f\u65f6\u4ee5\u4e0a\u8fdb\u884c\u9884\u7ea6");
                return msg;
            }

            //检查bookTime是在什么时间
            Calendar _calendar = Calendar.getInstance();
            // Hour and minute are read in the JVM's default time zone, which Calendar.getInstance
            // uses.
            _calendar.setTimeInMillis(bookTime);  

            int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);
            // Only the hour is bounded, so 21:30 passes (hour 21) while 22:00 and 06:30 fail.
            if (houseTime < 7 || houseTime > 21) {
                msg.setCode(-1L);
                msg.setMsg("\u9884\u7ea6\u65f6\u95f4\u5e94\u8be5\u57287\u70b9\u540e21\u70b9\u4e4b\u524d");
                return msg;
            }

            int mini = _calendar.get(Calendar.MINUTE);
            // Seconds and milliseconds are not checked; only the minute must be 0 or 30, so 14:45
            // gives 45 % 30 = 15 and is rejected.
            if (mini%30 != 0) {
                msg.setCode(-1L);
                msg.setMsg("\u9884\u7ea6\u65f6\u95f4\u4e0d\u7b26\u5408\u8981\u6c42\u3002\u5fc5\u987b\u662f30\u5206\u949f\u4e3a\u5355\u4f4d");
                return msg;
            }

            // The order is looked up within the caller's corp; a missing order and one owned by
            // someone else get the same -3 reply.
            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceCode);
            if (serviceOrderEntity == null || !isOwnOrder(serviceOrderEntity, orgUser)) {
                msg.setCode(-3L);
                msg.setMsg("\u670d\u52a1\u8ba2\u5355\u4e0d\u5b58\u5728\uff01");
                return msg;
            }
            // Check and write share one lock keyed by "book" plus the order id, the same key
            // reBook uses; when getLockObj returns one object per key, a book and a rebook of the
            // same order in this process run one after another.
            synchronized (_globalService.getLockObj("book" + serviceOrderEntity.getId())) {
                ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity, bookTime);
                // A negative code from checkOrderCanBook is returned as the response itself, in
                // place of msg.
                if (canBookMsg.getCode() < 0) {
                    return canBookMsg;
                }

                Long oldBookTime = serviceOrderEntity.getBookTime();
                String oldBookTimeStr = "";
                // An old time of 1000 ms or less is treated as unset and logged as an empty
                // string; the old time uses formatHMSTime and the new one formatYMDHMSTime.
                if (oldBookTime != null && oldBookTime > 1000) {
                    oldBookTimeStr = TimeUtils.formatHMSTime(oldBookTime);
                }
                String newBookTimeStr = TimeUtils.formatYMDHMSTime(bookTime);

                // The update is written through the copy from cloneEntityOnlyId, carrying the
                // booking fields set here; desc is passed through trimString with limit 128.
                HouseServiceOrderEntity order5 = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
                order5.setBookTime(bookTime);
                order5.setBookFrom(PlatformTypeEnum.wechat.getIndex());
                order5.setDesc1(HomeKeepingUtils.trimString(desc1,128));
                _houseServiceOrderService.updateToDb(order5);
                // The RPC notification fires asynchronously after the database write, and the log
                // entry records code, old time and new time.
                _zerocCenterRPCService.getBookServicePrx().onBooked4ServiceOrderAsync(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());
                _doLogService.addDoLog(orgUser, userIp, AppLogReasons.ServiceOrderDoLog.modifyBookTime,
                        new Object[] { serviceOrderEntity.getCode(), oldBookTimeStr, newBookTimeStr });
            }
            
        } catch(Exception e){
            // Failures here, including in the RPC or log calls after the update, yield the
            // system-error code even when the write has already happened.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("\u9884\u7ea6\u5931\u8d25");
        }
        return msg;
    }

    /**
     * 1.修改预约
     *
     * --------1.当天7：30-13：30的订单不能再修改
     * --------2.当天的其他订单，须在当日10：00前修改
     * --------3.明天13：30前的订单，须在今天17：30前修改
     *
     * @param request
     * @param response
     * @param token
     * @param queryString
     * @return
     */
    @POST
    @Path("/reBook")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse reBookServiceOrder(@Context HttpRequest request,@Context final HttpResponse response,
                                        @HeaderParam("Authorization") String token, String queryString) {
        // Changes an existing booking. Unlike book, it checks holidays before ownership, requires
        // the order to already carry a bookTime, applies same-day and next-day cut-offs to the old
        // time, and only requires the new time to start from tomorrow and not fall in that day's
        // first hour.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg(StringUtils.EMPTY);

        try{
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            // 用户Ip
            String userIp = IpAddressUtil.getIpAddr(request);

            logger.info(queryString);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String serviceCode = queryObj.getString("serviceCode");
            Long newBookTime = queryObj.getLong("bookTime");
            Integer serviceTime = queryObj.getInteger("serviceTime");
            if (serviceTime == null) {
                serviceTime = 120; //两个小时
            }
            String desc1 = queryObj.getString("desc");

            if (StringUtils.isEmpty(serviceCode)) {
                msg.setCode(-1L);
                msg.setMsg("\u53c2\u6570\u9519\u8bef");
                return msg;
            }
            //-----------以下是进行预约时间的合法性检查
            if (newBookTime == null || newBookTime < 100) {
                msg.setCode(-1L);
                msg.setMsg("\u8bf7\u9009\u62e9\u9884\u7ea6\u65f6\u95f4");
                return msg;
            }

            long timeNow = System.currentTimeMillis();

            // beginDayTimeNow is today's start and beginDay4Yestoday is the next day's start; both
            // are compared with the old booking's day to choose a cut-off rule.
            long beginDayTimeNow = TimeUtils.getBeginOfDay(timeNow);
            long beginDay4Yestoday = TimeUtils.getBeginOfDay(timeNow + TimeUnit.DAYS.toMillis(1));

            int hourNowTime = TimeUtils.getHourTime(timeNow);
            int minNowTime = TimeUtils.getMinTime(timeNow);
            // Current time of day in minutes, e.g. 10:15 gives 615.
            int minsNow = hourNowTime*60 + minNowTime;

            // A holiday for the corp on the new time rejects the change, using the holiday title
            // plus a fixed suffix, or a default text when the title is empty.
            OrgHolidaysEntity holidaysEntity = _holidaysService.getholidays(orgUser.getCorpId(), OrgTypeEnum.corp.getIndex(),
                    newBookTime);
            if (holidaysEntity != null) {
                msg.setCode(-1L);
                String tip = holidaysEntity.getTitle();
                if (StringUtils.isEmpty(tip)) {
                    tip = "\u56fd\u5bb6\u6cd5\u5b9a\u8282\u5047\u65e5,\u4e0d\u80fd\u9884\u7ea6";
                } else {
                    tip = tip + ",\u4e0d\u80fd\u9884\u7ea6";
                }
                msg.setMsg(tip);
                return msg;
            }

            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceCode);
            if (serviceOrderEntity == null || !isOwnOrder(serviceOrderEntity, orgUser)) {
                msg.setCode(-3L);
                msg.setMsg("\u670d\u52a1\u8ba2\u5355\u4e0d\u5b58\u5728\uff01");
                return msg;
            }

            synchronized (_globalService.getLockObj("book" + serviceOrderEntity.getId())) {

                // Orders whose bookTime is missing or below 1000 have nothing to reschedule and
                // get -3.
                if (serviceOrderEntity.getBookTime() == null || serviceOrderEntity.getBookTime() < 1000) {
                    msg.setCode(-3L);
                    msg.setMsg("\u8be5\u8ba2\u5355\u6ca1\u6709\u9884\u7ea6");
                    return msg;
                }

                long oldBeginBookDay = TimeUtils.getBeginOfDay(serviceOrderEntity.getBookTime());
                int oldBookTimeHour = TimeUtils.getHourTime(serviceOrderEntity.getBookTime());
                int oldBookTimeMin = TimeUtils.getMinTime(serviceOrderEntity.getBookTime());
                int oldMins = oldBookTimeHour*60 + oldBookTimeMin;

                if ((beginDayTimeNow == oldBeginBookDay)) { //当天的订单是否可以修改
                    // 810 minutes is 13:30; an old booking today before then can no longer change,
                    // e.g. 09:00 gives 540 and is rejected at any current time.
                    if (oldMins < 810) {//13：30前的单不能再修改
                        msg.setCode(-3L);
                        msg.setMsg("\u57287\uff1a30-13\uff1a30\u7684\u8ba2\u5355\uff0c\u987b\u5728\u524d\u4e00\u65e517\uff1a30\u524d\u8fdb\u884c\u4fee\u6539\u64cd\u4f5c\uff1b");
                        return msg;
                    }
                    // Later same-day bookings (13:30 onward) may change only while minsNow is at
                    // most 600; at 10:01 minsNow is 601 and the change fails.
                    if (minsNow > 10*60) { //10点后不能再修改
                        msg.setCode(-3L);
                        msg.setMsg("\u572813\uff1a30-18\uff1a00\u7684\u8ba2\u5355\uff0c\u987b\u5728\u5f53\u65e510\uff1a00\u524d\u4fee\u6539\u64cd\u4f5c");
                        return msg;
                    }
                }
                if (beginDay4Yestoday == oldBeginBookDay) { //之前是预约明天的
                    // For an old booking tomorrow at or before 13:30 (<= here, against < for
                    // today), changes close once minsNow passes 1050, i.e. 17:30; tomorrow's later
                    // bookings have no cut-off.
                    if (oldMins <= 810 && minsNow > 17*60+30) {//明天13:30前的单, 今天17:30后不能再修改
                        msg.setCode(-3L);
                        msg.setMsg("\u57287\uff1a30-13\uff1a30\u7684\u8ba2\u5355\uff0c\u987b\u5728\u524d\u4e00\u65e517\uff1a30\u524d\u8fdb\u884c\u4fee\u6539\u64cd\u4f5c\uff1b");
                        return msg;
                    } 
                }

                long endDayTime = TimeUtils.getBeginOfDay(timeNow + TimeUnit.DAYS.toMillis(1));
                // endDayTime equals beginDay4Yestoday, so any new time before tomorrow's start,
                // including later today, is refused with -2.
                if (newBookTime < endDayTime) {
                    msg.setCode(-2L);
                    msg.setMsg("\u4e0d\u652f\u6301\u9884\u7ea6\u4eca\u5929\u7684\u65f6\u95f4");
                    return msg;
                }

                long bookDayTime = TimeUtils.getBeginOfDay(newBookTime);
                // The first hour of the chosen day is rejected inclusively: exactly 01:00 fails,
                // 01:30 passes.
                if (newBookTime <= bookDayTime + TimeUnit.HOURS.toMillis(1)) {
                    msg.setCode(-1L);
                    msg.setMsg("\u8bf7\u9009\u62e9\u9884\u7ea6\u65f6\u95f4");
                    return msg;
                }
                //-----------以上是进行预约时间的合法性检查

                ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity, newBookTime);
                // Same availability check as book, run inside the lock after the time rules.
                if (canBookMsg.getCode() < 0) {
                    return canBookMsg;
                }

                Long oldBookTime = serviceOrderEntity.getBookTime();
                String oldBookTimeStr = "";
                if (oldBookTime != null && oldBookTime > 1000) {
                    oldBookTimeStr = TimeUtils.formatHMSTime(oldBookTime);
                }
                // Both old and new times are logged with formatHMSTime here.
                String newBookTimeStr = TimeUtils.formatHMSTime(newBookTime);

                // Write, notify and log follow the same sequence as in book, still under the lock.
                HouseServiceOrderEntity order6 = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
                order6.setBookTime(newBookTime);
                order6.setBookFrom(PlatformTypeEnum.wechat.getIndex());
                order6.setDesc1(HomeKeepingUtils.trimString(desc1,128));
                _houseServiceOrderService.updateToDb(order6);
                _zerocCenterRPCService.getBookServicePrx().onBooked4ServiceOrderAsync(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());
                _doLogService.addDoLog(orgUser, userIp, AppLogReasons.ServiceOrderDoLog.modifyBookTime,
                        new Object[] { serviceOrderEntity.getCode(), oldBookTimeStr, newBookTimeStr });
            }

        } catch(Exception e){
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("\u9884\u7ea6\u5931\u8d25");
        }
        return msg;
    }

    @Path("/info")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse getOrderInfo(@HeaderParam("Authorization") String token,@Context HttpRequest request,
            String dataJson) {
        // Returns one order's detail by id. The order is loaded first, then a count with the id
        // plus the same ownership conditions as the list confirms the caller owns it; both
        // failures return -1 with the same message, so another customer's order looks missing.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg(StringUtils.EMPTY);

        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long orderId = queryObj.getLong("id");

            // Ids that are absent or below 1 are rejected before any lookup.
            if (orderId == null || orderId <1) {
                msg.setCode(-1L);
                msg.setMsg("\u53c2\u6570\u9519\u8bef");
                return msg;
            }
            HouseServiceOrderEntity serviceOrder = (HouseServiceOrderEntity) _houseServiceOrderService.get(orderId);
            if (serviceOrder == null) {
                msg.setCode(-1L);
                msg.setMsg("\u8ba2\u5355\u4e0d\u5b58\u5728");
                return msg;
            }

            long userId = orgUser.getId();
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            Wheres ownerWheres = Wheres.where().equal("id", orderId);
            List<OrgUser4TelEntity> orgUser4TelList = _wechatEshopLogic.getBindUser(orgUser);
            if (orgUser4TelList != null && orgUser4TelList.size() > 0) {
                Wheres wheres1 = Wheres.where();
                wheres1 = wheres1.or(Wheres.where().equal("customerUserId", userId).equal("customerUserType", userType));
                for (OrgUser4TelEntity orgTelUser : orgUser4TelList) {
                    Wheres wheres2 = Wheres.where().equal("customerUserId",orgTelUser.getId()).equal("customerUserType", UserTypeEnum.telUser4Org.getIndex());
                    wheres1 = wheres1.or(wheres2);
                }
                ownerWheres = ownerWheres.and(wheres1);
            } else {
                ownerWheres = ownerWheres.equal("customerUserId", userId).equal("customerUserType", userType);
            }
            // A count below 1 means the id exists but matches none of the caller's customer
            // identities.
            if (_houseServiceOrderService.getCountBySql(ownerWheres).intValue() < 1) {
                msg.setCode(-1L);
                msg.setMsg("\u8ba2\u5355\u4e0d\u5b58\u5728");
                return msg;
            }

            WechatHouseServiceOrderVO vo = new WechatHouseServiceOrderVO(serviceOrder);
            OrgInfoEntity orgInfo = _orgService.getOrg(serviceOrder.getOrgId(), serviceOrder.getOrgType());
            if (orgInfo != null) {
                vo.setOrgName(orgInfo.getName());
            }

            GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(vo.getGoodsId(),vo.getGoodsType());
            if (goodsInfo != null) {
                vo.setGoodsImg(goodsInfo.getHeadImg());
            }

            // Unlike the list, the detail carries the full worker link list, plus the chief
            // worker's start and completion times for working or finished orders.
            List<HouseWorkerOrderLinkEntity> workerOrderLinkList = _houseWorkerOrderLinkService.getWorkerLinkOrders(serviceOrder.getCorpId(), serviceOrder.getCode());
            vo.copyHouseWorkerOrderLink(workerOrderLinkList);

            if (serviceOrder.getOrderProgress() == Order4ProgressEnum.working.getIndex() ||
                serviceOrder.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                HouseWorkerOrderLinkEntity chiefOrder = _houseWorkerOrderLinkService.getCheifWorkerOrder(serviceOrder.getCorpId(), serviceOrder.getCode());
                if (chiefOrder != null) {
                    vo.setCompleteWorkTime(chiefOrder.getCompleteWorkTime());
                    vo.setStartWorkTime(chiefOrder.getStartWorkTime()); 
                } 
            }

            msg.setData(vo);
        } catch(Exception e){
            // The raw body is logged ahead of the stack trace to give the failure its request
            // context.
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("\u7cfb\u7edf\u9519\u8bef");
        }
        return msg;
    }

}
