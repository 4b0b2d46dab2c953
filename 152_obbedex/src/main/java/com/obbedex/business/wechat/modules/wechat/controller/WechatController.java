/*
 * JS-SDK signature endpoints for WeChat pages under /weixinbase/wechat. One finds the official
 * account through a shop id and that shop's eshop weixin id; the other takes the account id
 * straight from the path. Both pass the id and the page url to createJSSingn and return its map.
 * Errors never change the HTTP status: every reply is 200, and a code field tells the outcome —
 * the signer's own map on success, -1 for a missing shop id, and -2 for any exception.
 */
package com.obbedex.business.wechat.modules.wechat.controller;

import com.foxinmy.weixin4j.exception.WeixinException;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.business.wechat.common.controller.BaseController;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.org.shop.service.IShopService;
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

@Path("/weixinbase/wechat")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class WechatController extends BaseController {

    protected final static Logger logger = LoggerFactory
            .getLogger(WechatController.class);

    /**
     * Shop lookup used to map a shop id to the account that signs for it.
     */
    @Inject
    private IShopService _shopService;


    /**
     * 按门店的公众号生成 JS-SDK 签名
     */
    @GET
    @Path("/{shopId}/jsticket/singn")
    @Produces(MediaType.APPLICATION_JSON)
    public Response websingn(@Context HttpRequest request,
                             @PathParam("shopId") Long shopId,
                             @QueryParam("url") String url,
                             @Context HttpResponse response) throws URISyntaxException {

        Map<String, Object> result = Maps.newHashMap();
        result.put("code", 0L);
        try {
            // A null shopId gets code -1 with the message "appid does not exist" before any lookup
            // is made.
            if (shopId == null) {
                result.put("code", -1L);
                result.put("msg", "appid不存在");
                return Response.ok(result).build();
            }
            ShopInfoEntity shop = _shopService.getShop(shopId);
            if (shop == null) {
                // An unknown shop is raised as an exception so that it falls into the catch below
                // and ends as code -2.
                throw new WeixinException("门店不存在");
            }
            String appid = shop.getEshopWeixinId();
            // The signer's map replaces the prepared one. If the call throws, the prepared map
            // keeps code 0 until the fallback below overwrites it.
            result = _wechatLogic.createJSSingn(appid, url);
            return Response.ok(result).build();

        } catch (Exception e) {
            logger.error(" web oauth error!", e);
        }
        result.put("code", -2L);
        result.put("msg", "token 无法获取");
        return Response.ok(result).build();
    }

    /**
     * 按公众号 id 生成 JS-SDK 签名
     */
    @GET
    @Path("/singn/{weixinId}/jsticket/singn")
    @Produces(MediaType.APPLICATION_JSON)
    public Response weixinsingn(@Context HttpRequest request,
                                @PathParam("weixinId") String weixinId,
                                @QueryParam("url") String url,
                                @Context HttpResponse response) throws URISyntaxException {

        Map<String, Object> result = Maps.newHashMap();
        result.put("code", 0L);
        try {
            String appid = weixinId;
            result = _wechatLogic.createJSSingn(appid, url);
            return Response.ok(result).build();

        } catch (Exception e) {
            logger.error(" web oauth error!", e);
        }
        // Fallback after a logged exception: code -2 with the message "token cannot be obtained".
        result.put("code", -2L);
        result.put("msg", "token 无法获取");
        return Response.ok(result).build();
    }

}
