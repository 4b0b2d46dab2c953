/*
 * Provides a POST endpoint that starts a background pass over one corporation's paid electrical
 * orders and calls updateOrderInfo4EshopOrder on each of them. The handler resolves the user from
 * the Authorization header and parses the JSON body. Only when the body's "keys" value matches a
 * fixed key does it hand autoElectricalAudit to the shared executor, and the response goes back
 * without waiting for that pass. The pass reads matching orders page by page in ascending id
 * order, then clears the house service and house worker link caches once the paging ends.
 */
package com.obbedex.housekeeping.webapi.module.eshop.electrical.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("电商订单管理")
@Path("/homekeepingmgr/order/electrical/normal2")
@Produces(MediaType.APPLICATION_JSON)
public class electricalOrderController2 extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(electricalOrderController2.class);

    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;

    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    /**
     * Returns at once for a null or non-positive corporation id. Otherwise it reads pages of 1000
     * orders from page 0 and stops at a null, empty or short page. For example, 2500 matching
     * orders give pages of 1000, 1000 and 500, and the loop ends after the third page.
     */
    void autoElectricalAudit(Long corpId) {
        if (corpId == null || corpId < 1) return;

        Integer pageSize = 1000;
        Integer pageNum = 0;
        Wheres wheres = Wheres.where()
                .equal("corpId", corpId)
                .equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getIndex())
                .gt("payTime", 1000)
                .gt("actualPayment", 100)
                .orderAsc("id")
                ;
        // Counts only orders that were actually updated; orders with a null payment or
        // actualPayment are skipped and not counted.
        int ncount = 0;
        List<OrgElectricalOrderEntity> lists;
        do {
            // The post-increment passes the current page number and then moves to the next one.
            lists = _electricalOrderLogic.findWhere(OrgElectricalOrderEntity.class,wheres, pageNum++, pageSize);
            if (lists == null || lists.isEmpty()) {
                break;
            }
            for (OrgElectricalOrderEntity eshopOrder : lists) {
                if (eshopOrder.getPayment() == null) {
                    continue;
                }
                if (eshopOrder.getActualPayment() == null) {
                    continue;
                }
                _electricalOrderLogic.updateOrderInfo4EshopOrder(eshopOrder.getCorpId(), eshopOrder.getCode());
                ncount++;
                if (ncount%10 == 0) {
                    logger.info("电商订单 同步数量:{}", ncount);
                }
            }
        } while (lists.size() >= pageSize);

        // These cache clears run once after paging ends, including when no order matched.
        _houseServiceOrderLogic.delAllCache();
        _houseWorkerOrderLinkLogic.delAllCache();
        logger.info("电商订单 同步数量数量:{} 完成", ncount);
    }
    @POST
    @Path("/autoAuditOrder")
    @Produces({ MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.electrical.order.resetComputeData")
    @PermissionName("电商订单-自动收款")
    @NoPermession
    public MsgResponse autoAuditContractOrder(@Context HttpRequest request,
                                              @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
                                              String queryString) {
        // Code 0 with an empty message is the default reply, and it is returned unchanged when the
        // work is queued.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // The user is final so the anonymous Runnable below can capture it, and the pass uses
            // this user's corpId.
            final PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String keys = queryObj.getString("keys");
            // A missing or empty "keys" value gives code -2.
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            // Any other non-empty key also returns code 0, but nothing is queued.
            if (keys.equals("AUTO_AUDIT_KEY_PLACEHOLDER")) {
                // The pass runs on an executor thread, so exceptions it throws are not caught by
                // the catch block below and do not reach the response.
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        autoElectricalAudit(platformUser.getCorpId());
                    }
                });
            }
        } catch (Exception e) {
            // Any exception raised in the handler's own thread returns the system error code with
            // the exception message.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }
}
