/*
 * Two POST endpoints under the pay test path that answer with fixed bodies; neither reads the
 * request, cookie or response it receives.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.controller;

import com.google.common.collect.Maps;
import com.obbedex.housekeeping.wechat.common.controller.BaseController;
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

@Path("/wechatproxy/pay/test")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class Pay4TestController extends BaseController {
	protected final static Logger logger = LoggerFactory.getLogger(Pay4TestController.class);


    /**
     * Returns 200 with the text test for any notification body, so a caller always sees success.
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



	/**
	 * Returns 200 with an empty JSON object, because the map is never filled.
	 */
	@POST
	@Path("test")
	@Produces({MediaType.APPLICATION_JSON})
	public Response test(
			@Context HttpRequest request,
			@CookieParam("silastoken2343412") String cokie_token,
			@Context HttpResponse response) {
		Map<String, Object> reltObj = Maps.newHashMap();
		return Response.ok(reltObj).build();
	}
}
