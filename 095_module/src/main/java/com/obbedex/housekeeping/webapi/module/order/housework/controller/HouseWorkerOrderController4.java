/*
 * Clears the financial audit and verification state of one service order that belongs to the
 * caller's corporation. A single POST handler resolves the user from the Authorization header,
 * checks login and a positive corporation id, and reads the order code from the JSON body. It then
 * loads the order within that corporation and writes zero times and the None state into a copy
 * made from it. Finally it clears that order's cache entry. Every failure is reported in the
 * returned message rather than thrown.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST controller whose endpoint is guarded by a Shiro permission string and registered under the
 * business4 order path.
 */
@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/business4")
@Produces({"application/json"})
public class HouseWorkerOrderController4 extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderController4.class);


    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;

    @Inject
    IOrderCommentLogLogic _orderCommentLogLogic;

    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;


    @Inject
    IOrderFinanceInfoDBLogic _orderFinanceLogic;

    IUserAttendanceInfoDBLogic _userAttendanceInfoLogic;


    // Returns code 0 with an empty message on success and -1 with a message when there is no
    // corporation, no code, or no matching order; unexpected exceptions yield the system error
    // code.
    @POST
    @Path("resetAuitState/ServiceOrder")
    @Produces({"application/json"})
    @RequiresPermissions(value = {"org.houseservice.order.reset.audit"})
    @PermissionName("重置服务订单的审核状态")
    public MsgResponse resetAuitState(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        // Starts as a success response; each rejecting branch below overwrites the code and
        // message before returning early.
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            // The order lookup is scoped by corporation id, so a user with a null or non-positive
            // corpId is refused before any data is read.
            if (platformUser.getCorpId() == null || platformUser.getCorpId() < 1) {
                msg.setCode(-1L);
                msg.setMsg("权限不够");
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            if (StringUtils.isEmpty(code)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            HouseServiceOrderEntity houseWorkerOrderentity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), code, false);
            if (houseWorkerOrderentity == null) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            // The financial fields below are set on the copy returned by cloneEntityOnlyId, and
            // that copy, not the loaded entity, is what update receives.
            HouseServiceOrderEntity modifyEntity = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderentity);

            // Both timestamps become 0 and both states become AuditStateEnum.None, so the order
            // reads as neither audited nor verified.
            modifyEntity.setFinancialAuditTime(0L);
            modifyEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());
            modifyEntity.setFinancialVerificationState(AuditStateEnum.None.getIndex());
            modifyEntity.setFinancialVerificationTime(0L);

            _houseWorkerOrderLogic.update(modifyEntity);
            // Run after the update so that cached reads of this order do not keep returning the
            // old audit state.
            _globalService.cleanCache(modifyEntity);
        } catch (Exception e) {
            // Any exception, including a parse failure or a null body, is logged and its message
            // is returned with RESPONSE_CODE_SYS_ERROR instead of propagating.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
}
