/*
 * Serves the entry point of a WeChat shop. Without an OAuth code, it sends the browser to
 * authorize through the component account. With a code, it resolves the visitor's open id and
 * finds or creates the matching organisation user. It then updates that user's login record in the
 * background and redirects to the organisation's shop URL, passing a user token and context. Any
 * exception ends in a redirect to a fixed error page, never a JSON body.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.wechat;

import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.user.WechatUserController;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URI;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/eshop")
@Produces(MediaType.APPLICATION_JSON)
public class EshopIndexController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(WechatUserController.class);

    @Inject
    IOrgService _orgService;


    /**
     * The handler is reached twice per visit: first without the code query parameter, which leads
     * to authorization, then again on the same path with code set, which drives the rest.
     */
    @GET
    @Path("/{weixinId}/{moduleName}/index")
    @Produces(MediaType.APPLICATION_JSON)
    public Response eshopIndex(
            @Context HttpRequest request,
            @Context HttpResponse response,
            @PathParam("weixinId") String weixinId,
            @PathParam("moduleName") String moduleName) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        URI erorDefault = null;
        try {
            logger.info("eshopIndex {}",weixinId);
            erorDefault = new URI("http://page.example/blue-activty/common/error.html");

            // getFirst yields null when the parameter is absent, and StringUtils.isEmpty treats
            // null and "" alike, so both take the authorization branch.
            String code = request.getUri().getQueryParameters().getFirst("code");

            // The component account supplies the id used to build the authorization URL, the MP
            // proxy and the token exchange below.
            WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount(null);
            if (StringUtils.isEmpty(code)) {
                URI redirect = getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId,
                        componnetWeixin.getSecureDomain(), null);
                Response.ResponseBuilder response1 = Response.temporaryRedirect(redirect);
                return response1.build();
            }

            // A null account for weixinId throws on getOrgId and lands in the error redirect.
            WeixinAccountEntity weixinInfo = this._wechatLogic.getWeixinAccount(weixinId);
            Long orgId = weixinInfo.getOrgId();
            Integer orgType = weixinInfo.getOrgType();
            // 查询项目相关信息
            OrgInfoEntity orgInfo = this._orgService.getOrg(orgId, orgType);
            CorpInfoEntity corpInfoEntity = this._orgService.getOrgCorpInfo(orgInfo);

            WeixinProxy weixinProxy = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);

            // The one-time code is exchanged for an OAuth token scoped to weixinId, and its open
            // id keys the user lookup below.
            OauthToken Authtoken = this._wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId())
                    .getAuthorizationToken(weixinId, code);

            String openId = Authtoken.getOpenId();
            User wechatUser = weixinProxy.getUser(openId);

            OrgUser4WechatEntity orgUser = null;
            int errorCount = 0;
            // Lookup-or-create runs at most four times: after each failed attempt the
            // pre-increment gives 1, 2, 3 (retry) and then 4, which exceeds 3 and stops. A thrown
            // exception is logged and counted like a null result.
            do {
                try {
                    orgUser = _orgUser4WechatService.getOrgUser(weixinId, openId, orgId, orgType);
                    if (orgUser == null) {
                        // 由微信用户信息生成机构用户
                        orgUser = HomeKeepingUtils.toWeiUser(orgType, orgId, weixinId, wechatUser);
                        // An empty nickname forces an empty user name, replacing what toWeiUser
                        // produced.
                        if (StringUtils.isEmpty(wechatUser.getNickName())) {
                            orgUser.setUserName("");
                        }
                        // 设置用户公司的ID
                        orgUser.setCorpId(corpInfoEntity.getId());
                        // 保存用户信息到数据库
                        orgUser = (OrgUser4WechatEntity) _orgUser4WechatService.add(orgUser);
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    orgUser = null;
                }
            } while (orgUser == null && ++errorCount <= 3);

            // 更新用户登录信息
            final OrgUser4WechatEntity userUpdate = (OrgUser4WechatEntity) HomeKeepingUtils.cloneEntityOnlyId(orgUser);
            userUpdate.setLastLoginTime(System.currentTimeMillis());
            // The new count is the stored count plus one, with null counted as zero: null gives 1,
            // 5 gives 6.
            userUpdate.setLoginCount(1L + (orgUser.getLoginCount() == null ? 0L : orgUser.getLoginCount()));
            // The write runs on the shared global executor, so the redirect returns without
            // waiting for it, and a failure inside run never reaches this method's catch.
            GlobalServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    _orgUser4WechatService.update2DB(userUpdate);
                }
            });

            boolean isSubscribe = wechatUser.isSubscribe();
            int subscribe=isSubscribe?1:0;
            String userToken = this._orgUser4WechatService.genUserToken(orgUser);

            String eshopUrl = orgInfo.getEshopUrl();
            // Six name=value pairs are appended to eshopUrl without URL encoding, so a character
            // that URI rejects makes new URI throw and ends in the error redirect.
            String indexurl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
                    eshopUrl,
                    "weixin_id",weixinId,
                    "hktoken2d34d12", userToken,
                    "subscribe",subscribe+"",
                    "orgId",orgId+"",
                    "orgType",orgType+"",
                    "module",moduleName);
            // 日志中隐藏用户令牌
            logger.info("indexurl:{}",StringUtils.replace(indexurl, userToken, "***"));
            URI indexuri = new URI(indexurl);
            Response.ResponseBuilder response3 = Response.temporaryRedirect(indexuri);
            return response3.build();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");

            return Response.temporaryRedirect(erorDefault).build();
        }
    }

}
