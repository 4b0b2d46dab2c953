/*
 * Serves the management endpoints for e-shop ("electrical") orders: filtered paged listing, a
 * business-partner listing, Excel export, single-order detail, remark editing, expiration editing
 * of linked service orders, and payment recomputation. Each endpoint resolves the caller from the
 * Authorization header and returns early when checkLogin rejects it. It then parses the body with
 * fastjson and reports outcome through the code and msg fields of a response object, turning any
 * exception into a system error code. The listing endpoints and the export build a Wheres filter
 * and hand it to the package-private findList helper, which fills a ListMsgResponse that the
 * export then renders into an in-memory workbook. Single-order endpoints look an order up by the
 * caller's corp id plus its code, and writes go through id-only copies followed by a cache clean.
 */
package com.obbedex.housekeeping.webapi.module.eshop.electrical.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.eshop.electrical.vo.OrgElectricalOrderVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each public method is a POST endpoint with its own RequiresPermissions string. The order logic
 * objects it needs are injected through the fields below, while the org, user and global service
 * objects come from the base class.
 */
@NettyController
@PermissionName(value = "电商订单管理")
@Path("/homekeepingmgr/order/electrical/normal")
@Produces(MediaType.APPLICATION_JSON)
public class electricalOrderController extends ApiBaseController {
    /**
     * Shared by all endpoints and by the background task started in computePayment.
     */
    protected static final Logger logger = LoggerFactory.getLogger(electricalOrderController.class);



    /**
     * Gives the match count, the paged entity query (through its DAO), lookup by corp and code,
     * update, and payment recomputation.
     */
    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;
    /**
     * Loads the product lines of an order by order id and the eshop order type; used by the detail
     * endpoint and the export.
     */
    @Inject
    IOrderProductLinkDBLogic _orderProductLogic;
    /**
     * Finds the service orders linked to an e-shop order and persists their expiration changes.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;


    /**
     * Runs the count and the page query with the same filter, so msg's count is the total number
     * of matches while data holds only the requested page. Rows are appended to msg.getData() and
     * never cleared, so callers pass a fresh response. Every element added is an
     * OrgElectricalOrderVO, which the export's cast relies on.
     */
    void findList(Wheres wheres, String extendOrderCond,
                  Integer pageNum, Integer pageSize,
                  ListMsgResponse msg) {
        msg.setCount(_electricalOrderLogic.getWhereCount(OrgElectricalOrderEntity.class, wheres));
        // Every caller in this class passes null for extendOrderCond.
        List<OrgElectricalOrderEntity> mlist = _electricalOrderLogic.getDao().getWhereEntityList2(OrgElectricalOrderEntity.class,
                wheres,
                extendOrderCond,
                pageNum,
                pageSize);

        for (OrgElectricalOrderEntity order : mlist) {
            // One org lookup per row, so a page of N orders makes N extra lookups.
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(order.getOrgType(), order.getOrgId(), true);

            OrgElectricalOrderVO vo = new OrgElectricalOrderVO(order);
            // An order whose org cannot be found is still listed, just without an org name.
            if (orgInfo != null) {
                vo.setOrgName(orgInfo.getName());
            }
            msg.getData().add(vo);
        }
    }


    /**
     * Filtered listing for the management console. The caller's org type decides the scoping (see
     * the branch below), and the caller's corp id is added as a final condition.
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.electrical.order.view")
    @PermissionName(value = "电商订单-查看")
    public MsgResponse findList(@Context HttpRequest request,
                             @HeaderParam("Authorization") String cookie,
                             String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            // When checkLogin fails, msg is returned in whatever state checkLogin left it.
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent, and
            // castToInt accepts numeric strings as well as numbers.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String code  = queryObj.getString("code");
            String outTrade  = queryObj.getString("outTrade");

            Long customerUserId  = queryObj.getLong("customerUserId");
            Integer customerUserType  = queryObj.getInteger("customerUserType");
            Long customerAddressid  = queryObj.getLong("customerAddressid");
            Long wechatCustomerId  = queryObj.getLong("wechatCustomerId");
            // A positive wechatCustomerId replaces both customer filters. For example,
            // wechatCustomerId=42 filters customerId=42 with the wechatUser4Org type index,
            // whatever customerUserId and customerUserType said. Zero or negative values leave the
            // original filters in place.
            if(wechatCustomerId!=null&&wechatCustomerId>0){
                customerUserId = wechatCustomerId;
                customerUserType = UserTypeEnum.wechatUser4Org.getIndex();
            }

            Long startTime = queryObj.getLong("startTime");
            Long endTime  = queryObj.getLong("endTime");
            Long startPayTime  = queryObj.getLong("startPayTime");
            // Clients send the upper pay-time bound under the key endTimePayTime.
            Long endPayTime = queryObj.getLong("endTimePayTime");
            String customerCity  = queryObj.getString("customerCity");
            String customerDistrict  = queryObj.getString("customerDistrict");
            String customerCommunity  = queryObj.getString("customerCommunity");
            String customerAddress  = queryObj.getString("customerAddress");

            Long salesmanUserId  = queryObj.getLong("salesmanUserId");
            Long salesmanUserType = queryObj.getLong("salesmanUserType");

            Integer payStatus = queryObj.getInteger("payStatus");
            // Community and address use like filters. Every other customer and salesman field is
            // an equality filter fed the raw parsed value, which fastjson returns as null when the
            // key is absent.
            Wheres where = Wheres.where()
                    .equal("payStatus",payStatus)
                    .equal("customerId",customerUserId)
                    .equal("customerType",customerUserType)
                    .equal("customerAddressid",customerAddressid)
                    .equal("customerCity",customerCity)
                    .equal("salesmanUserId",salesmanUserId)
                    .equal("salesmanUserType",salesmanUserType)
                    .equal("customerDistrict",customerDistrict)
                    .like("customerCommunity",customerCommunity)
                    .like("customerAddress",customerAddress);

            // A business-partner user only sees orders of its own corp and partner id. For a corp,
            // orders are filtered by corpId alone. For any other org type they are filtered by
            // orgId together with orgType.
            if(platformUser.getOrgType().intValue()==OrgTypeEnum.businessPartners.getIndex()){
                where = where.equal("corpId",platformUser.getCorpId())
                        .equal("bpId",platformUser.getOrgId());
            }else
            if(orgType!=null&&orgType==OrgTypeEnum.corp.getIndex()){
                where = where.equal("corpId",orgId);
            }else{
                where = where.equal("orgId",orgId)
                        .equal("orgType",orgType);
            }

            // Kept null, so findList receives no extended order condition.
            String extendOrderCond = null;
            System.currentTimeMillis();

            where = where
                    .equal("outTrade",outTrade)
                    .like("code",code)
                    .gt("createTime",startTime)
                    .lt("createTime",endTime)
                    .gt("payTime",startPayTime)
                    .lt("payTime",endPayTime)
                    .orderDesc("id");


            where = where.equal("corpId",platformUser.getCorpId());

            // The chain above uses strict bounds: startTime=1000 excludes an order created at
            // exactly 1000, and the same holds for endTime and the pay-time bounds. Results are
            // sorted by id, descending.
            findList(where, extendOrderCond, pageNum, pageSize, msg);
        } catch (Exception e) {
            // If findList failed partway, msg keeps its count and any rows already appended
            // alongside the error code.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * Builds the same filter as the listing, without the wechat override and the salesman filters.
     * It then renders the matching page into an .xls file. Login failure yields a bare 403, and
     * any exception yields a bare 500 whose msg is never sent.
     */
    @POST
    @Path("exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.electrical.order.exportExcel")
    @PermissionName(value = "电商订单-导出")
    public Response exportExcel(@Context HttpRequest request,
                                       @HeaderParam("Authorization") String cookie,
                                       String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (!this.checkLogin(loginUser, msg)) {
                // Unlike the JSON endpoints, no response body explains the rejection.
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // The export covers only the page chosen by pageNum and pageSize. Without pageSize it
            // is capped at PAGE_MAX_SIZE orders, newest ids first.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String code  = queryObj.getString("code");
            String outTrade  = queryObj.getString("outTrade");

            Long customerUserId  = queryObj.getLong("customerUserId");
            Integer customerUserType  = queryObj.getInteger("customerUserType");
            Long customerAddressid  = queryObj.getLong("customerAddressid");

            Long startTime = queryObj.getLong("startTime");
            Long endTime  = queryObj.getLong("endTime");
            Long startPayTime  = queryObj.getLong("startPayTime");
            Long endPayTime = queryObj.getLong("endTimePayTime");
            String customerCity  = queryObj.getString("customerCity");
            String customerDistrict  = queryObj.getString("customerDistrict");
            String customerCommunity  = queryObj.getString("customerCommunity");
            String customerAddress  = queryObj.getString("customerAddress");

            Integer payStatus = queryObj.getInteger("payStatus");
            Wheres where = Wheres.where()
                    .equal("payStatus",payStatus)
                    .equal("customerId",customerUserId)
                    .equal("customerType",customerUserType)
                    .equal("customerAddressid",customerAddressid)
                    .equal("customerCity",customerCity)
                    .equal("customerDistrict",customerDistrict)
                    .like("customerCommunity",customerCommunity)
                    .like("customerAddress",customerAddress);
            // Same org-type scoping as in the listing endpoint.
            if(loginUser.getOrgType().intValue()==OrgTypeEnum.businessPartners.getIndex()){
                where = where.equal("corpId",loginUser.getCorpId())
                        .equal("bpId",loginUser.getOrgId());
            }else
            if(orgType!=null&&orgType==OrgTypeEnum.corp.getIndex()){
                where = where.equal("corpId",orgId);
            }else{
                where = where.equal("orgId",orgId)
                             .equal("orgType",orgType);
            }

            String extendOrderCond = null;
            System.currentTimeMillis();

            where = where
                    .equal("outTrade",outTrade)
                    .like("code",code)
                    .gt("createTime",startTime)
                    .lt("createTime",endTime)
                    .gt("payTime",startPayTime)
                    .lt("payTime",endPayTime)
                    .orderDesc("id");


            where = where.equal("corpId",loginUser.getCorpId());

            // Reuses the listing helper, so msg's data holds view objects that already carry org
            // names.
            findList(where, extendOrderCond, pageNum, pageSize, msg);

            // HSSFWorkbook writes the legacy .xls format, whose sheets hold at most 65,536 rows.
            // The whole workbook stays in memory until it is streamed.
            final Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            exportExcel4ElectricalOrder.createSheetHeaderForOrder(sheet);
            // Data rows start at index 1, after the header.
            index = 1;
            for(Object vo: msg.getData()){
                // The cast holds because findList adds only OrgElectricalOrderVO objects.
                OrgElectricalOrderVO orderVO = (OrgElectricalOrderVO)vo;
                // One product query per exported order. The variable holds product links of this
                // e-shop order, not service orders.
                List<OrderProductLinkEntity> houseWorkerOrderList =  _orderProductLogic.getPdListByCode(orderVO.getId(),OrderTypeEnum.eshop.getIndex());
                orderVO.copyPdList(houseWorkerOrderList);
                // The salesman is looked up only when a positive id and a type are both present;
                // otherwise the row has no salesman view.
                if(orderVO.getSalesmanUserId()!=null
                        &&orderVO.getSalesmanUserId()>0
                        &&orderVO.getSalesmanUserType()!=null){
                    OrgUserEntity salseUser = _userLogic.getOrgUser(orderVO.getSalesmanUserId(),orderVO.getSalesmanUserType(),true);
                    if(salseUser!=null){
                        // Only on this export path do rows get a salesman view; the listing
                        // endpoints leave it unset.
                        orderVO.setSalaceUserView(new OrgUserVO(salseUser));
                        logger.info("电商订单:{} 销售员:{}",orderVO.getCode(),salseUser.getUserName());
                    }

                }
                // createSheetDataForOrder returns how many rows it used, and index advances by
                // that much so the next order starts below. For example, if the first order uses 3
                // rows (1 to 3), the next starts at row 4.
                int rowsCount = exportExcel4ElectricalOrder.createSheetDataForOrder(sheet,index,orderVO);
                index+=rowsCount;
            }

            logger.info("开始下载");

            // write runs later, when the framework streams the response body after this method has
            // returned, which is why the workbook is held in a final variable. Failures during
            // writing surface as WebApplicationException rather than through this method's catch.
            final StreamingOutput stream = new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            // The file name is the fixed prefix, a hyphen, the current time formatted by
            // TimeUtils.formatYMDTime, and the .xls suffix.
            String fileName = "电商订单" + "-" + timeString + ".xls";
            String headString = "attachment; filename=\"%s\"";
            // The octet-stream type and the attachment disposition make clients save the body as a
            // file rather than render it.
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition", String.format(headString, fileName)).build();
        } catch (Exception e) {
            // msg is filled for symmetry with the other endpoints but is discarded; the client
            // sees only the 500 status.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * Listing scoped to one business partner inside the caller's corp. bpId comes from the body's
     * orgId, and there is no outTrade or salesman filter.
     */
    @POST
    @Path("findlist4bp")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.electrical.order.view")
    @PermissionName(value = "电商订单-查看")
    public MsgResponse findlist4bp(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String code  = queryObj.getString("code");

            Long customerUserId  = queryObj.getLong("customerUserId");
            Integer customerUserType  = queryObj.getInteger("customerUserType");
            Long customerAddressid  = queryObj.getLong("customerAddressid");

            Long startTime = queryObj.getLong("startTime");
            Long endTime  = queryObj.getLong("endTime");
            Long startPayTime  = queryObj.getLong("startPayTime");
            Long endPayTime = queryObj.getLong("endTimePayTime");
            String customerCity  = queryObj.getString("customerCity");
            String customerDistrict  = queryObj.getString("customerDistrict");
            String customerCommunity  = queryObj.getString("customerCommunity");
            String customerAddress  = queryObj.getString("customerAddress");

            Integer payStatus = queryObj.getInteger("payStatus");

            // orgType is unboxed for this comparison, so a body without orgType raises an
            // exception that the catch reports as a system error rather than as -1. Any other org
            // type gets -1 before any query runs.
            if(orgType!=OrgTypeEnum.businessPartners.getIndex()){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Both the partner id and the caller's corp id are required matches here, ahead of the
            // optional customer filters.
            Wheres where = Wheres.where()
                    .equal("bpId",orgId)
                    .equal("corpId",platformUser.getCorpId())
                    .equal("payStatus",payStatus)
                    .equal("customerId",customerUserId)
                    .equal("customerType",customerUserType)
                    .equal("customerAddressid",customerAddressid)
                    .equal("customerCity",customerCity)
                    .equal("customerDistrict",customerDistrict)
                    .like("customerCommunity",customerCommunity)
                    .like("customerAddress",customerAddress);

            String extendOrderCond = null;
            System.currentTimeMillis();

            where = where.like("code",code)
                    .gt("createTime",startTime)
                    .lt("createTime",endTime)
                    .gt("payTime",startPayTime)
                    .lt("payTime",endPayTime)
                    .orderDesc("id");


            // Same strict time bounds and descending id order as the listing endpoint.
            findList(where, extendOrderCond, pageNum, pageSize, msg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * Returns one order with its product lines. The lookup is keyed by the caller's corp id along
     * with the code.
     */
    @POST
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.electrical.order.view")
    @PermissionName(value = "电商订单-查看")
    public MsgResponse findinfo(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code  = queryObj.getString("code");
            // An absent or empty code is rejected with -1 before any lookup.
            if(StringUtils.isEmpty(code)){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgElectricalOrderEntity  orderEntity = _electricalOrderLogic.getByCode(platformUser.getCorpId(),code);
            // An unknown code in the caller's corp gives -1 with an order-not-found message; data
            // stays unset.
            if(orderEntity==null){
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            OrgElectricalOrderVO orderVO = new  OrgElectricalOrderVO(orderEntity);
            // The product lines are fetched by the order's numeric id, not by the code from the
            // request.
            List<OrderProductLinkEntity> houseWorkerOrderList =  _orderProductLogic.getPdListByCode(orderEntity.getId(),OrderTypeEnum.eshop.getIndex());
            orderVO.copyPdList(houseWorkerOrderList);
            msg.setData(orderVO);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * Replaces the remark (desc1) of one order in the caller's corp.
     */
    @POST
    @Path("des/edit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.electrical.order.edit.desc"})
    @PermissionName(value = "电商订单-备注修改")
    public MsgResponse desedit(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code  = queryObj.getString("code");
            String desc1  = queryObj.getString("desc1");

            // Both fields are required, so an empty desc1 is rejected and this endpoint cannot
            // clear a remark.
            if(StringUtils.isEmpty(code)||StringUtils.isEmpty(desc1)){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgElectricalOrderEntity  electricalOrder = _electricalOrderLogic.getByCode(platformUser.getCorpId(),code);
            if(electricalOrder==null){
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            // update is given a copy built from the loaded entity's id, with only desc1 set
            // afterwards.
            OrgElectricalOrderEntity updateEntity = (OrgElectricalOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(electricalOrder);
            // The remark passes through trimString with a limit of 120 before it is stored.
            updateEntity.setDesc1(HomeKeepingUtils.trimString(desc1,120));
            _electricalOrderLogic.update(updateEntity);
            // The cache is cleaned after the update so that later cached reads of this order do
            // not return the old remark.
            _globalService.cleanCache(updateEntity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * Resets goods expiration times on the service orders spawned from one e-shop order. Only
     * service orders whose progress is still none are touched.
     */
    @POST
    @Path("expiration/edit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.electrical.order.edit.expiration"})
    @PermissionName(value = "电商订单-修改电商订单的有效时间")
    public MsgResponse expirationEdit(@Context HttpRequest request,
                               @HeaderParam("Authorization") String cookie,
                               String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code  = queryObj.getString("code");
            // Optional: when absent or too small, a staggered schedule is used instead.
            Long expirationTime  = queryObj.getLong("expirationTime");

            OrgElectricalOrderEntity  electricalOrder = _electricalOrderLogic.getByCode(platformUser.getCorpId(),code);
            if(electricalOrder==null){
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            // Service orders are found by the e-shop order's own corp id and code.
            List<HouseServiceOrderEntity>  orderList = _houseServiceOrderLogic.getOrderByElectricalOrder(electricalOrder.getCorpId(),electricalOrder.getCode());
            // A null result returns -1. An empty list passes through and returns success without
            // updating anything.
            if(orderList==null){
                msg.setCode(-1L);
                msg.setMsg("没有服务订单");
                return msg;
            }
            int index = 0;
            // Read once, so every staggered deadline shares one base. Because toMillis returns a
            // long, the product is computed in long: index 2 gives 3*30*86,400,000 = 7,776,000,000
            // ms, beyond the int range.
            long timeNow = System.currentTimeMillis();
            for(HouseServiceOrderEntity orderEntity:orderList){
                // Orders already in progress are skipped and do not consume an index.
                if(orderEntity.getOrderProgress()!=Order4ProgressEnum.none.getIndex()){
                    continue;
                }
                HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
                // A value above 1000 gives every eligible order the same absolute expiration time.
                // A value of 1000 or less, or none, falls through to the staggered schedule.
                if(expirationTime!=null&&expirationTime>1000){
                    updateOrder.setGoodsExpirationTime(expirationTime);
                }else{
                    // Orders are staggered 30 days apart. Index 0 expires at now + 30 days, index
                    // 1 at now + 60 days, and so on. Only orders that are actually updated advance
                    // the index.
                    updateOrder.setGoodsExpirationTime(timeNow +(index+1)*30* TimeUnit.DAYS.toMillis(1L));
                }
                // Each order is written and its cache cleaned on its own. An exception midway
                // leaves the earlier orders updated and reports a system error.
                _houseServiceOrderLogic.update(updateOrder);
                _globalService.cleanCache(updateOrder);
                index++;
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


    /**
     * Recomputes the actual income of e-shop orders, either for one order synchronously or for the
     * whole corp in the background.
     */
    @POST
    @Path("order/computePayment")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.electrical.order.computePayment")
    @PermissionName(value = "电商订单-重新计算电商订单的实际收入")
    public MsgResponse computePayment(@Context HttpRequest request,
                                        @HeaderParam("Authorization") String cookie,
                                        String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code  = queryObj.getString("code");

            // Only a non-empty code that resolves to an order in the caller's corp takes the
            // synchronous path; its return value is ignored and success is returned.
            if(StringUtils.isNotEmpty(code)){
                OrgElectricalOrderEntity  electricalOrder = _electricalOrderLogic.getByCode(platformUser.getCorpId(),code);
                if(electricalOrder!=null){
                    _electricalOrderLogic.updatePayment4ServiceOrder(platformUser.getCorpId(), code);
                    return msg;
                }
            }

            // no single order matched: recompute all orders of the corp in the background
            long minTime = 1000L;
            // The task runs on the shared executor after the response has already reported
            // success, so the client never sees its result. Its order count is only logged, and
            // any exception inside run escapes the catch below because it happens on another
            // thread.
            GlobalServiceImpl.getExecutor().execute(new Runnable(){
                @Override
                public void run() {
                    logger.info("开始计算");
                    // minTime (1000) and null are passed through as they stand, and platformUser
                    // is captured from the request.
                    int count = _electricalOrderLogic.updatePayment4ServiceOrder(platformUser.getCorpId(), minTime,null);
                    logger.info("重新计算电商订单的实际收入，订单数量:{}",count);
                }
            });

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }



}
