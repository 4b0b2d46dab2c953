/*
 * Returns one page of a user's operation-log records as JSON, with each record's organization name
 * filled in. The POST body is parsed into a filter, and `_dologLogic` is used twice with that
 * filter: once for the total count and once for the page. Each record is then wrapped in a
 * `DologView`, and `_orgLogic` adds the organization name. Failures come back in the response code
 * and message rather than as an HTTP error.
 */
package com.obbedex.housekeeping.webapi.module.platform.log.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;
import com.obbedex.housekeeping.webbase.module.platform.log.vo.DologView;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/dolog")
@Produces(MediaType.APPLICATION_JSON)

@NettyController

@PermissionName(value="系统-日志操作")
public class DoLogController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(DoLogController.class);

    /**
     * Used only to look up the organization name for each returned log record.
     */
    @Inject
    IOrgLogic _orgLogic;
    /**
     * The body is a JSON string; the keys read are `pageNum`, `pageSize`, `userId` and `userTyp`.
     */
    @POST
    @Path("getlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = { "app.sys.log.view" })
    @PermissionName(value = "系统日志查看")
    public MsgResponse getlist(@Context HttpRequest request,
                                     @HeaderParam(value = "Authorization") String cookie,
                                     String queryString, @Context HttpResponse response) {
        // Code 0 with an empty message is the success state, and it stays that way unless login or
        // an exception changes it.
        ListMsgResponse msg=new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {

            PlatformUserEntity loginUser=getUserByToken(cookie);
            // If `checkLogin` rejects the token's user, `msg` is returned at once and no query is
            // run.
            if(!checkLogin(loginUser,msg)) return msg;
            JSONObject queryObj= JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // When the body has no `pageSize` key, the page size falls back to
            // `AppConstant.PAGE_MAX_SIZE`.
            Integer pageSize = (Integer)queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userTyp");

            UserDoLogsEntity findEntity = new UserDoLogsEntity();
            // The search narrows to one user only when both `userId` and `userTyp` are present;
            // for example, `userId` 5 without `userTyp` falls back to the caller's own
            // organization.
            if(userId!=null && userType!=null) {
                findEntity.setUserId(userId);
                findEntity.setUserType(userType);
            }
            else {
                findEntity.setOrgId(loginUser.getOrgId());
                findEntity.setOrgType(loginUser.getOrgType());
            }
            // The count uses the same filter as the page query, so the total matches the rows
            // being paged.
            msg.setCount(_dologLogic.getCount(findEntity));
            // Sorting by "id desc" puts the highest ids first.
            List<UserDoLogsEntity> entityList= _dologLogic.find(findEntity, "id desc", pageNum, pageSize);
            for(UserDoLogsEntity logEntity : entityList) {
                OrgInfoEntity orgInfo= _orgLogic.getOrgInfo(logEntity.getOrgType(),logEntity.getOrgId(),true);
                DologView view=new DologView(logEntity);
                // When the lookup returns null, `orgName` is left unset and the record is still
                // added.
                if(orgInfo!=null ) view.setOrgName(orgInfo.getName());
                msg.getData().add(view);
            }
            return msg;
        }
        catch(Exception ex){
            // Any exception is logged and turned into the system-error code with its message; a
            // count set earlier may stay in the response.
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
            return msg;
        }

    }
}
