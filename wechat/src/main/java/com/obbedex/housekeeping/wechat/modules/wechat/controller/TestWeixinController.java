/*
 * A GET test endpoint that logs the incoming request and answers with fixed text.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.controller;

import com.obbedex.housekeeping.wechat.common.controller.BaseController;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/wechatproxy/test")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class TestWeixinController extends BaseController {
	protected final static Logger LOGGER = LoggerFactory.getLogger(TestWeixinController.class);
	/**
	 * The cookie and response parameters are accepted but play no part in the reply.
	 */
	@GET
	@Path("test")
	@Produces({MediaType.APPLICATION_JSON})
	public Response test(
			@Context HttpRequest request,
			@CookieParam("silastoken2343412") String cokie_token,
			@Context HttpResponse response) {
		// Logging failures are caught and logged, so the reply is always 200 with the text test
		// whatever the request holds.
		try {
			log(request);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
		return Response.ok("test").build();
	}
}
