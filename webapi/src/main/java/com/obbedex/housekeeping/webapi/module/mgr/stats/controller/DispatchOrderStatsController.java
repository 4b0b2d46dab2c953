/*
 * Serves three POST endpoints for manager dispatch statistics. Each endpoint parses a JSON body
 * string, checks the caller's login from the Authorization header, and answers with a
 * ListMsgResponse. That response starts with code 0; the code becomes -1 on a validation failure
 * and the system-error code on any exception. The first endpoint builds one status row per worker
 * of an organization for a chosen day, combining that day's order links, optional attendance, the
 * two latest tracks and a work state from the stats logic. The second merges a customer's order
 * links from the last 180 days per worker mobile into service counts and average service times.
 * The third only checks that an order list was sent.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AttendanceTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.stats.logic.IMgrStatsLogic;
import com.obbedex.housekeeping.webapi.module.mgr.stats.vo.OneKeydispatchOrderVO1;
import com.obbedex.housekeeping.webapi.module.mgr.stats.vo.houseWorkerStatsInfoVO2;
import com.obbedex.housekeeping.webapi.module.mgr.stats.vo.houseWorkerStatsInfoVO3;
import com.obbedex.housekeeping.webapi.module.user.times.vo.UserAttendanceInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl.HouseWorkerOrderLinkLogicImpl;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IUserTracksLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 派单-信息统计
 */

@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/dispatchOrder")
@Produces({"application/json"})
public class DispatchOrderStatsController extends ApiBaseController {

    // Shared by all endpoints for errors and for the elapsed-millisecond timing lines in
    // statsHouseWorker.
    protected static final Logger logger = LoggerFactory.getLogger(DispatchOrderStatsController.class);

    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    @Inject
    IHouseWorkerUserLogic _houseWorkerUserLogic;

    @Inject
    IUserTracksLogic _houseWorkerTracksLogic;

    @Inject
    IOrderCommentLogLogic _orderCommentLogic;

    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceInfoLogic;

    @Inject
    IMgrStatsLogic _msgStatsLogic;


    /**
     *  1.家政工信息
     *
     * @param servletRequest  servletRequest
     * @param cookie  cookie
     * @param queryString queryString
     * @return houseWorkerStatsInfoVO2
     */
    @POST
    @Path("houseWorker")
    @Produces("application/json")
    @RequiresPermissions(value = {"mgr.stats.dispatchOrder.houseWorker"})
    @PermissionName("派单-家政工信息")
    public MsgResponse statsHouseWorker(@Context HttpRequest servletRequest, @HeaderParam("Authorization") String cookie, String queryString) {
        // Code 0 with an empty message means success; result rows are appended to the response's
        // data list.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");

        try {

            // The Authorization header value is the token; when checkLogin returns false the
            // method returns msg as checkLogin left it.
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg))
                return msg;

            // Keys missing from the body come back as null wrappers, and a body that does not
            // parse ends in the catch block with the system-error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Attendance is added to each row only when this value is exactly 1; null or any other
            // value skips it.
            Integer workAttendanceInfo = queryObj.getInteger("workAttendanceInfo");
            Long bookTime = queryObj.getLong("bookTime");
            // The time check runs before the organization check, so a body missing both gets the
            // time message; zero and negative times are rejected too.
            if (bookTime == null || bookTime < 1) {
                msg.setCode((long) -1);
                msg.setMsg("请选择时间");
                return msg;
            }


            if (orgId == null || orgType == null) {
                msg.setCode((long) -1);
                msg.setMsg("参数错误");
                return msg;
            }

            // 只能查看本公司的机构
            CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(orgType, orgId, true));
            if (orgCorp == null || !Objects.equals(orgCorp.getId(), loginUser.getCorpId())) {
                msg.setCode((long) -1);
                msg.setMsg("没有权限");
                return msg;
            }

            // Start point for the elapsed times logged after the worker query, after each worker
            // and at the end.
            long timeNow = System.currentTimeMillis();
            // The day containing bookTime bounds the order-link query below; for attendance,
            // bookTime itself is passed.
            Long startTime = TimeUtils.getBeginOfDay(bookTime);
            Long endTime = TimeUtils.getTodayEnd(bookTime);

            List<HouseWorkerUserEntity> houseWorkerList = _houseWorkerUserLogic.getHouswWorkerByOrg(orgId, orgType);

            logger.info("耗时:{} - {}", (System.currentTimeMillis() - timeNow), houseWorkerList.size());

            // Each worker costs several lookups: organization, order links, optional attendance,
            // tracks and work state, so response time grows with the size of the worker list.
            for (HouseWorkerUserEntity houseWorker : houseWorkerList) {

                OrgInfoEntity org = _orgLogic.getOrgInfo(houseWorker.getOrgType(), houseWorker.getOrgId(), true);

                houseWorkerStatsInfoVO2 vo = new houseWorkerStatsInfoVO2();

                vo.copyHouseWorkder(houseWorker, org);


                // Links are filtered by the login user's corporation, the worker's mobile and the
                // day window, not by the requested organization.
                List<HouseWorkerOrderLinkEntity> linkList = _houseWorkerOrderLinkLogic.getOrderListByHouseWorker(loginUser.getCorpId(),
                        houseWorker.getMobile(), startTime, endTime);

                // The same linkList is reused by analysisWorkerState below, so the work state
                // reflects only the selected day's links.
                vo.copyHouseWorkerOrderList(linkList);


                if (workAttendanceInfo != null && workAttendanceInfo == 1) {

                    UserAttendanceInfoEntity ainfo = _userAttendanceInfoLogic.getUserAtendanceInfo(houseWorker.getId(), UserTypeEnum.houseworker.getIndex(), bookTime);
                    if (ainfo != null){
                        vo.copyAttendanceInfo(ainfo);
                    }else {
                        // With no stored attendance, a placeholder is filled in: type none, zero
                        // start and end, and the start of the selected day. Every row then carries
                        // attendance info when the flag is 1.
                        UserAttendanceInfoVO vo4 = new UserAttendanceInfoVO();
                        vo4.setUserId(houseWorker.getId());
                        vo4.setUserType(UserTypeEnum.houseworker.getIndex());
                        vo4.setAttendanceType(AttendanceTypeEnum.none.getIndex());
                        vo4.setEndTime(0L);
                        vo4.setStartTime(0L);
                        vo4.setDayTime(TimeUtils.getBeginOfDay(bookTime));
                        vo.setAttendanceInfo(vo4);
                    }

                }

                logger.info("耗时12:{} - {}", (System.currentTimeMillis() - timeNow), linkList.size());


                // Asks for the two latest tracks of this worker as a house-worker user type.
                List<UserTracksEntity> tracksList = _houseWorkerTracksLogic.getlastTracks(houseWorker.getId(),
                        UserTypeEnum.houseworker.getIndex(), 2);

                vo.copyTrackInfo(tracksList);

                Integer workState = _msgStatsLogic.analysisWorkerState(houseWorker,linkList);

                vo.setWorkerState(workState);


                // Rows keep the order of houseWorkerList.
                msg.getData().add(vo);


            }

            logger.info("耗时2:{} - {}", (System.currentTimeMillis() - timeNow), houseWorkerList.size());

        } catch (Exception e) {
            // The exception message is sent to the client, and rows already added before the
            // failure stay in data.
            logger.error(e.getMessage(), e);

            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }


    /**
     *      2 客户熟悉的家政工
     *
     * @param servletRequest  servletRequest
     * @param cookie  cookie
     * @param queryString queryString
     * @return houseWorkerStatsInfoVO3
     */
    @POST
    @Path("getCustomerHouseWorker")
    @Produces("application/json")
    @RequiresPermissions(value = {"mgr.stats.dispatchOrder.customer.houseWorker"})
    @PermissionName("派单-客户熟悉的家政工")
    public MsgResponse getCustomerHouseWorker(@Context HttpRequest servletRequest, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg))
                return msg;

            // The corporation comes from the login user here, not from request parameters; all
            // later link queries are scoped to it.
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
            if (corp == null) {
                msg.setCode((long) -1);
                msg.setMsg("您账号有问题，请联系管理员");
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orderCodeId = queryObj.getLong("orderCodeId");


            // orderCodeId is the id of the service order whose goods and customer define the
            // history searched below.
            if (orderCodeId == null || orderCodeId < 1) {
                msg.setCode((long) -1);
                msg.setMsg("参数错误");
                return msg;
            }

            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderLogic.get(orderCodeId);
            if (serviceOrderEntity == null) {
                msg.setCode((long) -1);
                msg.setMsg("服务订单不存在");
                return msg;
            }


            // 180 days back from now, for example 86,400,000 ms per day times 180 = 15,552,000,000
            // ms; the arithmetic is in long, so it cannot overflow.
            Long minBookTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) * 180;
            //客户最近半年的订单

            List<HouseWorkerOrderLinkEntity> lists = _houseWorkerOrderLinkLogic
                    .getLinksByCustomer(corp.getId(), serviceOrderEntity.getGoodsId(),
                            serviceOrderEntity.getGoodsType(),
                            serviceOrderEntity.getCustomerUserId(),
                            serviceOrderEntity.getCustomerUserType(),
                            minBookTime);

            // No history is still a success: code 0 with empty data.
            if (lists == null || lists.isEmpty()) {
                return msg;
            }

            // Keyed by worker mobile, so all links served by one mobile merge into one row.
            Map<String, houseWorkerStatsInfoVO3> statsInfoVO3Map = Maps.newHashMap();
            for (HouseWorkerOrderLinkEntity link : lists) {
                houseWorkerStatsInfoVO3 vo3 = statsInfoVO3Map.get(link.getHouseWorkerMobile());
                if (vo3 == null) {
                    // A mobile with no worker record is skipped. It is not remembered, so each
                    // further link with that mobile repeats the lookup.
                    HouseWorkerUserEntity houseWorker = _houseWorkerUserLogic.getHouswWorkerByMobile(link.getHouseWorkerMobile());
                    if (houseWorker == null)
                        continue;

                    OrgInfoEntity org = _orgLogic.getOrgInfo(houseWorker.getOrgType(), houseWorker.getOrgId(), true);


                    vo3 = new houseWorkerStatsInfoVO3();

                    vo3.copyHouseWorkder(houseWorker, org);

                    // The first link seeds count 1 and its own service time; the score is fixed at
                    // 0.
                    vo3.setServiceCount(1);
                    vo3.setServiceTime(HouseWorkerOrderLinkLogicImpl.getServiceTime(link) * 1L);
                    vo3.setScore(0D);
                    statsInfoVO3Map.put(link.getHouseWorkerMobile(), vo3);

                } else {
                    vo3.setServiceCount(1 + vo3.getServiceCount());
                    // Keeps running totals. For example, three links of 60, 90 and 120 give count
                    // 3 and total 270, which becomes an average of 90 below.
                    vo3.setServiceTime(vo3.getServiceTime() + HouseWorkerOrderLinkLogicImpl.getServiceTime(link));
                }

            }

            // The HashMap gives no defined order, so the order of the returned rows is
            // unspecified.
            Iterator<Map.Entry<String, houseWorkerStatsInfoVO3>> entries = statsInfoVO3Map.entrySet().iterator();

            while (entries.hasNext()) {

                Map.Entry<String, houseWorkerStatsInfoVO3> entry = entries.next();

                houseWorkerStatsInfoVO3 vo3 = entry.getValue();

                // 平均服务时长
                vo3.setServiceTime(vo3.getServiceTime() / vo3.getServiceCount());

                msg.getData().add(vo3);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }



    /**
     *       3.点击【预览一键派单】，弹出此页面
     */
    @POST
    @Path("preOneKeydispatchOrder")
    @Produces("application/json")
    @RequiresPermissions(value = {"mgr.stats.dispatchOrder.PreOneKeydispatchOrder"})
    @PermissionName("派单-预览一键派单")
    public MsgResponse PreOneKeydispatchOrder(@Context HttpRequest servletRequest, @HeaderParam("Authorization") String cookie, String queryString) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode((long) 0);
        msg.setMsg("");

        try {

            // The whole body maps onto the VO; a body that does not parse, or that yields no
            // object, falls into the catch block.
            OneKeydispatchOrderVO1 vo1 = JSONObject.parseObject(queryString, OneKeydispatchOrderVO1.class);

            // This check is all the endpoint does: a non-empty order list returns code 0 with
            // empty data.
            if (vo1.getOrderCodeList() == null || vo1.getOrderCodeList().size() < 1){
                msg.setCode((long) -1);
                msg.setMsg("请选择订单好");
                return msg;
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }


}
