/*
 * Two-step WeChat web authorization endpoint. A GET without a code query parameter is redirected
 * to the account's authorization URL. When the browser comes back with code, the code is exchanged
 * through the account's WeixinProxy for an OAuth token, and the token's openId is used to look up
 * the user. The reply then sets the silastoken2343412 cookie, reusing the incoming value or
 * minting a new one.
 */
package com.obbedex.business.wechat.modules.wechat.controller;

import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.obbedex.business.wechat.common.controller.BaseController;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URI;

import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/weixinbase/test")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class TestWeixinController extends BaseController {

    protected final static Logger LOGGER = LoggerFactory
            .getLogger(TestWeixinController.class);


    /**
     * 微信授权获取信息
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("test")
    @Produces(MediaType.APPLICATION_JSON)
    public Response test(@Context HttpRequest request,
                         @CookieParam("silastoken2343412") String cokie_token,
                         @Context HttpResponse response) {

        try {
            log(request);
            String weixinId = request.getUri().getQueryParameters().getFirst("weixin_id");


            String code = request.getUri().getQueryParameters().getFirst("code");

            // No code means the user has not yet been through authorization, so the response is a
            // temporary (307) redirect to the URI built from weixin_id.
            if (code == null) {

                URI redirect = getAuthorURLByWeixin(request, weixinId, null);
                LOGGER.info(redirect.toString());

                Response response1 = Response.temporaryRedirect(redirect).build();
                return response1;
            }
            /***
             * 获取用户信息
             */
            String ua = request.getHttpHeaders().getHeaderString("User-Agent");
            String cookie = cokie_token;
            if (StringUtils.isEmpty(cookie)) {
                // A fresh token joins the current epoch millis and the User-Agent hash; for
                // example, millis 1000 and hash 42 give "1000-42". A request without a User-Agent
                // throws here and ends in the "test" reply.
                cookie = System.currentTimeMillis() + "-" + ua.hashCode();
            }
            LOGGER.info(ua);
            WeixinProxy weixinProxy = _wechatLogic.getMp(weixinId);
            OauthToken token = weixinProxy.getOauthApi().getAuthorizationToken(code);
            String openId = token.getOpenId();
            _weixinUserService.getUser(weixinId, openId);

            int expireCookie = 7200;//超时时间内不重复
            // Version 1 cookie with no path, domain or comment, a max age of 7200 seconds (two
            // hours), not secure and not HttpOnly.
            NewCookie cookie1 = new NewCookie("silastoken2343412", cookie, null, null, 1, null, expireCookie, null, false, false);

            return Response.ok("ok").cookie(cookie1).build();

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);

        }
        // Reached only after an exception, which has been logged; the client still gets 200 with
        // "test" and no cookie.
        return Response.ok("test").build();
    }
}
