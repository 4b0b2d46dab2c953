/*
 * Exposes two POST endpoints that recompute the additional (上浮) money on housework order links.
 * One recomputes a single link, found by id within the caller's corp. The other hands a recompute
 * of the whole corp to a background executor. Both check the login token first, start the response
 * at code 0 with an empty message, and turn any exception into the system-error code carrying the
 * exception's message. The batch path pages through links in ascending id order, passes null
 * instead of a response holder, and clears the link logic's cache once the loop ends.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 家政工订单管理
 *
 */
@NettyController
@PermissionName("家政工订单管理")
@Path("/homekeepingmgr/order/workerhouse/worker2")
@Produces({MediaType.APPLICATION_JSON})
public class OrderWorkerLinkController2 extends ApiBaseController{

    protected static final Logger logger = LoggerFactory.getLogger(OrderWorkerLinkController2.class);

    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;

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
     * 计算订单的上浮金额
     */
    @POST
    @Path("workerOrder/computeOrderAdditionalMoney")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.workerOrder.computeAdditionalMoney")
    @PermissionName("家政工订单-计算上浮金额")
    public MsgResponse computeOrderAdditionalMoney(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // When checkLogin rejects the user, the method returns at once with whatever
            // checkLogin has written into msg.
            if(!checkLogin(loginUser,msg)) return msg;
            IpAddressUtil.getIpAddr(request);
            // A caller whose user has no corp info is stopped here with code -1, before any order
            // data is read.
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
            if(corp == null){
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }

            // The body is parsed as JSON. A non-JSON body throws, and the catch block turns that
            // into the system-error reply.
            JSONObject queryObj = JSONObject.parseObject(queryString);//获取查询条件参数
            Long houseWorkerOrderId = queryObj.getLong("houseWorkerOrderId");
            // Missing, zero and negative ids all give the same parameter-error reply.
            if(houseWorkerOrderId == null || houseWorkerOrderId < 1){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Filtering on the caller's corpId as well as the id means an id belonging to another
            // corp gets the -20 not-found reply rather than a recompute.
            Wheres linkWheres = Wheres.where().equal("id", houseWorkerOrderId).equal("corpId", loginUser.getCorpId());
            // Page 0 with size 1 fetches at most one row. A null or empty list is treated as not
            // found.
            List<HouseWorkerOrderLinkEntity> links = _orderHouseWorkerLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, linkWheres, 0, 1);
            HouseWorkerOrderLinkEntity orderLink = (links == null || links.isEmpty()) ? null : links.get(0);
            if(orderLink == null) {
                msg.setCode(-20L);
                msg.setMsg("家政工订单不存在");
                return msg;
            }

            // The link logic receives msg so it can write its own result into the response. A
            // false return is only logged, and msg goes back in whatever state the logic left it.
            boolean isok = _orderHouseWorkerLinkLogic.computeOrderAdditionalMoney(orderLink,msg);
            if(isok == false){
                logger.error("失败");
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);//系统异常请联系管理员

            return msg;
        }
    }

    // Any exception ends the whole run, skips the cache clear and is only logged, since no request
    // is waiting on this method. Links after the failing one are left unprocessed.
    private void computeAllOrderAdditionalMoney(Long corpId,Long startTime){
        try {
            Integer pageSize = 1000, pageNum = 0;
            List<HouseWorkerOrderLinkEntity> lists;
            Wheres wheres = Wheres.where().equal("corpId", corpId).gt("createTime",startTime).orderAsc("id");
            int ncount = 0;
            do {
                // The post-increment makes the first fetch page 0. Ordering by id keeps pages
                // stable while rows are rewritten.
                lists = _orderHouseWorkerLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, wheres, pageNum++, pageSize);
                if (lists == null || lists.isEmpty()) break;

                for (HouseWorkerOrderLinkEntity orderLink : lists) {

                    // Passing null means no per-order message is collected. Only the count and
                    // logs show progress.
                    _orderHouseWorkerLinkLogic.computeOrderAdditionalMoney(orderLink,null);
                    ncount ++;
                    // Logs progress every 100 links, for example at 100, 200 and 300.
                    if(ncount %100==0)
                        logger.info("家政工订单-计算上浮金额 单数量:{}",ncount);

                }
            } while (lists.size() >= pageSize);
            // The cache is cleared once after all recomputes, rather than once per order.
            _orderHouseWorkerLinkLogic.delAllCache();
            logger.info("家政工订单-计算上浮金额 订单数量:{}",ncount);
        }catch (Exception ex){
            logger.error(ex.getMessage(),ex);
        }
    }

    /**
     * 计算所有订单的上浮金额
     */
    @POST
    @Path("computeOrderAdditionalMoney/all")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.workerOrder.computeAdditionalMoney")
    @PermissionName("家政工订单-计算上浮金额")
    public MsgResponse computeAllOrderAdditionalMoney(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser,msg)) return msg;

            // Only links whose createTime is strictly greater than this fixed instant are
            // recomputed.
            long startTime = TimeUtils.getYMDHMTime("2018-12-01 00:00:01");
            // execute returns immediately, so the reply reports code 0 before the work finishes
            // and cannot carry its outcome. loginUser and startTime are effectively final, which
            // lets the anonymous Runnable capture them.
            MyAppServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    computeAllOrderAdditionalMoney(loginUser.getCorpId(),startTime);
                }
            });

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);//系统异常请联系管理员

            return msg;
        }
    }

}
