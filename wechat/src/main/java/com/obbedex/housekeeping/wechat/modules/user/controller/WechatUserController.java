/*
 * Links a platform user record to a WeChat openid through OAuth run by the component account. The
 * handler goes from the user to its corp and that corp's WeChat appid, then looks up the component
 * account. A request without a code is redirected to authorization. A request with a code has it
 * exchanged for a token, and the token's openid is written back onto the user together with the
 * corp's appid. Services are injected by Guice, while the component account and proxy come from
 * _wechatLogic.
 */
package com.obbedex.housekeeping.wechat.modules.user.controller;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.housekeeping.wechat.common.controller.BaseController;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves platform user bind requests under /wechatproxy/user (the staff member's openid of the
 * company's WeChat account); every failure path redirects to the configured global error page.
 */
@Path("/wechatproxy/user")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class WechatUserController extends BaseController {
    protected final static Logger logger = LoggerFactory.getLogger(WechatUserController.class);

    /**
     * Global application configuration injected by name; only the global.error.page entry is read
     * here.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    @Inject
    IShopService _shopService;

    @Inject
    ICorpInfoService _corpInfoService;

    @Inject
    IWeixinAccountService _weixinService;

    @Inject
    IPlatformUserService _platformUserService;

    @GET
    @Path("/platformUser/{platUserId}/bind")
    @Produces({MediaType.APPLICATION_JSON})
    public Response platUserbind(
            @Context HttpRequest request,
            @PathParam("platUserId") Long platUserId,
            @Context HttpResponse response) throws URISyntaxException {
        // Read before the try block so the null-id exit and the final fallback redirect share the
        // same target.
        String error = _conf.get("global.error.page");
        try {
            if(platUserId == null){
                return Response.temporaryRedirect(new URI(error)).build();
            }
            // Without an OAuth "code" the user is sent to the authorization page of the company's
            // account; WeChat then calls this URL again with the code, whose openid is stored.
            PlatformUserEntity platformUser = _platformUserService.get(platUserId);
            // The appid comes from the user's corp, not from the request, so the openid obtained
            // belongs to that corp's account.
            String weixinId = _corpInfoService.get(platformUser.getCorpId()).getWechatAppId();
            WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount(null);
            String code = request.getUri().getQueryParameters().getFirst("code");
            if (StringUtils.isEmpty(code)) {
                return Response.temporaryRedirect(getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId, componnetWeixin.getSecureDomain(), null)).build();
            }
            // The component proxy for the component appid exchanges the code for an authorization
            // token on the corp's appid; only the token's openid is kept.
            platformUser.setOpenId(_wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code).getOpenId());
            platformUser.setWeixinId(weixinId);
            // Openid and appid are saved in one update, and the success reply is a plain 200 body
            // rather than a redirect.
            _platformUserService.update(platformUser);
            ResponseBuilder response1 = Response.ok("band is ok");
            return response1.build();
        } catch (Exception e) {
            // Any failure, such as a lookup or the code exchange throwing, is only logged; control
            // then falls through to the error redirect.
            logger.error(e.getMessage(), e);
        }
        return Response.temporaryRedirect(new URI(error)).build();
    }
}
