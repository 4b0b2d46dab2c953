/*
 * Exposes one authenticated POST endpoint that starts a rebuild of business-partner links for the
 * caller's corporation and returns without waiting for it. The request is checked for a non-empty
 * body and a valid login. The work is then handed to the shared executor from GlobalServiceImpl,
 * which calls OrgCommunity4WebApiLogicImpl.resetUserBpLink with the login user's corpId. A success
 * code therefore only means the job was queued.
 */
package com.obbedex.housekeeping.webapi.module.org.link.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.service.normal.OrgCommunity4WebApiLogicImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 组织负责小区关系表(org + community)
 */
@PermissionName(value = "组织管理")
@Path("/homekeepingmgr/orglink/community2")
@Produces({"application/json"})
@NettyController
public class OrgCommunityLinkController2 extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(OrgCommunityLinkController2.class);


    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;
    @Inject
    private IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;

    @Inject
    IUserAddressLogic _userAddressLogic;
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IOrgElectricalOrderDBLogic _eshopOrderLogic;

    @Inject
    OrgCommunity4WebApiLogicImpl _orgCommunity4WebApiLogic;


    // Answers code 0 as soon as the job is queued. Code -1 means an empty body, a failed login
    // returns whatever checkLogin put into msg, and any exception in this thread gives
    // AppConstant.RESPONSE_CODE_SYS_ERROR with the exception text.
    @Path("resetBpLink")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.org.community.resetBpLink")
    @PermissionName(value = "组织负责的小区-重置关联合作伙伴的数据")
    public MsgResponse resetBpLink(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                   String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // Only emptiness is checked. The content of dataJson is never parsed, so any non-empty
        // body is accepted.
        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            // The token from the Authorization header is resolved to a user before any work is
            // scheduled, so an anonymous call never reaches the executor.
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }

            // Runs on another thread, so the caller's response does not wait for the reset.
            // Exceptions thrown inside run() are not caught by the surrounding try block and never
            // reach msg.
            GlobalServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Scope is taken only from the logged-in user's corpId, so a caller can only
                    // trigger the reset for their own corporation.
                    _orgCommunity4WebApiLogic.resetUserBpLink(loginUser.getCorpId());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            // Only failures raised before the task is queued land here, such as token lookup or
            // submitting to the executor.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
        return msg;
    }

}
