/*
 * Payment endpoints under /weixinbase/wechat/pay, with the same handler shapes as the test
 * controller. callback_notify replies with a fixed "test" string. test reads the client IP and the
 * weixin_id query parameter inside a try block and returns a result map, which carries an error
 * code only when that reading throws.
 */
package com.obbedex.business.wechat.modules.wechat.controller;

import com.google.common.collect.Maps;
import com.obbedex.business.wechat.common.controller.BaseController;
import com.obbedex.business.wechat.common.utils.IpAddressUtil;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.Map;

import javax.ws.rs.CookieParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/weixinbase/wechat/pay")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class PayController extends BaseController {

    protected final static Logger logger = LoggerFactory
            .getLogger(PayController.class);


    @POST
    @Path("callback_notify")
    @Produces(MediaType.APPLICATION_JSON)
    public Response callback(@Context HttpRequest request,
                             @CookieParam("silastoken2343412") String cokie_token,
                             @Context HttpResponse response) {

        // Replies 200 with the literal text "test" for every notify call.
        return Response.ok("test").build();
    }


    @POST
    @Path("test")
    @Produces(MediaType.APPLICATION_JSON)
    public Response test(@Context HttpRequest request,
                         @CookieParam("silastoken2343412") String cokie_token,
                         @Context HttpResponse response) {

        // Stays empty on success, so a normal call returns an empty JSON object.
        Map<String, Object> reltObj = Maps.newHashMap();
        try {

            String ip = IpAddressUtil.getIpAddr(request);
            String weixinId = request.getUri().getQueryParameters().getFirst("weixin_id");

        } catch (Exception e) {
            // Any failure while reading the request still produces a 200 response; its body
            // carries code -1111111 and the message "system exception" instead of an HTTP error
            // status.
            e.printStackTrace();
            reltObj.put("code", -1111111);
            reltObj.put("msg", "系统异常");
        }

        return Response.ok(reltObj).build();
    }
}
