/*
 * Serves a POST endpoint that returns one page of wallet operation log entries together with the
 * total number of matches. The token is resolved to a user and checked first. The JSON body's
 * fields then become equality filters, and the same filter object drives both the count query and
 * the paged fetch. Each entity is wrapped in a WalletUserDoLogVO before it is added to the
 * response, and any exception becomes a system error response instead of propagating.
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
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.WalletUserDoLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IWalletUserDoLogDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 钱包操作记录
 *
 */
@Path(value = "/homekeepingmgr/user/walletlog")
@Produces({"application/json"})
@NettyController
@PermissionName("用户钱包管理")
public class WalletLogController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(WalletLogController.class);

    @Inject
    IUserCouponDBLogic _userCouponLogic;
    @Inject
    IOrgCouponDBLogic _orgCouponLogic;
    @Inject
    IWalletUserDoLogDBLogic _walletUserDoLogLogic;

    // The body is a JSON object whose pageNum, pageSize, orgId, orgType, userId, userType, doType,
    // orderCode and orderType keys are read. The response's count covers all matches, while data
    // holds only the requested page.
    @Path(value = "findlist")
    @POST
    @Produces({"application/json"})
    @RequiresPermissions({"user.wealth.wallet.view"})
    @PermissionName("钱包-查看")
    public MsgResponse getlist(@Context HttpRequest request,
                                @HeaderParam("Authorization") String token,
                                String queryString) {
        // A successful run returns code 0 and the empty message unchanged; only the login check
        // and the catch block replace them.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            // checkLogin receives msg, so the early return sends whatever it wrote there, and no
            // query runs.
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent; TypeUtils
            // also accepts numeric strings, so "20" becomes 20.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");

            Integer doType = queryObj.getInteger("doType");

            String orderCode = queryObj.getString("orderCode");
            Integer orderType = queryObj.getInteger("orderType");

            Wheres wheres = Wheres.where()
                    .equal("userId", userId)
                    .equal("userType", userType)
                    .equal("doType", doType)
                    .equal("orderCode", orderCode)
                    .equal("orderType", orderType);
            // For the corporate org type, orgId is matched against the corpId column and orgType
            // itself is not filtered. For any other orgType, both orgId and orgType are matched.
            if (orgType == OrgTypeEnum.corp.getIndex()) {// 企业类型
                wheres = wheres.equal("corpId", orgId);
            } else {
                wheres = wheres.equal("orgId", orgId)
                        .equal("orgType", orgType);
            }


            // Count and page use the same wheres, so count reports every matching row while data
            // below holds at most pageSize of them.
            long count = _walletUserDoLogLogic.getWhereCount(WalletUserDoLogEntity.class, wheres);
            msg.setCount(count);
            List<WalletUserDoLogEntity> lists = _walletUserDoLogLogic.findWhere(WalletUserDoLogEntity.class, wheres, pageNum, pageSize);
            for (WalletUserDoLogEntity log : lists) {
                WalletUserDoLogVO vo = new WalletUserDoLogVO(log);
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);

            // The exception's own message is passed back to the caller in msg.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

}
