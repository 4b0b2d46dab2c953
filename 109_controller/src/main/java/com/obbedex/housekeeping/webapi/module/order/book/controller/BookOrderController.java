/*
 * Defines a Netty-hosted JAX-RS endpoint for booking-schedule requests on service orders. Shiro
 * enforces the "org.houseservice.order.book" permission on it. The handler resolves the caller
 * from the Authorization header token and checks the login. It then reads the client IP and the
 * order code and tip type from a JSON body. It answers with an ObjMsgResponse whose code is 0 on
 * success or the system-error code if anything throws.
 */
package com.obbedex.housekeeping.webapi.module.order.book.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.commonservice.module.shorturl.IShortUrlService;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderLogLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every endpoint here is mounted under /homekeepingmgr/order/book/business and returns JSON;
 * collaborators are injected by Guice field injection.
 */
@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/book/business")
@Produces({"application/json"})
public class BookOrderController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(BookOrderController.class);


    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;
    @Inject
    protected IShortUrlService _shortUrlService;
    // Global application settings, bound by Guice under the name "APP.GLOBAL.CONF".
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;
    @Inject
    ICorpInfoLogic _corpLogic;
    @Inject
    IOrderLogLogic _orderLogLogic;


    @POST
    @Path("bookScheduleInfo")
    @Produces("application/json")
    @RequiresPermissions(value = {"org.houseservice.order.book"})
    @PermissionName(value = "服务订单-预约管理")
    public MsgResponse tipServiceTimeBySms(@Context HttpRequest request,
                                             @HeaderParam("Authorization") String cookie, String queries) {
        // Start from the success state, code 0 with an empty message, so only the login check or
        // the catch block below can change it.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity userVo = this.getUserByToken(cookie);
            // The same msg is passed in, so a failed check returns whatever checkLogin wrote into
            // it.
            if(!checkLogin(userVo, msg)){
                return msg;
            }
            String reqIp = IpAddressUtil.getIpAddr(request);
            // Malformed JSON throws here and lands in the catch block as a system error.
            JSONObject json = JSONObject.parseObject(queries);
            String orderCode = json.getString("code");
            Integer tipType = json.getInteger("tipType");
            // A missing tipType is treated as type 0.
            if(tipType == null){
                tipType = 0;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }

}
