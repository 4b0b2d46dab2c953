/*
 * Lets a business-partner login reassign the salesman of one of its e-shop orders and carries the
 * change over to the linked service orders. The single POST handler first checks the token,
 * corporation and organization type, then loads the order by code within the login's corporation.
 * It confirms that the order belongs to the login's partner organization and that the new salesman
 * exists. It then updates the e-shop order, clears its cache, updates the service orders whose
 * eorderCode matches, and clears the whole service-order cache. Each refusal returns its own
 * negative code, and any exception returns the system error code.
 */
package com.obbedex.housekeeping.webapi.module.bpmgr.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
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
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 电商订单管理
 *
 */
@NettyController
@PermissionName("合作伙伴管理平台")
@Path("/homekeepingmgr/bpmgr/eshop")
@Produces(MediaType.APPLICATION_JSON)
public class eShop4BPController extends ApiBaseController{
    protected final static Logger logger = LoggerFactory.getLogger(eShop4BPController.class);
    /**
     * Reads and updates the e-shop order whose salesman is changed.
     */
    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;
    /**
     * Updates the service orders linked to the e-shop order and clears their cache.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;


    /**
     * 修改电商订单业务员
     */
    @POST
    @Path("modifyEshopOrderSalesman")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("bpmgr.eshopOrder.modify.salesman")
    @PermissionName("合作伙伴管理平台-修改电商订单业务员")
    public MsgResponse modifyContractUser(@Context HttpRequest request, @HeaderParam("Authorization")String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser, msg)) return msg;
            // A login without a positive corpId is refused with -1, because the order lookup is
            // scoped by corporation.
            if(loginUser.getCorpId()==null || loginUser.getCorpId()<1){
                msg.setCode(-1L);
                msg.setMsg("没有权限");
                return msg;
            }
            if(loginUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-2L);
                msg.setMsg("没有权限");
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String orderCode = queryObj.getString("orderCode");
            Long newSalesmanUserId = queryObj.getLong("newSalesmanUserId");
            Integer newSalesmanUserType = queryObj.getInteger("newSalesmanUserType");

            // The lookup is limited to the login's corporation, so a code from another corporation
            // gives null and code -1.
            OrgElectricalOrderEntity eshopOrderEntity = _electricalOrderLogic.getByCode(loginUser.getCorpId(), orderCode);
            if (eshopOrderEntity==null) {
                msg.setCode(-1L);
                msg.setMsg("电商订单不存在");
                return msg;
            }

            // The order must belong to the login's own partner organization; an order with no bpId
            // is refused as well.
            if (eshopOrderEntity.getBpId()==null||eshopOrderEntity.getBpId().longValue() != loginUser.getOrgId().longValue()) {
                msg.setCode(-100L);
                msg.setMsg("权限不够");
                return msg;
            }
            // The new salesman must resolve to an existing organization user, whose name is then
            // copied onto the orders.
            OrgUserEntity orgUser = _userLogic.getOrgUser(newSalesmanUserId, newSalesmanUserType, false);
            if (orgUser==null) {
                msg.setCode(-200L);
                msg.setMsg("业务员不存在");
                return msg;
            }


            // The update object is built with cloneEntityOnlyId from the loaded order, and only
            // the three salesman fields are set on it before update.
            OrgElectricalOrderEntity modifyOrder = (OrgElectricalOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(eshopOrderEntity);
            modifyOrder.setSalesmanUserId(newSalesmanUserId);
            modifyOrder.setSalesmanUserType(newSalesmanUserType);
            modifyOrder.setSalesmanUserName(orgUser.getUserName());
            _electricalOrderLogic.update(modifyOrder);
            // Cached copies of this e-shop order are cleared right after the update so that later
            // reads see the new salesman.
            _globalService.cleanCache(modifyOrder);
            //找到对应的服务订单，修改
            HouseServiceOrderEntity orderEntity = new HouseServiceOrderEntity();
            orderEntity.setSalesmanUserId(newSalesmanUserId);
            orderEntity.setSalesmanUserType(newSalesmanUserType);
            orderEntity.setSalesmanUserName(orgUser.getUserName());

            // Service orders are matched by the e-shop order code and the corporation, and all of
            // them receive the same salesman id, type and name.
            Wheres wheres = Wheres.where().equal("eorderCode", eshopOrderEntity.getCode()).equal("corpId",modifyOrder.getCorpId());
            _houseServiceOrderLogic.update2(orderEntity, wheres);

            //清除服务订单缓存
            _houseServiceOrderLogic.delAllCache();

            // Success keeps code 0 with an empty message and no list data.
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }
    

}
