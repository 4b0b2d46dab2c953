/*
 * Serves three POST endpoints that act on the logged-in user's corp. One endpoint recomputes the
 * additional money for a single worker-order link. The other two queue corp-wide batch jobs on the
 * shared executor and return at once. Each endpoint starts from an ObjMsgResponse with code 0. It
 * returns early with a negative code when a check fails, and turns any exception into the system
 * error code carrying the exception message. The sync job walks the corp's service orders page by
 * page in id order, updates each order's link records by order code, then clears both logic
 * caches.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName(value = "家政工订单管理")
@Path("/homekeepingmgr/order/workerhouse/worker2")
@Produces(MediaType.APPLICATION_JSON)
public class OrderWorkerLinkController2 extends ApiBaseController  {

    protected final static Logger logger = LoggerFactory.getLogger(OrderWorkerLinkController2.class);

    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
    @Inject
    private IHouseWorkerUserLogic _houseWorkerLogic;
    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;

    @Inject
    IOrderLogic _orderLogic;

    @Inject
    IMyJobInfoDBLogic _myJobInfoLogic;
    @Inject
    IOrderCommentLogLogic _orderCommentLogic;

    /**
     * @Description: 计算订单的上浮金额信息
     * @param request
     * @param cookie
     * @param queryString
     * @return
     */
    @POST
    @Path("workerOrder/computeOrderAdditionalMoney")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.workerOrder.computeAdditionalMoney"})
    @PermissionName(value = "家政工订单-计算上浮金额")
    public MsgResponse computeOrderAdditionalMoney(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString){
        // Code 0 with an empty message is the success reply; every later failure path overwrites
        // both fields before returning.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // checkLogin fills msg itself when the token maps to no valid user, so the method only
            // has to return it.
            if(!super.checkLogin(loginUser, msg)){
                return msg;
            }
            IpAddressUtil.getIpAddr(request);

            // Without a corp record for the caller the request stops with code -1 before the body
            // is even parsed.
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
            if(corp == null){
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            // queryString is the raw JSON request body; a missing houseWorkerOrderId or a value
            // below 1 is rejected with -1. For example, {"houseWorkerOrderId":0} fails here, while
            // {"houseWorkerOrderId":12} goes on to the lookup.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long houseWorkerOrderId = queryObj.getLong("houseWorkerOrderId");
            if(houseWorkerOrderId == null || houseWorkerOrderId < 1){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseWorkerOrderLinkEntity orderLink = _orderHouseWorkerLinkLogic.get(houseWorkerOrderId);
            if(orderLink == null){
                msg.setCode(-20L);
                msg.setMsg("家政工订单不存在");
                return msg;
            }
            // The link is only used when its parent service order exists and belongs to the
            // caller's corp. A link of another corp gets the same -20 reply as a missing one, so
            // the reply does not tell the two cases apart.
            HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic.get(orderLink.getOrderId());
            if(serviceOrder == null || !Objects.equals(serviceOrder.getCorpId(), loginUser.getCorpId())){
                msg.setCode(-20L);
                msg.setMsg("家政工订单不存在");
                return msg;
            }

            // Total service time is recomputed on the service order before the link's additional
            // money is computed from it.
            _houseWorkerOrderLogic.computeTotalServiceTime(serviceOrder);

            // msg is handed to the logic call, which may set its code and message itself; a false
            // result is only logged, and msg goes back as that call left it.
            boolean isok = _orderHouseWorkerLinkLogic.computeOrderAdditionalMoney(orderLink , msg);
            if(!isok){
                logger.error("失败");
            }

        } catch (Exception e) {
            // Any exception, including a JSON parse failure, ends here, with its message copied to
            // the reply and the system error code set.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * @Description: 计算订单的上浮金额信息
     * @param request
     * @param cookie
     * @param queryString
     * @return
     */
    @POST
    @Path("computeOrderAdditionalMoney/all")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.workerOrder.computeAdditionalMoney"})
    @PermissionName(value = "家政工订单-计算上浮金额")
    public MsgResponse computeAllOrderAdditionalMoney(@Context HttpRequest request,
                                                      @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!super.checkLogin(loginUser, msg)){
                return msg;
            }
            // The batch covers the caller's corp from a fixed start timestamp parsed by TimeUtils;
            // the third argument is passed as null.
            long startTime = TimeUtils.getYMDHMTime("2019-03-01 00:00:01");

            // Running on the shared executor lets the reply (code 0) return immediately. It only
            // reports that the job was queued, not whether it succeeded; the Runnable captures
            // loginUser for the corp id.
            GlobalServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    _orderHouseWorkerLinkLogic.computeAllOrderAdditionalMoney(loginUser.getCorpId(), startTime, null);
                }
            });


        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * @Description: 更新指定时间之后的家政工订单信息
     * @param request
     * @param cookie
     * @param queryString
     * @return
     */
    @POST
    @Path("updateHouseWorkerLinker/all")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.workerOrder.updateHouseWorkerLinker"})
    @PermissionName(value = "家政工订单-家政工订单数据同步")
    @NoPermession
    public MsgResponse updateHouseWorkerLinker(@Context HttpRequest request,
                                                      @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!super.checkLogin(loginUser, msg)){
                return msg;
            }
            long startTime = TimeUtils.getYMDHMTime("2019-01-01 00:00:01");

            // Same queue-and-return pattern as the money batch, but it calls the private overload
            // below with its own, earlier start timestamp.
            GlobalServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updateHouseWorkerLinker(loginUser.getCorpId(), startTime);
                }
            });


        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    //更新指定时间之后的家政工订单信息
    private void updateHouseWorkerLinker(Long corpId, Long startTime){

        // This runs on an executor thread. An exception is only logged in the catch below, which
        // also skips the cache clearing after the loop.
        try {
            Integer pageSize = 1000;
            // pageNum is post-incremented in the fetch call, so the first query reads page 0.
            Integer pageNum = 0;
            // The filter matches the corp's orders with bookTime strictly after startTime.
            // Ordering by ascending id keeps page boundaries stable between the repeated queries.
            Wheres wheres = Wheres.where().equal("corpId", corpId)
                    .gt("bookTime", startTime)
                    .orderAsc("id");
            List<HouseServiceOrderEntity> lists = null;
            int ncount = 0;
            do {
                lists = _houseWorkerOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, pageNum ++, pageSize);
                // Paging ends on an empty page or, through the loop condition, on a page shorter
                // than pageSize. With 2500 matches, pages 0 and 1 return 1000 each, page 2 returns
                // 500 and the loop ends. With exactly 2000, a third fetch comes back empty and
                // breaks here.
                if( lists == null || lists.isEmpty() ){
                    break;
                }
                for(HouseServiceOrderEntity serviceOrder : lists ){
                    // Each order's link data is refreshed by its order code, one call per order.
                    _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(corpId, serviceOrder.getCode());
                    ncount ++;
                    // Progress is logged every 100 orders, for example at 100, 200 and 300.
                    if(ncount %100 == 0){
                        logger.info("updateHouseWorkerLinker 单数量:{}", ncount);
                    }
                }
            }while(lists.size() >= pageSize);

            // Both caches are cleared only after all updates, so later reads do not return entries
            // cached before the sync.
            _orderHouseWorkerLinkLogic.delAllCache();
            _houseWorkerOrderLogic.delAllCache();
            logger.info("updateHouseWorkerLinker 总订单数量:{}",ncount);

        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }
}
