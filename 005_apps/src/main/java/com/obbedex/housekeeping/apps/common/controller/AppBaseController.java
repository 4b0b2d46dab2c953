/*
 * Base for REST controllers that need a user resolved from a token, or a URL that sends the
 * browser through the platform's user authorization flow. Subclasses share the injected user,
 * wechat and org services. The request-based URL builder rewrites the host and then delegates to
 * the string-based builder, which asks the component proxy for the authorization URL.
 */
package com.obbedex.housekeeping.apps.common.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根控制层
 */
public abstract class AppBaseController {
    protected static final Logger _baseLogger = LoggerFactory.getLogger(AppBaseController.class);

    @Inject protected IOrgUser4WeixinService   _orgUser4WechatService;
    @Inject protected IWechatService            _wechatLogic;
    @Inject protected IOrgService           _orgService;

    /**
     * Returns the user bound to the token, or null when none matches. Only when msg is non-null is
     * it also marked with TOKEN_ERROR and "token error", so callers that pass null must check the
     * result themselves.
     */
    protected OrgUser4WechatEntity checkWechatUserToten( String token, MsgResponse msg ) {
    	OrgUser4WechatEntity orgUser = _orgUser4WechatService.getOrgUserByToken(token);

        if ( orgUser == null && msg != null) {
            msg.setCode( AppConstant.TOKEN_ERROR);
            msg.setMsg( "token error" );
            return null;
        } else {
            return orgUser;
        }
    }

    /**
     * An empty host falls back to the default gateway and an empty scope falls back to
     * snsapi_base; the host is trimmed after that default is applied.
     */
    protected URI getAuthorURLByCompnent(HttpRequest request, String componetAppId, String authAppId, String host, String scope ) throws  Exception{
        URI requesturi =request.getUri().getRequestUri();
        if(StringUtils.isEmpty(host)){
            host="auth.gateway.example";
        }
        host = StringUtils.trim(host);
        if(StringUtils.isEmpty(scope)){
            scope = "snsapi_base";
        }

        String requestStr = requesturi.toString();
        // String.replace swaps every occurrence of the request host in the whole URI, so the same
        // text in the path or query changes too. For example, host a.com with path /a.com/x
        // becomes gw/gw/x.
        String newurl= requestStr.replace(requesturi.getHost(), host);
        return getAuthorURLByCompnent(newurl, componetAppId, authAppId, scope);
    }

    /**
     * The redirect URI is passed on as given, with the fixed state value STATE. A malformed
     * authorization URL makes new URI throw URISyntaxException.
     */
    protected URI getAuthorURLByCompnent( String redirectUri
            , String componetAppId, String authAppId, String scope )throws  Exception{

        _baseLogger.info("request url: {}",redirectUri);
        String authURL = _wechatLogic.getComponentProxy()
                .component(componetAppId)
                .getUserAuthorizationURL(authAppId, redirectUri, scope, "STATE");
        _baseLogger.info("auth: "+ authURL);
        URI redirect = new URI(authURL);
        return redirect;
    }
}
