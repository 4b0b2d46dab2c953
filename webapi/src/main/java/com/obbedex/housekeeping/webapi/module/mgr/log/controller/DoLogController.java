/*
 * Serves one POST endpoint that returns a page of user operation log records and requires the
 * log-view permission. It reads filter values from a JSON body and narrows the organisation scope
 * for shop-type logins. It then builds one Wheres condition that feeds both the total count and
 * the page query. Each record becomes a DologView, with organisation and user names looked up per
 * record. Any exception is caught and reported in the response instead of propagating.
 */
package com.obbedex.housekeeping.webapi.module.mgr.log.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.platform.log.vo.DologView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/mgr/dolog")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName( "系统-日志操作" )
public class DoLogController extends ApiBaseController {
    protected  static final Logger logger = LoggerFactory.getLogger(DoLogController.class);


    /**
     * Used here only to resolve the organisation name for each log row.
     */
    @Inject
    IOrgLogic _orgLogic;

    @POST
    @Path("getlist")
    @Produces( MediaType.APPLICATION_JSON )
    @RequiresPermissions("app.sys.log.view")
    @PermissionName( "系统日志查看" )
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                               String queryString, @Context HttpResponse response) {
        // Starts as success, with code 0 and an empty message. Only a failed login check or an
        // exception changes that outcome.
        ListMsgResponse msg = new ListMsgResponse();

        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryobj = JSONObject.parseObject(queryString);

            Integer pageNum = queryobj.getInteger("pageNum");
            // A missing pageSize defaults to PAGE_MAX_SIZE, and a larger value is cut to it, so a
            // request for PAGE_MAX_SIZE + 1 rows gets PAGE_MAX_SIZE. pageNum has no default and is
            // passed on as read.
            Integer pageSize = (Integer) queryobj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            if (pageSize != null && pageSize > AppConstant.PAGE_MAX_SIZE) {
                pageSize = AppConstant.PAGE_MAX_SIZE;
            }

            Long userId = queryobj.getLong("userId");
            Integer userType = queryobj.getInteger("userTyp");
            Long orgId = queryobj.getLong("orgId");
            Integer orgType = queryobj.getInteger("orgType");
            // Falls back to the caller's own organisation when orgId or orgType is missing, and
            // always when the caller belongs to a shop. A shop login that sends another orgId
            // therefore still sees only its own organisation's logs.
            if (orgType == null || orgId == null
                    || Integer.valueOf(OrgTypeEnum.shop.getIndex()).equals(loginUser.getOrgType())) {
                orgId = loginUser.getOrgId();
                orgType = loginUser.getOrgType();
            }

            String logclass = queryobj.getString("logclass");
            String reason = queryobj.getString("reason");
            String logs = queryobj.getString("logs");

            Long startTime = queryobj.getLong("startTime");
            Long endTime = queryobj.getLong("endTime");

            UserDoLogsEntity findEntity = new UserDoLogsEntity();

            if (userId != null && userType != null) {
                findEntity.setUserId(userId);
                findEntity.setUserType(userType);
            } else {
                findEntity.setOrgId(loginUser.getOrgId());
                findEntity.setOrgType(loginUser.getOrgType());
            }

            // The corpId condition ties every query to the caller's corp. startTime and endTime
            // bound time exclusively, through gt and lt. Results come newest first.
            Wheres wheres = Wheres.where()
                    .equal("corpId", loginUser.getCorpId())
                    .equal("userId", userId)
                    .equal("userType", userType)
                    .equal("logclass", logclass)
                    .like("reason", reason)
                    .like("logs", logs)
                    .gt("time", startTime)
                    .lt("time", endTime)
                    .orderDesc("time");

            // The organisation condition is added only for shop-type scope. For other organisation
            // types, the search is not limited by orgId.
            if (orgType.intValue() == OrgTypeEnum.shop.getIndex()) {
                wheres = wheres.equal("orgId", orgId).equal("orgType", orgType);
            }

            // The count uses the same conditions without paging, so it reports all matching rows
            // while data holds at most pageSize of them.
            msg.setCount(_dologLogic.getWhereCount(UserDoLogsEntity.class, wheres));
            List<UserDoLogsEntity> entityList = _dologLogic.findWhere(UserDoLogsEntity.class, wheres, pageNum, pageSize);

            for (UserDoLogsEntity logEntity : entityList) {
                DologView view = new DologView(logEntity);

                // Lookups run once per row, so a page of n records makes n organisation lookups
                // and n user lookups. A missing organisation or user leaves that name unset rather
                // than failing the request.
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(logEntity.getOrgType(), logEntity.getOrgId(), true);
                if (orgInfo != null) {
                    view.setOrgName(orgInfo.getName());
                }

                OrgUserEntity orgUser = _userLogic.getOrgUser(logEntity.getUserId(), logEntity.getUserType(), true);
                if (orgUser != null) {
                    view.setUserName(orgUser.getUserName());
                }

                msg.getData().add(view);
            }
        } catch (Exception e) {
            // Rows added before the failure stay in data. The code switches to
            // RESPONSE_CODE_SYS_ERROR, and the exception message goes back to the client,
            // including when the body cannot be parsed into a JSON object.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }


}
