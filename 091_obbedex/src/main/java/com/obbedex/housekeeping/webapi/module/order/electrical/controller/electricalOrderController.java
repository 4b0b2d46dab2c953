/*
 * Serves two POST endpoints that return JSON for electrical orders: a filtered, paged order list
 * and one order's detail with its product lines. Both handlers run the same sequence. They resolve
 * the user from the Authorization header and stop if checkLogin fails, then parse the raw body as
 * a JSON object, query through the injected order logic and wrap each entity in
 * OrgElectricalOrderVO. Every query is limited to the caller's corpId. A response starts as code 0
 * with an empty message; a validation failure sets -1, and any exception sets the system error
 * code with the exception text.
 */
package com.obbedex.housekeeping.webapi.module.order.electrical.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.electrical.vo.OrgElectricalOrderVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.common.mapper.where.Wheres;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 电商订单管理
 */
@NettyController
@PermissionName(value = "电商订单管理")
@Path("/homekeepingmgr/order/electrical/normal")
@Produces(MediaType.APPLICATION_JSON)
public class electricalOrderController extends ApiBaseController {
    /**
     * Shared by both handlers to record the stack trace of any exception before it is turned into
     * an error response.
     */
    protected final static Logger logger = LoggerFactory.getLogger(electricalOrderController.class);

    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;

    /**
     * Source of the list count, the paged entity list and the lookup by order code.
     */
    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;

    /**
     * Loads the product lines attached to an order for the detail endpoint.
     */
    @Inject
    IOrderProductLinkDBLogic _orderProductLogic;

    /**
     * 订单列表
     *
     * @param queryString 查询条件
     * @return
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.electrical.order.view"})
    @PermissionName(value = "电商订单查看")
    public MsgResponse findList(@Context HttpRequest request,  @HeaderParam("Authorization")String cookie,String queryString) {
        // Success values are set up front, so only the early-return and catch paths have to change
        // the code and message.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //校验cookie
            PlatformUserEntity platformUser = getUserByToken(cookie);
            // On a failed login check the response goes back with whatever checkLogin left on it,
            // and no query runs.
            if(!checkLogin(platformUser,msg)){
                return msg;
            }

            // A body that cannot be read as a JSON object throws here and ends in the catch block
            // as a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // The cast assumes pageSize arrives as an integer; a missing key falls back to
            // AppConstant.PAGE_MAX_SIZE.
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String code = queryObj.getString("code");
            Long customerUserId = queryObj.getLong("customerUserId");
            Integer customerUserType = queryObj.getInteger("customerUserType");
            Long customerAddressid = queryObj.getLong("customerAddressid");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            Long startPayTime = queryObj.getLong("startPayTime");
            Long endPayTime = queryObj.getLong("endTimePayTime");
            String customerCity = queryObj.getString("customerCity");
            String customerDistrict = queryObj.getString("customerDistrict");
            String customerCommunity = queryObj.getString("customerCommunity");
            String customerAddress = queryObj.getString("customerAddress");
            Integer payStatus = queryObj.getInteger("payStatus");

            // All customer and payment filters are chained into one condition; address and
            // community use like, the rest use exact match.
            Wheres where = Wheres.where().equal("payStatus",payStatus)
                    .equal("customerId",customerUserId)
                    .equal("customerType",customerUserType)
                    .equal("customerAddressid",customerAddressid)
                    .equal("customerCity",customerCity)
                    .equal("customerDistrict",customerDistrict)
                    .like("customerCommunity",customerCommunity)
                    .like("customerAddress",customerAddress);

            // For a corp-type org, the request's orgId is matched against corpId instead of orgId
            // plus orgType; for example, orgType equal to the corp index with orgId 7 filters
            // corpId = 7.
            if(orgType != null && orgType == OrgTypeEnum.corp.getIndex()){
                where = where.equal("corpId",orgId);
            }else{
                where = where.equal("orgId",orgId)
                        .equal("orgType",orgType);
            }
            where = where.equal("corpId",platformUser.getCorpId());

            String extendOrderCond = null;

            Long nowtime = System.currentTimeMillis();
            where = where.like("code",code).gt("createTime",startTime).lt("createTime",endTime).gt("payTime",startPayTime).lt("payTime",endPayTime)
            .orderDesc("id");

            // The count uses the same where object as the page query, so it gives the filtered
            // total, not the page length.
            msg.setCount(_electricalOrderLogic.getWhereCount(OrgElectricalOrderEntity.class,where));
            List<OrgElectricalOrderEntity> mlist = _electricalOrderLogic.getDao().getWhereEntityList2(OrgElectricalOrderEntity.class,where,extendOrderCond,pageNum,pageSize);
            for(OrgElectricalOrderEntity order: mlist){
                // One org lookup runs per row to fill in the display name.
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(order.getOrgType(),order.getOrgId(),true);
                OrgElectricalOrderVO vo = new OrgElectricalOrderVO(order);
                // If no org info is found, the order is still returned, just without an org name.
                if(orgInfo != null){
                    vo.setOrgName(orgInfo.getName());
                }
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            // Every failure is logged, and its message is sent to the client with the system error
            // code.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
        return msg;
    }

    /**
     * 订单详情
     *
     * @param queryString
     * @return
     */
    @POST
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.electrical.order.view"})
    @PermissionName(value = "电商订单查看")
    public MsgResponse findinfo(@Context HttpRequest request,  @HeaderParam("Authorization")String cookie,String queryString) {
        // Same success-first defaults as the list handler, but the payload is a single object.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //校验cookie
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if(!checkLogin(platformUser,msg)){
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            // A null or empty code is rejected with -1 before any database access.
            if(StringUtils.isEmpty(code)){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The lookup is scoped to the caller's corpId, so a code from another corp yields null
            // and the "order not found" reply.
            OrgElectricalOrderEntity orderEntity = _electricalOrderLogic.getByCode(platformUser.getCorpId(),code);
            if(orderEntity == null){
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            OrgElectricalOrderVO orderVO = new OrgElectricalOrderVO(orderEntity);
            // Product lines are fetched by the order's numeric id together with the eshop order
            // type, not by its code.
            List<OrderProductLinkEntity> houseWorkerOrderList = _orderProductLogic.getPdListByCode(orderEntity.getId(),OrderTypeEnum.eshop.getIndex());
            // Fills pdList on the VO; an empty or null result still leaves an empty list rather
            // than null.
            orderVO.copyPdList(houseWorkerOrderList);

            // The data is set only after all lookups succeed, so error replies carry no partial
            // order.
            msg.setData(orderVO);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
        return msg;
    }
}
