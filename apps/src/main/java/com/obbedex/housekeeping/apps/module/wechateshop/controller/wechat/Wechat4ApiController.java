/*
 * Serves two GET endpoints returning JSON to WeChat front pages. One builds JS API signing
 * parameters for a given page URL; the other returns the stored account record for an account id.
 * Both use the WeChat logic field inherited from the base controller. They report failure through
 * a code in the response body and do not let the exception propagate.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.wechat;

import com.google.common.collect.Maps;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URISyntaxException;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/wechateshop/wechat/api")
@Produces("application/json")
@NettyController
public class Wechat4ApiController extends AppBaseController {

	protected final static Logger logger = LoggerFactory.getLogger(Wechat4ApiController.class);


	/**
	 *
	 * 获取微信公众号js api ticket参数
	 *
	 * @param request
	 * @param url 当前访问url
	 * @param response
	 * @return
	 * @throws URISyntaxException
	 */
	@GET
	@Path("/singn/{weixinId}/jsticket/singn")
	@Produces("application/json")
	public Response weixinsingn(
			@Context HttpRequest request,
			@PathParam("weixinId") String weixinId,
			@QueryParam("url") String url,
			@Context HttpResponse response
	) throws URISyntaxException {


		// This map is only sent when createJSSingn throws, since a successful call replaces it;
		// its code 0 is then overwritten with -2.
		Map<String, Object> result = Maps.newHashMap();
		result.put("code", 0l);


		try {
			result = _wechatLogic.createJSSingn(null, weixinId, url);

			// The service's own map is returned as it is, so its keys and code are whatever
			// createJSSingn produced.
			return Response.ok(result).build();
		} catch (Exception e) {
			logger.error(" web oauth error!", e);
			result.put("code", -2l);
			result.put("msg", "token 无法获取");
			return Response.ok(result).build();
		}

	}




	/**
	 *   获取微信公众号信息
	 * @param request
	 * @param weixinId
	 * @param response
	 * @return
	 * @throws URISyntaxException
	 */
	@GET
	@Path("/info/{weixinId}/wechatAccount")
	@Produces("application/json")
	public MsgResponse getWechatAccountInfo(
			@Context HttpRequest request,
			@PathParam("weixinId") String weixinId,
			@Context HttpResponse response
	) throws URISyntaxException {

		// Code 0 with empty text means success. On failure the code becomes -1 and the data stays
		// unset.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");


		try {
			WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);
			msg.setData(weixinAccount);
		} catch (Exception e) {
			logger.error(" web oauth error!", e);
			msg.setCode(-1l);
		}
		return msg;
	}


}
