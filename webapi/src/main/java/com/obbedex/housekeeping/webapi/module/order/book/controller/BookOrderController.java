/*
 * Serves one POST endpoint that returns a company's scheduling job information for a date range.
 * The request flows through token login, JSON body parsing and parameter checks. The two bounds
 * are normalised with TimeUtils, and the call then goes to the remote booking service through the
 * ICE client. Each returned record is wrapped as a ScheduleBookInfoVO and appended to a list
 * response. Any exception is caught, logged and reported with the system-error code and the
 * exception's message.
 */
package com.obbedex.housekeeping.webapi.module.order.book.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.commonservice.module.shorturl.IShortUrlService;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderLogLogic;
import com.obbedex.housekeeping.webbase.module.order.vo.ScheduleBookInfoVO;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公司排班信息
 */
@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/book/business")
@Produces({"application/json"})
public class BookOrderController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(BookOrderController.class);

    @Inject
    protected IShortUrlService _shortUrlService;

    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    @Inject
    ICorpInfoLogic _corpLogic;

    @Inject
    IOrderLogLogic _orderLogLogic;

    @Inject
    private ZerocCenterRPCClient _zerocCenterRPCService;

    /**
     * 获取排班工作信息
     */
    @POST
    @Path("getBookScheduleInfo")
    @Produces("application/json")
    @RequiresPermissions("org.houseservice.order.dispatch")
    @PermissionName("派单")
    public MsgResponse getBookScheduleInfo(@Context HttpRequest request,
                                            @HeaderParam("Authorization") String cookie,
                                            String queryString) {
        // The reply starts as success (code 0, empty message), so every early return that sets no
        // code still reads as success.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity platformUser = getUserByToken(cookie);
            // The session comes from the Authorization header token; on a false result the
            // response is returned as checkLogin left it.
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // A body that cannot be parsed, or a missing body that leaves queryObj null, throws
            // and ends in the catch block with the system-error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long startDayTime = queryObj.getLong("startDayTime");//开始时间
            Long endDayTime = queryObj.getLong("endDayTime");//结束时间

            // All four parameters are required and the range must not be reversed. For example,
            // start 200 and end 100 gives code -10, while equal start and end values pass.
            if (startDayTime == null || endDayTime == null || orgId == null || orgType == null ||  startDayTime > endDayTime) {
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The bounds are normalised by TimeUtils.getBeginOfDay and getTodayEnd before the
            // remote call, so raw timestamps inside a day are not sent as they are.
            ScheduleBookInfo4ICE[] bookInfo4ICEList = _zerocCenterRPCService.getBookServicePrx().getbookSceduleJobInfo(orgId , orgType  ,
                                                            TimeUtils.getBeginOfDay(startDayTime), TimeUtils.getTodayEnd(endDayTime));
            // A null array from the remote service is treated as an empty, successful list.
            if (bookInfo4ICEList == null) {
                return msg;
            }

            // The whole result array is serialised to JSON at info level, so a wide range produces
            // a correspondingly long log line.
            logger.info("公司排班设置:size:{} {}" , bookInfo4ICEList.length , JSONObject.toJSONString(bookInfo4ICEList));
            // Items keep the order the remote service returned them in; no sorting or filtering
            // happens here.
            for (ScheduleBookInfo4ICE info4ICE : bookInfo4ICEList) {
                ScheduleBookInfoVO vo = new ScheduleBookInfoVO(info4ICE);
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The client receives the exception's own message text, not a fixed error string.
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

}
