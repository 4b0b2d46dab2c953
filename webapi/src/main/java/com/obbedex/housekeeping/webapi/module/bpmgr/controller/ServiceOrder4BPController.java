/*
 * Lets a business-partner user reassign the salesman on a single standalone service order. After
 * the same login, corp id and org type gate, the POST handler loads the order by the user's corp
 * id and the code from the JSON body and requires its bpId to equal the user's org id. Orders tied
 * to a contract or to an e-commerce order are refused with a message pointing the user to change
 * the salesman there instead, so only orders with neither link are edited here. The new salesman
 * must exist; a clone of the order gets the three salesman fields, is updated, and its cache is
 * cleaned.
 */
package com.obbedex.housekeeping.webapi.module.bpmgr.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 合作伙伴服务订单附属管理
 */
@NettyController
@PermissionName("合作伙伴管理平台")
@Path(value = "/homekeepingmgr/bpmgr/serviceOrder")
@Produces(value = "application/json")
public class ServiceOrder4BPController extends ApiBaseController
{
    protected static final Logger logger = LoggerFactory.getLogger(ServiceOrder4BPController.class);

    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;

    /**
     * Loads the order by corp and code and writes the salesman change.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    /**
     * Handles modifyOrderSalesman; reads code, newSalesmanUserId and newSalesmanUserType from the
     * JSON body and returns code 0 with an empty message on success.
     */
    @SuppressWarnings("rawtypes")
    @POST
    @Path(value = "modifyOrderSalesman")
    @Produces(value = "application/json")
    @RequiresPermissions("bpmgr.serviceOrder.modify.salesman")
    @PermissionName("合作伙伴管理平台-修改服务订单业务员")
    public MsgResponse modifyContractUser(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
                                          String queryString)
    {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg))
            {
                return msg;
            }
            if (loginUser.getCorpId() == null || loginUser.getCorpId() < 1)
            {
                msg.setCode(-1);
                msg.setMsg("没有权限");
                return msg;
            }
            if (loginUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex())
            {
                msg.setCode(-2);
                msg.setMsg("没有权限");
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            String code = queryObj.getString("code");
            Long newSalesmanUserId = queryObj.getLong("newSalesmanUserId");
            Integer newSalesmanUserType = queryObj.getInteger("newSalesmanUserType");
            // The lookup is scoped by the user's corp id as well as the order code; a null result
            // is -1, the same code as the corp check.
            HouseServiceOrderEntity houseServiceOrderEntity = _houseServiceOrderLogic.getByCode(loginUser.getCorpId(), code, false);
            if (houseServiceOrderEntity == null)
            {
                msg.setCode(-1);
                msg.setMsg("订单不存在");
                return msg;
            }
            // The order's bpId must equal the user's org id; a null bpId is refused too, so an
            // order with no partner recorded cannot be changed here.
            if (houseServiceOrderEntity.getBpId() == null || houseServiceOrderEntity.getBpId().longValue() != loginUser.getOrgId().longValue())
            {
                msg.setCode(-100);
                msg.setMsg("权限不够");
                return msg;
            }
            // Contract orders are refused here; the contract endpoint changes the salesman on the
            // orders matched by contractNo.
            if (StringUtils.isNotEmpty(houseServiceOrderEntity.getContractNo()))
            {
                msg.setCode(-100);
                msg.setMsg("该订单属于合同订单，请修改合同的业务员");
                return msg;
            }
            // The same rule applies to orders carrying an e-commerce order code; both checks use
            // isNotEmpty, so null and an empty string count as unlinked.
            if (StringUtils.isNotEmpty(houseServiceOrderEntity.getEorderCode()))
            {
                msg.setCode(-100);
                msg.setMsg("该订单属于电商订单，请修改电商订单的业务员");
                return msg;
            }

            // The salesman is identified by both id and type; no match gives -200.
            OrgUserEntity orgUser = _userLogic.getOrgUser(newSalesmanUserId, newSalesmanUserType, false);
            if (orgUser == null)
            {
                msg.setCode(-200);
                msg.setMsg("业务员不存在");
                return msg;
            }
            // The clone, not the loaded order, is written, carrying the new id, the new type and
            // the salesman's stored user name.
            HouseServiceOrderEntity modifyOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(houseServiceOrderEntity);
            modifyOrder.setSalesmanUserId(newSalesmanUserId);
            modifyOrder.setSalesmanUserType(newSalesmanUserType);
            modifyOrder.setSalesmanUserName(orgUser.getUserName());

            // The write is followed at once by a cache clean for the same entity, so later reads
            // do not serve the old salesman.
            _houseServiceOrderLogic.update(modifyOrder);
            // 删除缓存
            _globalService.cleanCache(modifyOrder);
            
            return msg;
        }
        catch (Exception e)
        {
            // Logs the exception and returns its message with RESPONSE_CODE_SYS_ERROR.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

}
