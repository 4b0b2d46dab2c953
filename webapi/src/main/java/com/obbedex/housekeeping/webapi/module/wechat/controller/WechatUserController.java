/*
 * Binds a platform user or a house worker to a WeChat account through the component (third-party
 * platform) OAuth flow. Each endpoint is visited twice: first without a code query parameter, when
 * it redirects the browser to the authorization URL from getAuthorURLByCompnent, then with a code,
 * which is exchanged for an OAuth token and openId. The user's WeChat profile is then fetched.
 * Unsubscribed users are sent to the official account's QR code page. Subscribed ones have their
 * openId, appId, avatar and nickname written onto the entity, which is then saved. A missing id or
 * any exception ends in a redirect to the configured global error page.
 */
package com.obbedex.housekeeping.webapi.module.wechat.controller;

import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepingmgr/wechat/user")
@Produces({ "application/json" })
@PermissionName(value = "微信操作")
public class WechatUserController extends ApiBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(WechatUserController.class);

    // Loads and saves house worker entities for the second endpoint; the corp lookup comes from
    // _orgLogic below.
    @Inject
    IHouseWorkerUserLogic _houseWorkerLogic;
    @Inject
    IOrgLogic  _orgLogic ;

    /**
     * 重定向
     */
    @GET
    @Path("/platformUser/{platUserId}/bind")
    @Produces({ "application/json" })
    public Response platUserbind(@Context HttpRequest request, @PathParam("platUserId") Long platUserId, @Context HttpResponse response ) throws URISyntaxException {
        // Read before the try so the early null-id redirect and the final fallback share one
        // target. If the value does not parse as a URI, new URI throws URISyntaxException, and at
        // the fallback that escapes the method.
        String error = _conf.get("global.error.page");
        try{
            if(platUserId==null){
                return Response.temporaryRedirect(new URI(error)).build();
            }
            // The corp that owns this user supplies the appId (weixinId) of the official account
            // to bind against. The component account is the third-party platform that acts for
            // that account.
            PlatformUserEntity platformUser = (PlatformUserEntity)_platformUserLogic.get(platUserId);
            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(platformUser);
            String weixinId = corpInfo.getWechatAppId();

            WeixinComponentProxy componentProxy = this._wechatLogic.getComponentProxy();
            WeixinAccountEntity componnetWeixin = this._wechatLogic.getComponentAccount();

            logger.info("weixin: {} - {}", componnetWeixin.getWeixinId(), weixinId);


            // The code parameter tells the two passes apart: it is absent on the first visit and
            // present once the user has authorized.
            String code = request.getUri().getQueryParameters().getFirst("code");

            if(code ==null){
                // snsapi_userinfo is the scope that asks the user to consent to sharing profile
                // data, which the getUser call below needs.
                URI redirect = getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId, componnetWeixin.getSecureDomain(), "snsapi_userinfo");
                Response.ResponseBuilder response1 =  Response.temporaryRedirect(redirect);
                return response1.build();
            }

            // Exchanges the one-time code through the component proxy for a token whose openId
            // identifies this user within the corp's account.
            OauthToken token = componentProxy.component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code);
            String openId = token.getOpenId();


            com.foxinmy.weixin4j.mp.model.User wechatUser = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId).getUser(openId);

            WeixinAccountEntity weixinInfo = _wechatLogic.getWeixinAccount(weixinId);
            // Only followers of the account are bound; others are redirected to its QR code URL so
            // they can follow first.
            if(!wechatUser.isSubscribe()){
                Response.ResponseBuilder response2 = Response.temporaryRedirect(new URI(weixinInfo.getQrurl()));
                return response2.build();
            }

            // Overwrites any earlier binding, and replaces the stored user name with the WeChat
            // nickname.
            platformUser.setOpenId(wechatUser.getOpenId());
            platformUser.setWeixinId(weixinId);
            platformUser.setHeadImage(wechatUser.getHeadimgurl());
            platformUser.setUserName(wechatUser.getNickName());
            _platformUserLogic.update(platformUser);

            Response.ResponseBuilder response2 = Response.ok("band is ok");
            return response2.build();

        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }

        return Response.temporaryRedirect(new URI(error)).build();
    }

    @GET
    @Path("/houseWorker/{houseWorkerId}/bind")
    @Produces({ "application/json" })
    public Response courierUserbind(@Context HttpRequest request, @PathParam("houseWorkerId") Long houseWorkerId, @Context HttpResponse response ) throws URISyntaxException {

        String error = _conf.get("global.error.page");
        try{

            // Ids below 1 are rejected as well as null.
            if(houseWorkerId==null || houseWorkerId<1){
                return Response.temporaryRedirect(new URI(error)).build();
            }

            HouseWorkerUserEntity houseWorker = (HouseWorkerUserEntity)_houseWorkerLogic.get(houseWorkerId);
            WeixinComponentProxy componentProxy = this._wechatLogic.getComponentProxy();
            WeixinAccountEntity componnetWeixin = this._wechatLogic.getComponentAccount();

            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(houseWorker);
            String weixinId = corpInfo.getWechatAppId();

            logger.info("weixin: {} - {}", componnetWeixin.getWeixinId(), weixinId);

            String code = request.getUri().getQueryParameters().getFirst("code");

            if(code ==null){
                URI redirect = getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId, componnetWeixin.getSecureDomain(), "snsapi_userinfo");
                Response.ResponseBuilder response1 =  Response.temporaryRedirect(redirect);
                return response1.build();
            }

            OauthToken token = componentProxy.component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code);
            String openId = token.getOpenId();
            com.foxinmy.weixin4j.mp.model.User wechatUser = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId).getUser(openId);
            // Logs the whole fetched profile as JSON.
            logger.info("{}", JSONUtil.obj2Json(wechatUser));

            WeixinAccountEntity weixinInfo = _wechatLogic.getWeixinAccount(weixinId);
            if(!wechatUser.isSubscribe()){
                Response.ResponseBuilder response2 = Response.temporaryRedirect(new URI(weixinInfo.getQrurl()));
                return response2.build();
            }


            houseWorker.setNickName(wechatUser.getNickName());
            houseWorker.setHeadImage(wechatUser.getHeadimgurl());
            houseWorker.setOpenId(wechatUser.getOpenId());
            houseWorker.setWeixinId(weixinId);
            _houseWorkerLogic.update(houseWorker);
            // After the update, asks _globalService to clean the cache for this worker, so later
            // reads are not served the entry from before the binding.
            _globalService.cleanCache(houseWorker);

            Response.ResponseBuilder response2 = Response.ok("bind is ok");
            return response2.build();
        }catch (Exception e){
            logger.error(e.getMessage(),e);

        }

        return Response.temporaryRedirect(new URI(error)).build();
    }


}
