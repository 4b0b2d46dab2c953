/*
 * Serves one admin POST endpoint that lists recharge log records page by page. The records are
 * filtered by user, order and organization fields read from a JSON body. After the token check it
 * builds one filter set, counts every matching row, fetches the requested page and wraps each
 * entity in a view. The organization filter depends on orgType: the corp type filters on corpId,
 * and every other type on orgId together with orgType.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.UserRechargeLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserRechargeLogDBLogic;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
@description: 用户充值记录
*/
@Path("/homekeepingmgr/user/rechargeLog")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("用户充值管理")
public class UserRechargeLogController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(UserRechargeLogController.class);

    /**
     * Counts and pages recharge log entities using the filters built below.
     */
    @Inject
    IUserRechargeLogDBLogic _userRechargeLogLogic;

    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.wealth.recharge.view")
    @PermissionName("充值记录-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token, String queryString) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize defaults to AppConstant.PAGE_MAX_SIZE when the key is absent, and castToInt
            // converts it; pageNum has no default.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            String orderCode = queryObj.getString("orderCode");
            Integer orderType = queryObj.getInteger("orderType");

            // No field is checked for presence here; each value goes into the filter as it was
            // read from the body.
            Wheres wheres = Wheres.where().equal("userId", userId).equal("userType", userType).equal("orderCode", orderCode).equal("orderType", orderType);
            // For the corp type, orgId is matched against corpId: orgType of corp with orgId 7
            // selects rows with corpId 7, whatever their orgId. Any other orgType must match both
            // orgId and orgType.
            if (orgType == OrgTypeEnum.corp.getIndex()) {
                wheres = wheres.equal("corpId", orgId);
            } else {
                wheres = wheres.equal("orgId", orgId).equal("orgType", orgType);
            }
            // Counting uses the same filters as the page query, so count is the total across all
            // pages, not the size of this page.
            long count = _userRechargeLogLogic.getWhereCount(UserRechargeLogEntity.class, wheres);
            msg.setCount(count);
            List<UserRechargeLogEntity> lists = _userRechargeLogLogic.findWhere(UserRechargeLogEntity.class, wheres, pageNum, pageSize);
            for (UserRechargeLogEntity log : lists) {
                UserRechargeLogVO vo = new UserRechargeLogVO(log);
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            // On any exception the reply carries the system-error code and the exception message.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


}
