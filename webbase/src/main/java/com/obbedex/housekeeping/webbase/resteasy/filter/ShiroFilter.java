/*
 * Gates JAX-RS resource methods on permission annotations and a token header. filter reads the
 * matched method from the ResourceMethodInvoker request property and lets it through if it is
 * marked NoPermession or has neither RequiresPermissions annotation. Otherwise it looks up the
 * user from the first value of the configured header through IPlatformUserLogic and checks the
 * listed permissions through IUserLogic. Failures abort the request with one of two shared 200
 * responses: a token error when the header or user is missing, and an access-denied body
 * otherwise, including when the lookup or check throws.
 */
package com.obbedex.housekeeping.webbase.resteasy.filter;

import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.constant.WebBaseConstant;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.subject.Subject;
import org.jboss.resteasy.core.Headers;
import org.jboss.resteasy.core.ResourceMethodInvoker;
import org.jboss.resteasy.core.ServerResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShiroFilter implements ContainerRequestFilter {
    protected static final Logger logger = LoggerFactory.getLogger(ShiroFilter.class);
    /**
     * Name of the request header whose first value is taken as the user token.
     */
    private String _AUTHORIZATION_PROPERTY;
    private Injector _injector;

    protected IPlatformUserLogic _platformUserLogic;

    IUserLogic _userLoigc;

    /**
     * This message is static and shared by every instance, and each constructor call rewrites its
     * code and message.
     */
    private static ObjMsgResponse LOGINMSG = ObjMsgResponse.FAIL(WebBaseConstant.TOKEN_ERROR,"Access denied for this resource");
    private static ObjMsgResponse AccessDeniedMSG = ObjMsgResponse.FAIL(WebBaseConstant.ACCESS_DENIED_ERROR, "权限不够");

    /**
     * Both prebuilt responses are static, so the same objects are passed to abortWith for every
     * rejected request.
     */
    private static final ServerResponse  ACCESS_DENIED = new ServerResponse(AccessDeniedMSG, 200, new Headers<Object>());
    private static final ServerResponse  ACCESS_LOGIN = new ServerResponse(LOGINMSG, 200, new Headers<Object>());;

    public ShiroFilter(String authorization, Injector injector){
        _AUTHORIZATION_PROPERTY = authorization;
        this._injector = injector;
        LOGINMSG.setCode(WebBaseConstant.TOKEN_ERROR);
        LOGINMSG.setMsg("Access denied for this resource");

        // Both logic beans are resolved once at construction, not per request.
        this._platformUserLogic = injector.getInstance(IPlatformUserLogic.class);
        this._userLoigc = injector.getInstance(IUserLogic.class);
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // 通过映射获取资源方法
        ResourceMethodInvoker methodInvoker = (ResourceMethodInvoker) requestContext.getProperty("org.jboss.resteasy.core.ResourceMethodInvoker");
        // This relies on RESTEasy having stored the matched ResourceMethodInvoker under that
        // property name before the filter runs.
        Method method = methodInvoker.getMethod();
        if (method.isAnnotationPresent(NoPermession.class)) {
            return;
        }
        // When both annotations are present, the Shiro one wins, because its value is read first
        // below.
        RequiresPermissions requiresPermissions = method.getAnnotation(RequiresPermissions.class);
        com.obbedex.mycommon.annotation.RequiresPermissions requiresPermissions2 = method.getAnnotation(com.obbedex.mycommon.annotation.RequiresPermissions.class);
        if (requiresPermissions == null && requiresPermissions2 == null) {
            return;
        }

        String[] pers = requiresPermissions != null ? requiresPermissions.value() : requiresPermissions2.value();
        if (pers == null || pers.length <= 0) {
            // 未声明具体权限的请求直接拒绝
            requestContext.abortWith(ACCESS_DENIED);
            return;
        }

        MultivaluedMap<String, String> headers = requestContext.getHeaders();
        List<String> authorization = headers.get(_AUTHORIZATION_PROPERTY);
        if (authorization == null || authorization.isEmpty()) {
            requestContext.abortWith(ACCESS_LOGIN);
            return;
        }

        // Only the first header value is used; any further values are ignored.
        String author = authorization.get(0);
        if (StringUtils.isEmpty(author)) {
            requestContext.abortWith(ACCESS_LOGIN);
            return;
        }

        try {
            PlatformUserEntity userEntity  = this._platformUserLogic.getUserByToken(author);
            if(userEntity == null){
                logger.info("author:{} user is null", author);
                requestContext.abortWith(ACCESS_LOGIN);
                return;
            }
            boolean isok = true;
            // anyOf is true when only the mycommon annotation is present, since its logical
            // setting is never read, or when the Shiro one says OR. For pers {a, b} and a user
            // holding only b: with OR, a fails and is logged, then b passes and breaks, so the
            // request is allowed; with AND, a fails and breaks, so it is denied.
            boolean anyOf = requiresPermissions == null || requiresPermissions.logical() == Logical.OR;
            for(String permisson : pers){
                isok = _userLoigc.checkUserPermission(userEntity, permisson);
                if(isok && anyOf) break;
                if(isok) continue;
                logger.info("{} {} {} 权限不够: {}", userEntity.getId(), userEntity.getUserName(),userEntity.getMobile(), permisson);
                if(!anyOf) break;
            }
            // isok holds the result of the last permission checked, which under OR is false only
            // if every permission failed.
            if(!isok){
                requestContext.abortWith(ACCESS_DENIED);
                return;
            }

        } catch (Exception e) {
            // Any exception from the user lookup or the permission check is answered with access
            // denied, not the token error.
            logger.error(e.getMessage(),e);
            requestContext.abortWith(ACCESS_DENIED);
            return;
        }

        Subject subject = null;
    }
}
