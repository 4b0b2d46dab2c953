/*
 * JS-SDK signature endpoints that delegate to _wechatLogic.createJSSingn; one resolves the appid
 * from a shop record and the other takes it from the path. Both return 200 with a map whose code
 * field carries the outcome: -1 for a missing shop id and -2 for any failure.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.controller;

import com.foxinmy.weixin4j.exception.WeixinException;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.housekeeping.wechat.common.controller.BaseController;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URISyntaxException;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/wechatproxy/wechat")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class WechatController extends BaseController{
	protected final static Logger logger = LoggerFactory.getLogger(WechatController.class);

	@Inject
	private IShopService _shopService;

	@GET
	@Path("/{shopId}/jsticket/singn")
	@Produces({MediaType.APPLICATION_JSON})
	public Response websingn(
			@Context HttpRequest request,
			@PathParam("shopId") Long shopId,
			@QueryParam(value = "url") String url,
			@Context HttpResponse response) throws URISyntaxException {
		Map<String, Object>  result = Maps.newHashMap();
		// On success this map is replaced by the one createJSSingn returns, so code 0 survives
		// only if that map sets it; the catch block writes into this original map.
		result.put("code",0L);
		try {
			if(shopId == null){
				result.put("code",-1L);
				result.put("msg","appid不存在");
				return Response.ok(result).build();

			}
			ShopInfoEntity shop = _shopService.getShop(shopId);
			if(shop ==null){
				// A missing shop is turned into an exception so it gets the same -2 reply as a
				// failed signature.
				throw new WeixinException("门店不存在");
			}
			String appid = shop.getWechatAppId();
			// The first argument is null, and the url query value is passed as given, which is
			// null when it is absent.
			result = _wechatLogic.createJSSingn(null,appid,url);
            return Response.ok(result).build();
		} catch (Exception e) {
			logger.error(" web oauth error!", e);
			result.put("code",-2L);
			result.put("msg","token 无法获取");
		}

		return Response.ok(result).build();
	}

	@GET
	@Path("/singn/{weixinId}/jsticket/singn")
	@Produces({MediaType.APPLICATION_JSON})
	public Response weixinsingn(
			@Context HttpRequest request,
			@PathParam("weixinId") String weixinId,
			@QueryParam(value = "url") String url,
			@Context HttpResponse response) throws URISyntaxException {
		Map<String, Object>  result = Maps.newHashMap();
		result.put("code",0L);
		try {
			 // The path value is passed straight through as the appid with no shop lookup; any
			 // createJSSingn failure gives code -2 with the token message.
			 String appid = weixinId;
			 result = _wechatLogic.createJSSingn(null,appid,url);
             return Response.ok(result).build();
		} catch (Exception e) {
			logger.error(" web oauth error!", e);
			result.put("code",-2L);
			result.put("msg","token 无法获取");
		}

		return Response.ok(result).build();
	}
}
