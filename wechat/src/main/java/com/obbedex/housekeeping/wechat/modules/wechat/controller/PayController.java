/*
 * Pay endpoints under the wechat pay path: callback_notify answers with fixed text, and test reads
 * the caller's IP and the weixin_id query value, reporting only whether that reading threw.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.controller;

import com.google.common.collect.Maps;
import com.obbedex.housekeeping.wechat.common.controller.BaseController;
import com.obbedex.housekeeping.wechat.common.utils.IpAddressUtil;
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

/**
 * 支付controller
 */
@Path("/wechatproxy/wechat/pay")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class PayController extends BaseController {
	protected final static Logger logger = LoggerFactory.getLogger(PayController.class);


    /**
     * Every notification gets 200 with the text test, whatever its content.
     */
    @POST
	@Path("callback_notify")
	@Produces({MediaType.APPLICATION_JSON})
	public Response callback(
			@Context HttpRequest request,
			@CookieParam("silastoken2343412") String cokie_token,
			@Context HttpResponse response) {
	    return Response.ok("test").build();
	}



	@POST
	@Path("test")
	@Produces({MediaType.APPLICATION_JSON})
	public Response test(
			@Context HttpRequest request,
			@CookieParam("silastoken2343412") String cokie_token,
			@Context HttpResponse response) {
		// Stays empty on success, so a normal call returns {}.
		Map<String, Object> reltObj = Maps.newHashMap();
		try{
			String ipAddr = IpAddressUtil.getIpAddr(request);
			String weixinId = request.getUri().getQueryParameters().getFirst("weixin_id");
		}catch (Exception e){
			e.printStackTrace();
			reltObj.put("code",-1111111);
			reltObj.put("msg","系统异常");
		}
		return Response.ok(reltObj).build();
	}
}
