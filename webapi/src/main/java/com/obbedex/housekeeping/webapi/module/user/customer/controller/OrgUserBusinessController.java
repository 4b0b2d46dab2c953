/*
 * Exposes one endpoint that starts a recalculation of user states for the caller's corporation.
 * After the login check, the work is handed to the shared executor from GlobalServiceImpl, and the
 * injected data-process logic runs it in the background with the caller's corpId. The HTTP
 * response does not wait for the computation and reports only whether the task was submitted.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.dataprocess.logic.DataProcessLogicImlpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepingmgr/user/orgUser")
@Produces(MediaType.APPLICATION_JSON)
public class OrgUserBusinessController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgUserBusinessController.class);
    /**
     * Injected by Guice; it is used from the executor thread, not the request thread.
     */
    @Inject
    DataProcessLogicImlpl _dataProcessLogic;
  

    @POST
    @Path("business/computeUserState")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.orgUser.computeUserState")
    @PermissionName("重新计算用户状态")
    public MsgResponse computeUserState(
            @Context HttpRequest request,
            @HeaderParam("Authorization") String cookie,
            String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (this.checkLogin(platformUser, msg) == false) {
                return msg;
            }
            // The task is queued and the method returns code 0 at once, so success means
            // submitted, not finished. Exceptions thrown inside run() are not caught by this try
            // block.
            GlobalServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The corpId is read from the captured login user when the task runs; the body
                    // in queryString is not used.
                    _dataProcessLogic.computeUserState(platformUser.getCorpId());
                }
            });
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
   
    
}
