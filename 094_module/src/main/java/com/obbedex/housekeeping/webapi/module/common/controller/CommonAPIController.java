/*
 * Exposes a POST test endpoint that parses the request body as JSON, fires a series of events and
 * returns a ListMsgResponse. The success defaults are set first, and the catch block overwrites
 * them only when a step throws. Events go out through two injected services: the generic event
 * service with an empty Param, then the app service with an order bean and with a Long contract
 * id.
 */
package com.obbedex.housekeeping.webapi.module.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.webapi.service.global.IMyAppService;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/api/common1")
@Produces("application/json")
@NettyController
@PermissionName("通用接口")
public class CommonAPIController {
    protected static final Logger logger = LoggerFactory.getLogger(CommonAPIController.class);

    @Inject
    IEventMgrService _eventService;

    @Inject
    IMyAppService _appService;

    //region 测试用
    @POST
    @Path("test")
    @Produces("application/json")
    @RequiresPermissions("test.test")
    @PermissionName("test")
    public MsgResponse test(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token,
                            String jsonString,
                            @Context HttpResponse response
    ) {
        // Built as a ListMsgResponse but returned through the wider MsgResponse type.
        ListMsgResponse msg = new ListMsgResponse();

        // Success values are set before the try, so any path that finishes without an exception
        // reports code 0 and an empty message.
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // The parsed object is discarded, so malformed JSON throws here and jumps to the catch
            // before any event is fired.
            JSONObject.parseObject(jsonString);

            Param param = new Param();

            _eventService.fire(1,param);


            // The bean carries order id 11 and type 1, the two fields that
            // OrderEventLogicImpl.getOrder reads from an OrderEventBean payload.
            OrderEventBean bean = new OrderEventBean();
            bean.setOrderId(11L);
            bean.setOrderType(1);

            // The number matches the @MyListener value on OrderEventLogicImpl.finishedEvent.
            _appService.fire(4097,false,bean);

            // The number matches the @MyListener value on ContractEventLogicImpl.finisedEvent,
            // which reads a Long contract id, here 1.
            _appService.fire(8193,true,1L);

            return msg;


        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The exception message can be null, in which case the response carries a null msg.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }
}
