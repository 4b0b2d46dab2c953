/*
 * Serves the WeChat e-shop salesman pages. salesmanIndex is the landing point of a salesman's
 * link: it sends the visitor through WeChat OAuth, finds or creates their org user and binds them
 * to the salesman when they had no salesman before. That bind queues a UserBindSalesmanMsg. It
 * then redirects to the corp's salesman page with a user token. getSalesInfo and makeSureSales are
 * later token-authenticated JSON calls. Both take the salesman record id that salesmanIndex put in
 * the redirect as salesUserId. The first returns the salesman's WeChat profile; the second rebinds
 * the caller to that salesman.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.controller;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.msg.UserBindSalesmanMsg;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserInfoVO;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URI;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 销售人员
 */
@NettyController
@Path("/wechateshop/salesman")
@Produces(MediaType.APPLICATION_JSON)
public class SalesmanController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(SalesmanController.class);

    /**
     * 销售人员对应的用户服务
     */
    @Inject
    IUserService _userService;

    /**
     * 销售人员信息
     */
    @Inject
    ISalesUserInfoService _salesUserService;

    /**
     * 公司信息
     */
    @Inject
    ICorpInfoService _corpInfoService;

    /**
     * 用户钱包
     */
    @Inject
    IUserWalletService _userWalletService;
    /**
     * 用户地址服务
     */
    @Inject
    IOrgUserAddressService _userAddressService;

    /**
     * This endpoint is called twice per visit: first without an OAuth code, which only redirects
     * to authorization, and then again by WeChat with the code. It always answers with a redirect,
     * never a JSON body.
     */
    @GET
    @Path("/{weixinId}/{salesCode}/index")
    @Produces(MediaType.APPLICATION_JSON)
    public Response salesmanIndex(@Context HttpRequest request,
                                  @Context HttpResponse response,
                                  @PathParam("weixinId") String weixinId,
                                  @PathParam("salesCode") String salesCode
    ) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        URI erorDefault = null;
        try {
            logger.info("salesmanIndex {}", weixinId);
            erorDefault = new URI("http://pages.example/blue-activty/common/error.html");
            // WeChat appends the code query parameter when it sends the browser back after
            // authorization. Its absence marks the first visit.
            String code = request.getUri().getQueryParameters().getFirst("code");
            WeixinAccountEntity componnetWeixin = this._wechatLogic.getComponentAccount(null);

            //如果没有authCode直接跳转
            if (StringUtils.isEmpty(code)) {
                // The authorization URL is built for the component (third-party platform) account
                // acting on behalf of the public account weixinId.
                URI redirect = getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId, componnetWeixin.getSecureDomain(), null);
                ResponseBuilder redirectBuilder = Response.temporaryRedirect(redirect);
                return redirectBuilder.build();
            }

            String userIp = IpAddressUtil.getIpAddr(request);

            // The org owning this public account decides which corp's salesman list and pages
            // apply.
            WeixinAccountEntity weixinInfo = this._wechatLogic.getWeixinAccount(weixinId);
            Long orgId = weixinInfo.getOrgId();
            Integer orgType = weixinInfo.getOrgType();
            OrgInfoEntity orgInfo = this._orgService.getOrg(orgId, orgType);
            // Only corp orgs are refreshed. When the loaded org has no eshop URL, its corp entry
            // is dropped from the cache and the org is fetched again, so a stale cached copy can
            // be replaced.
            if (StringUtils.isEmpty(orgInfo.getEshopUrl()) && orgType == OrgTypeEnum.corp.getIndex()) {
                this._corpInfoService.delFromCache((CorpInfoEntity) orgInfo);

                orgInfo = this._orgService.getOrg(orgId, orgType);
            }
            CorpInfoEntity corpInfoEntity = this._orgService.getOrgCorpInfo(orgInfo);

            WeixinProxy weixinProxy = this._wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);

            // The one-time code is exchanged through the component for an OAuth token whose openId
            // identifies the visitor. The public account's proxy then loads the visitor's profile,
            // including the nickname and subscribe flag.
            OauthToken Authtoken = this._wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code);
            String openId = Authtoken.getOpenId();
            User wechatUser = weixinProxy.getUser(openId);

            OrgUser4WechatEntity orgUser = null;
            // Find-or-create is retried. errorCount reaches 1 after the first try and the loop
            // goes on while it is at most 3, so there are up to four attempts. If all fail,
            // orgUser stays null, the next dereference throws, and the outer catch redirects to
            // the error page.
            int errorCount = 0;
            do {
                try {
                    orgUser = this._orgUser4WechatService.getOrgUser(weixinId, openId, orgId, orgType);
                    if (orgUser == null) {
                        orgUser = HomeKeepingUtils.toWeiUser(orgType, orgId, weixinId, wechatUser);
                        orgUser.setCorpId(corpInfoEntity.getId());
                        // An empty WeChat nickname gives an empty user name instead of whatever
                        // toWeiUser produced.
                        if (StringUtils.isEmpty(wechatUser.getNickName())) {
                            orgUser.setUserName("");
                        }
                        orgUser = (OrgUser4WechatEntity) this._orgUser4WechatService.add(orgUser);
                    }
                } catch (Exception e) {
                    orgUser = null;
                    logger.error(e.getMessage(), e);
                }
                errorCount++;
            } while (orgUser == null && errorCount <= 3);

            //销售人员信息
            SalesUserInfoEntity salesman = this._salesUserService.getSalesMan(corpInfoEntity.getId(), salesCode);
            //判断是不是之前绑定过
            SalesUserInfoEntity bindSalesUser = this._salesUserService.getSalesMan(orgUser.getSalesUserId(), orgUser.getSalesUserType());
            // Binding happens only for a first-time bind and only when the salesman's status is 1.
            // Visitors already bound keep their salesman here; makeSureSales is the call that
            // overwrites a binding.
            if (bindSalesUser == null && salesman.getNstatus() != null && salesman.getNstatus() == 1) {
                //用户以前并未绑定销售,本次绑定
                OrgUser4WechatEntity bindObj = (OrgUser4WechatEntity) HomeKeepingUtils.cloneEntityOnlyId(orgUser);
                bindObj.setBindSalesTime(System.currentTimeMillis());
                bindObj.setSalesUserId(salesman.getUserId());
                bindObj.setSalesUserType(salesman.getUserType());
                this._orgUser4WechatService.update2DB(bindObj);

                this._doLogService.addDoLog(orgUser, userIp, AppLogReasons.salesmanLog.bindSalesman, new Object[]{orgUser.getId(), orgUser.getNickName(), salesman.getUserId(), salesman.getUserName(), salesman.getTel()});

                // The reminder is not sent inline. It is put on the global dispatcher, and
                // UserBindSalesmanMsg.execute does the salesman lookup and the WeChat send.
                UserBindSalesmanMsg remindMsg = new UserBindSalesmanMsg(this._globalService, this._userService, salesman, orgUser);
                GlobalServiceImpl.getMsgDispatcher().put(remindMsg);
            }

            boolean isSubscribe = wechatUser.isSubscribe();
            // The subscribe flag travels to the page as 1 or 0.
            int subscribe = isSubscribe ? 1 : 0;
            String userToken = this._orgUser4WechatService.genUserToken(orgUser);
            //销售员首页地址
            String salesIndexUrl = corpInfoEntity.getSalesmanUrl();
            String moduleName = "eshop";
            // The format string holds seven key=value pairs after the corp's salesman URL. For
            // example, weixinId wx1, orgId 5, orgType 2 and salesman record id 9 give the shape
            // <salesmanUrl>?weixin_id=wx1&hktoken2d34d12=<token>&subscribe=1&orgId=5&orgType=2&module=eshop&salesUserId=9.
            // salesUserId is the salesman record id, not the salesman's user id, and it is what
            // the two POST endpoints expect.
            String indexurl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
                    salesIndexUrl,
                    "weixin_id", weixinId,
                    "hktoken2d34d12", userToken,
                    "subscribe", subscribe + "",
                    "orgId", orgId + "",
                    "orgType", orgType + "",
                    "module", moduleName,
                    "salesUserId", salesman.getId()
            );
            logger.info("salesIndexUrl:{}", salesIndexUrl);
            URI indexuri = new URI(indexurl);
            ResponseBuilder indexRedirectBuilder = Response.temporaryRedirect(indexuri);
            return indexRedirectBuilder.build();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return Response.temporaryRedirect(erorDefault).build();
        }
    }

    /**
     * The body is a JSON object carrying salesUserId, the salesman record id. The response data is
     * the WeChat profile of the user behind that salesman.
     */
    @POST
    @Path("/getSalesInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getSalesInfo(@Context HttpRequest request,
                                    @Context HttpResponse response,
                                    String dataJson,
                                    @HeaderParam(HttpHeaders.AUTHORIZATION)
                                    String token
    ) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            // When the token does not resolve to a WeChat user, checkWechatUserToten leaves the
            // error in msg and returns null, so msg is returned as is.
            OrgUser4WechatEntity loginUser = checkWechatUserToten(token, msg);
            if (loginUser == null) {
                return msg;
            }

            //解析参数
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            // If the salesUserId key is absent, getLong gives null and the request is rejected
            // with -1.
            Long salesUserId = queryObj.getLong("salesUserId");

            if (salesUserId == null) {
                msg.setCode(-1l);
                msg.setMsg("请求参数错误");
                return msg;
            }

            SalesUserInfoEntity salesman = this._salesUserService.get(salesUserId);
            if (salesman == null) {
                msg.setCode(-1l);
                msg.setMsg("不存在");
                return msg;
            }

            // Only salesmen whose account is a WeChat org user are supported. Their userId is then
            // read as an OrgUser4WechatEntity id.
            if (salesman.getUserType() != UserTypeEnum.wechatUser4Org.getIndex()) {
                msg.setCode(-1l);
                msg.setMsg("不支持的用户类型");
                return msg;
            }

            // The salesman's userId, not the record id, is the key of their WeChat user record.
            OrgUser4WechatEntity salesUser = (OrgUser4WechatEntity) this._orgUser4WechatService.get(salesman.getUserId());
            WechatUserInfoVO userInfoVO = new WechatUserInfoVO(salesUser);
            msg.setData(userInfoVO);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * This explicitly binds the logged-in user to the salesman given by record id. Unlike
     * salesmanIndex, it replaces any existing binding, checks no salesman status, and writes no
     * log or notification.
     */
    @POST
    @Path("/makeSureSales")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse makeSureSales(@Context HttpRequest request,
                                     @Context HttpResponse response,
                                     String dataJson,
                                     @HeaderParam(HttpHeaders.AUTHORIZATION)
                                     String token
    ) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity loginUser = checkWechatUserToten(token, msg);
            if (loginUser == null) {
                return msg;
            }

            //解析参数
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long salesUserId = queryObj.getLong("salesUserId");

            if (salesUserId == null) {
                msg.setCode(-1l);
                msg.setMsg("请求参数错误");
                return msg;
            }

            SalesUserInfoEntity salesman = this._salesUserService.get(salesUserId);
            if (salesman == null) {
                msg.setCode(-1l);
                msg.setMsg("管家不存在");
                return msg;
            }

            if (salesman.getUserType() != UserTypeEnum.wechatUser4Org.getIndex()) {
                msg.setCode(-1l);
                msg.setMsg("不支持的用户管家类型");
                return msg;
            }
            OrgUser4WechatEntity salesUser = (OrgUser4WechatEntity) this._orgUser4WechatService.get(salesman.getUserId());
            // The bind is refused when the salesman's WeChat user record cannot be loaded, even
            // though only the salesman's ids are stored.
            if (salesUser == null) {
                msg.setCode(-1l);
                msg.setMsg("确认失败");
                return msg;
            }
            // As in salesmanIndex, only the id plus the bind time and the salesman's user id and
            // type go into the update. On success the response keeps code 0 with no data.
            OrgUser4WechatEntity bindObj = (OrgUser4WechatEntity) HomeKeepingUtils.cloneEntityOnlyId(loginUser);
            bindObj.setBindSalesTime(System.currentTimeMillis());
            bindObj.setSalesUserId(salesman.getUserId());
            bindObj.setSalesUserType(salesman.getUserType());
            this._orgUser4WechatService.update2DB(bindObj);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }
}
