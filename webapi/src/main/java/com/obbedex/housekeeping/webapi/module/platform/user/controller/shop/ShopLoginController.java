/*
 * Handles login and logout for shop staff through REST endpoints, including entry from a WeChat
 * public account menu. login4Wechat runs a two-step OAuth flow through a WeChat third-party
 * component account. The first request, which has no code, is redirected to authorisation. The
 * callback request, which has a code, resolves the openId and redirects to the management front
 * end with either a user token or a temporary WeChat token. wechatlogin accepts that temporary
 * token in the Authorization header, checks the shop account's mobile and password, and binds the
 * openId to the account; login does the same checks without binding.
 */
package com.obbedex.housekeeping.webapi.module.platform.user.controller.shop;

import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.org.vo.CorpInfoView;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.platform.bean.WechatUserBaseInfoBean;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformFuncView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.housekeeping.webbase.module.wechat.IWechat4WebLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.net.URI;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 门店用户登陆、微信登陆及退出
 */
@Path("/homekeepingmgr/shop/user/mgr")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
public class ShopLoginController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ShopLoginController.class);


    @Inject
    @ServiceSms
    protected INameResourceService<ISMS> _smsProcess;


    // Used only to confirm that the organisation of the account being logged in exists as a shop.
    @Inject
    IShopLogic _shopLogic;


    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> conf;

    // Supplies the component account, the per-account MP proxy and the component proxy used for
    // the OAuth code exchange.
    @Inject
    IWechat4WebLogic _wechatLogic;


    
    // Entered twice per login: once from the WeChat menu without a code, and once when WeChat
    // redirects back with a code; both requests end in an HTTP 307 redirect, never a JSON body.
    @Path("wechat/{weixinId}/login")
    @GET
    @Produces("application/json")
    @NoPermession
    public Response login4Wechat(@Context HttpRequest request, @PathParam("weixinId")String weixinId) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // Declared before the try so the catch block can redirect to it.
        URI erorDefault = null;
        try {


            erorDefault = new URI("http://page.error-pages.example/blue-activty/common/error.html");



            // An empty code marks the first request; WeChat appends code only when it calls back
            // after authorisation.
            String code = request.getUri().getQueryParameters().getFirst("code");

            // The component's app id and secure domain are used in both steps: to build the
            // authorisation URL and to exchange the code.
            WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount();
          
            if(StringUtils.isEmpty(code)) {
            
                // Sends the browser to authorisation on behalf of the target account; a later
                // callback to this same path carries the code.
                URI redirect = getAuthorURLByCompnent(request,componnetWeixin.getWeixinId(), weixinId, componnetWeixin.getSecureDomain(), null);
                Response.ResponseBuilder redirectBuilder = Response.temporaryRedirect(redirect);
                return redirectBuilder.build();
         
            }
            
            
            WeixinProxy weixinProxy = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);
            // The code is exchanged through the component rather than the target account directly;
            // the resulting openId identifies the visitor within weixinId.
            OauthToken Authtoken = _wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code);

            String openId = Authtoken.getOpenId();

            // Fetches the WeChat profile, of which only the subscribe flag is used: subscribed
            // gives 1, otherwise 0.
            User wechatUser = weixinProxy.getUser(openId);
            boolean isSubscribe = wechatUser.isSubscribe();//是否订阅
            int subscribe = isSubscribe?1:0;


            // These defaults remain when no single bound user is found, so the front end receives
            // orgId=0 and orgType=0 with a temporary token.
            String userToken = "";
            Long orgId = 0L;
            Integer orgType = 0;
            List<PlatformUserEntity> userList = _platformUserLogic.getUserByWechat(weixinId, openId);
            // Exactly one matching user counts as bound; null, an empty list or two or more
            // matches all fall through to the temporary-token branch.
            if (userList != null && userList.size() ==1) {
                //用户存在并且唯一
                PlatformUserEntity loginUser = userList.get(0);
                userToken = _platformUserLogic.generateToken(loginUser.getId());
                orgId = loginUser.getOrgId();
                orgType = loginUser.getOrgType();
            } else {
                //生成微信临时token
                WechatUserBaseInfoBean userBaseInfoBean = new WechatUserBaseInfoBean();
                userBaseInfoBean.setWechatAppId(weixinId);
                userBaseInfoBean.setUserOpenId(openId);
                // The temporary token carries the app id and openId, so that wechatlogin can later
                // bind this openId to a shop account.
                userToken = _platformUserLogic.generateWechatUserToken(userBaseInfoBean);
            }

            String eshopUrl = "http://mgr.housekeeping.example/wechatMgr/wechatMgr/index.html#/";
            String moduleName = "shopmgr";

            // For example, weixinId "wxA", token "t1", subscribed, orgId 5 and orgType 2 give
            // ".../index.html#/?weixin_id=wxA&hktoken2d34d12=t1&subscribe=1&orgId=5&orgType=2&module=shopmgr";
            // because the query follows "#/", it is part of the URL fragment and is read by the
            // page, not sent to the server.
            String indexurl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",eshopUrl,  "weixin_id", weixinId, "hktoken2d34d12", userToken, "subscribe", subscribe+"",  "orgId", orgId+"", "orgType", orgType+"","module", moduleName);
            logger.info("shop mgr index for weixinId:{} orgId:{}", weixinId, orgId);
            URI indexuri = new URI(indexurl);
            Response.ResponseBuilder indexBuilder = Response.temporaryRedirect(indexuri);

            return indexBuilder.build();

        } catch (Exception e) {
            // Any failure, whether from the proxies, the user lookup or URI building, ends in a
            // redirect to the fixed error page.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return Response.temporaryRedirect(erorDefault).build();
        }
    }

    /**
     * 门店账号登陆，并绑定临时token对应的微信用户
     */
    @Path("wechatlogin")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @NoPermession
    public Response wechatlogin(@Context HttpRequest request, @HeaderParam("Authorization") String wechatToken, PlatformUserView view) {
  
        ObjMsgResponse msg = new ObjMsgResponse();

        // Rejects a missing mobile or password before any lookup; every failure below also answers
        // HTTP 200 with a negative code in the body.
        if (StringUtils.isEmpty(view.getMobile()) || StringUtils.isEmpty(view.getPassword())) {
            msg.setCode(-1L);
            msg.setMsg("参数错误");
            return Response.ok(msg).build();
        }

        try {

            PlatformUserEntity platformUser = _platformUserLogic.getUserByMobile(view.getMobile());
            if (platformUser == null) {
                msg.setCode(-1L);
                msg.setMsg("用户不存在");
                return Response.ok(msg).build();
            }

            // Only shop accounts pass: a null orgId, a null orgType or an orgType other than the
            // shop index is refused.
            if (platformUser.getOrgId() == null || (platformUser.getOrgType() == null|| platformUser.getOrgType().intValue() != OrgTypeEnum.shop.getIndex() )) {
                msg.setCode(-1L);
                msg.setMsg("请使用门店账号登陆系统");
                return Response.ok(msg).build();
            }

            // The account's orgId must resolve to an existing shop record, not just carry the shop
            // type.
            ShopInfoEntity shop = _shopLogic.get(platformUser.getOrgId());
            if (shop == null) {
                msg.setCode(-1L);
                msg.setMsg("所属门店不存在");
                return Response.ok(msg).build();
            }



            // The client IP is captured here for the login log written at the end.
            String userIp = IpAddressUtil.getIpAddr(request);
            // The password check is done by the inherited login helper; an empty token means it
            // failed, and msg is returned as the helper left it.
            String cookie_token = login(view.getMobile(), view.getPassword(), msg);
            if (StringUtils.isEmpty(cookie_token)) {
                return Response.ok(msg).build();
            }
            // Re-reads the user through the new token so that later steps work on the entity tied
            // to that session.
            PlatformUserEntity user = _platformUserLogic.getUserByToken(cookie_token);

            if (user == null) {
                msg.setCode(-10L);
                msg.setMsg("用户名或密码错误");
                return Response.ok(msg).build();
            }
            // The Authorization header here holds the temporary token issued by login4Wechat, not
            // a session token.
            WechatUserBaseInfoBean wechatUserBean = _platformUserLogic.getWechatUserInfoByToken(wechatToken);
            //绑定微信用户
            if (wechatUserBean != null && StringUtils.isNotEmpty(wechatUserBean.getUserOpenId()) && StringUtils.isNotEmpty(wechatUserBean.getWechatAppId()) ) {
                // The update is made on the object from cloneEntityOnlyId with only the two WeChat
                // fields set here, so other fields of the loaded user are not written back.
                PlatformUserEntity bindWechatUser = HomeKeepingUtils.cloneEntityOnlyId(user);
                bindWechatUser.setOpenId(wechatUserBean.getUserOpenId());
                bindWechatUser.setWeixinId(wechatUserBean.getWechatAppId());
                _platformUserLogic.update(bindWechatUser);
                logger.info("用户{} 绑定微信:appid:{}  openid:{}", user.getUserName(), wechatUserBean.getWechatAppId(), wechatUserBean.getUserOpenId());
            }
            logger.info("门店用户登陆 user:{}", user.getUserName());

            PlatformUserView userLoginView = new PlatformUserView(user);

            userLoginView.setToken(cookie_token);

            CorpInfoEntity corpInfo = _corpLogic.get(user.getCorpId());
            if (corpInfo != null) {
                userLoginView.setCompany(new CorpInfoView(corpInfo));
                userLoginView.setOrgName(corpInfo.getName());
            }

            // A null role ends the login with msg as the helper set it. Unlike login, this path
            // attaches no menu or role view to the response and does not call userLogined.
            PlatformRoleEntity userRole = login(user, msg);
            if (userRole == null) {
                return Response.ok(msg).build();
            }

            _dologLogic.addDoLog(user, userIp, LogCommonReasons.LoginReason.user_login, user.getUserName(), TimeUtils.formatYMDHMSTime(System.currentTimeMillis()));
            msg.setData(userLoginView);
            return Response.ok(msg).build();

        } catch (Exception e) {
            // Unexpected errors still return HTTP 200; the system error code and the exception
            // message go in the body.
            e.printStackTrace();
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            logger.error(e.getMessage(), e);

            return Response.ok(msg).build();
        }
    }


    // Same account, shop and password checks as wechatlogin, but without WeChat binding; on
    // success it also returns the role's menu functions and the role itself.
    @Path("login")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @NoPermession
    public Response login(@Context HttpRequest request, PlatformUserView view) {
        ObjMsgResponse msg = new ObjMsgResponse();

        if (StringUtils.isEmpty(view.getMobile()) || StringUtils.isEmpty(view.getPassword())) {
            msg.setCode(-1L);
            msg.setMsg("参数错误");
            return Response.ok(msg).build();
        }

        try {

            PlatformUserEntity platformUser = _platformUserLogic.getUserByMobile(view.getMobile());
            if (platformUser == null) {
                msg.setCode(-1L);
                msg.setMsg("用户不存在");
                return Response.ok(msg).build();
            }

            if (platformUser.getOrgId() == null || (platformUser.getOrgType() == null|| platformUser.getOrgType().intValue() != OrgTypeEnum.shop.getIndex() )) {
                msg.setCode(-1L);
                msg.setMsg("请使用门店账号登陆系统");
                return Response.ok(msg).build();
            }

            ShopInfoEntity shop = _shopLogic.get(platformUser.getOrgId());
            if (shop == null) {
                msg.setCode(-1L);
                msg.setMsg("所属门店不存在");
                return Response.ok(msg).build();
            }



            String userIp = IpAddressUtil.getIpAddr(request);
            // An empty token means the credential check failed; the response carries whatever code
            // and message the helper placed in msg.
            String cookie_token = login(view.getMobile(), view.getPassword(), msg);
            if (StringUtils.isEmpty(cookie_token)) {
                return Response.ok(msg).build();
            }
            PlatformUserEntity user = _platformUserLogic.getUserByToken(cookie_token);

            if (user == null) {
                msg.setCode(-10L);
                msg.setMsg("用户名或密码错误");
                return Response.ok(msg).build();
            }

            PlatformUserView userLoginView = new PlatformUserView(user);

            userLoginView.setToken(cookie_token);

            CorpInfoEntity corpInfo = _corpLogic.get(user.getCorpId());
            if (corpInfo != null) {
                userLoginView.setCompany(new CorpInfoView(corpInfo));
                userLoginView.setOrgName(corpInfo.getName());
            }

            // The role is needed before the menu lookup below; without a role the login stops
            // here.
            PlatformRoleEntity userRole = login(user, msg);
            if (userRole == null) {
                return Response.ok(msg).build();
            }

            // Menu entries are resolved from the role id, so users who share a role see the same
            // menu.
            List<PlatformFuncView> userFuncList = getRoleFunctionList(userRole.getId());
            userLoginView.setMenuList(userFuncList);

            PlatformRoleView roleView = new PlatformRoleView(userRole);
            userLoginView.setRole(roleView);
            // Records the completed login together with the role after the response view is fully
            // built.
            _userLogic.userLogined(user, userRole);

            _dologLogic.addDoLog(user, userIp, LogCommonReasons.LoginReason.user_login, user.getUserName(), TimeUtils.formatYMDHMSTime(System.currentTimeMillis()));
            msg.setData(userLoginView);

            return Response.ok(msg).build();

        } catch (Exception e) {
            e.printStackTrace();
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            logger.error(e.getMessage(), e);

            return Response.ok(msg).build();
        }
    }


    // The Authorization header carries the session token that is handed to the inherited logout
    // helper.
    @Path("logout")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @NoPermession
    public Response logout(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, PlatformUserView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);

        try {
            // The helper's response replaces the pre-built msg, so its code and message are what
            // the client receives.
            msg = logout(cookie);

            return Response.ok(msg).build();
        } catch (Exception e) {
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            logger.error(e.getMessage(), e);

            return Response.ok(msg).build();
        }
    }


}
