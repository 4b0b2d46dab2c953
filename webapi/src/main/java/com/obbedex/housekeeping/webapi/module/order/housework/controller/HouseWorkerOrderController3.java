/*
 * REST endpoints for managing house service orders. They export orders to an .xls download,
 * recompute worker counts for finished orders, change an order's address (from typed fields or
 * from a saved customer address), change the order's linked organisation, and confirm or clear
 * booking times in bulk. Every endpoint first resolves the caller from the Authorization header
 * with getUserByToken and checkLogin, then reads a fastjson body. Order lookups are scoped to the
 * caller's corpId, and changes go through the inherited _houseWorkerOrderLogic. Every endpoint
 * catches any exception and reports it as the system error code.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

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
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用途：家政工业务
 */

@NettyController
@PermissionName(value = "服务订单管理")
@Path(value = "/homekeepingmgr/order/workerhouse/business3")
@Produces({MediaType.APPLICATION_JSON})
public class HouseWorkerOrderController3 extends  ServiceOrderBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderController3.class);



    /**
     * 创建工作簿表头
     * @param sheet
     */
    public static void createSheetHeaderForOrder(Sheet sheet){
        // Writes 16 header cells into row 0. The column order must match the order in which
        // createSheetDataForOrder fills cells, or data will land under the wrong headings.
        Row headRow;
        Cell cell;
        int index = 0;
        int comn = 0;
        // Post-increment creates row 0 and leaves index at 1, but index is local, so exportExcel
        // has to start its data rows at 1 on its own.
        headRow = sheet.createRow(index++);
        cell = headRow.createCell(comn++);
        cell.setCellValue("订单号");

        cell = headRow.createCell(comn++);
        cell.setCellValue("客户姓名");

        cell = headRow.createCell(comn++);
        cell.setCellValue("客户电话");

        cell = headRow.createCell(comn++);
        cell.setCellValue("客户地址");

        cell = headRow.createCell(comn++);
        cell.setCellValue("服务名称");

        cell = headRow.createCell(comn++);
        cell.setCellValue("订单金额");

        cell = headRow.createCell(comn++);
        cell.setCellValue("支付金额");

        cell = headRow.createCell(comn++);
        cell.setCellValue("服务面积或数量");

        cell = headRow.createCell(comn++);
        cell.setCellValue("预约时间");

        cell = headRow.createCell(comn++);
        cell.setCellValue("审核原因");

        cell = headRow.createCell(comn++);
        cell.setCellValue("结算方式");

        cell = headRow.createCell(comn++);
        cell.setCellValue("验单人");

        cell = headRow.createCell(comn++);
        cell.setCellValue("验单时间");

        cell = headRow.createCell(comn++);
        cell.setCellValue("完工收款人");

        cell = headRow.createCell(comn++);
        cell.setCellValue("完工收款时间");

        cell = headRow.createCell(comn++);
        cell.setCellValue("备注");
    }

    // Fills one data row with the same 16 columns as the header. Amounts and quantities are
    // written as text formatted to two decimals, so Excel sees strings, not numbers: for example,
    // 12.5 becomes "12.50".
    public static void createSheetDataForOrder(Row row,HouseServiceOrderVO vo){
        Cell cell;
        int comn = 0;
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getCode());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getCustomerName());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getCustomerTelephone());
        cell = row.createCell(comn++);
        // Null parts count as empty, so a district of "A", a null community and an address of "B"
        // give "AB". An empty community matches any address in the check below, which rewrites the
        // cell to the same district-plus-address text.
        cell.setCellValue(StringUtils.defaultString(vo.getCustomerDistrict())+StringUtils.defaultString(vo.getCustomerCommunity())+StringUtils.defaultString(vo.getCustomerAddress()));
        // When the free-text address already contains the community name, the address cell is
        // rewritten as district plus address only, so the community is not shown twice. A null
        // address or community leaves the cell as written above.
        if(StringUtils.contains(vo.getCustomerAddress(), vo.getCustomerCommunity())){
            cell.setCellValue(StringUtils.defaultString(vo.getCustomerDistrict())+vo.getCustomerAddress());
        }
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getGoodsName());


        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f",vo.getPayment()));

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f",vo.getActualPayment()));

        cell = row.createCell(comn++);
        // A missing quantity is shown as "0.00" rather than left blank.
        if(vo.getGoodsValue() == null) {
            cell.setCellValue(String.format("%.2f", 0.0));
        }else{
            cell.setCellValue(String.format("%.2f", vo.getGoodsValue()));
        }

        cell = row.createCell(comn++);
        // Starts blank so that book times of 100 or less, including 0, appear as unset. Larger
        // values are formatted with formatYMDTime, while the audit times below use formatYMDHMTime
        // and a threshold of 100 or more.
        cell.setCellValue("");
        if(vo.getBookTime()!=null && vo.getBookTime() > 100){
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getBookTime()));
        }
        cell = row.createCell(comn++);
        // A null reason is written as an empty string.
        cell.setCellValue((vo.getFinancialAuditReson()==null)?"":vo.getFinancialAuditReson());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getSettlementMethod());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getAuditUserName());

        cell = row.createCell(comn++);

        if(vo.getAuditTime()!=null && vo.getAuditTime() >= 100){
            cell.setCellValue(TimeUtils.formatYMDHMTime(vo.getAuditTime()));
        }else{
            cell.setCellValue("");
        }

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getFinancialAuditUserName());
        cell = row.createCell(comn++);
        if(vo.getFinancialAuditTime()!=null && vo.getFinancialAuditTime()>=100) {
            cell.setCellValue(TimeUtils.formatYMDHMTime(vo.getFinancialAuditTime()));
        }else{
            cell.setCellValue("");
        }
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getDesc1());
    }

    // Export endpoint. It loads the caller's orders, builds the whole workbook in memory and
    // returns it as an octet-stream attachment. A failed login gives a bare 403 and any exception
    // gives a bare 500, so the messages set on msg never reach the client.
    @RequiresPermissions("org.houseservice.order.financialAudit.exportExcel")
    @POST
    @Path(value = "financialAudit/exportExcel")
    @Produces({MediaType.APPLICATION_JSON})
    @PermissionName(value = "服务订单管理-散单收款导出")
    public Response  exportExcel(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie, String queryString){
        // msg is only handed to checkLogin and findOrderList. This method never returns it.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);

            if(!checkLogin(loginUser,msg)){
                return  Response.status(Response.Status.FORBIDDEN).build();
            }

            final List<HouseServiceOrderVO> volist  = Lists.newArrayList();

            // Fills volist in place. Rows are written in list order, one per element.
            findOrderList(loginUser,queryString,0,volist,msg);

            // HSSFWorkbook produces the binary .xls format, which holds at most 65,536 rows per
            // sheet, header included.
            Workbook sheetWork = new HSSFWorkbook();
            Sheet sheet;
            Row row;
            int index = 0;//行索引

            sheet = sheetWork.createSheet();

            createSheetHeaderForOrder(sheet);
            // Data starts below the header row at index 0.
            index = 1;
            for(HouseServiceOrderVO vo: volist){
                row = sheet.createRow(index++);
                createSheetDataForOrder(row,vo);
            }

            logger.info("开始下载");


            // The workbook is written only when the container consumes the stream, after this
            // method has returned. A failure there is wrapped in WebApplicationException and is
            // not seen by the outer catch.
            StreamingOutput stream = new StreamingOutput(){
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try{
                        sheetWork.write(output);
                    }catch (Exception e){
                        throw new WebApplicationException(e);
                    }
                }
            };


            // The download name carries the current date, for example "服务订单-" plus the date plus
            // ".xls".
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = "服务订单-"+ timeString+".xls";
            String headString = "attachment; filename=\"%s\"";

            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition",String.format(headString,fileName)).build();

       }catch (Exception e){
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return  Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }


    // Recomputes, for every finished order of the caller's corp in ascending bookTime order, the
    // worker count and the total service time, then clears all order caches.
    @RequiresPermissions("org.houseservice.order.resetWorkersCount")
    @POST
    @Path("houseservice/resetWorkersCount")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName(value = "服务订单管理-重新计算服务订单的家政工个数")
    public MsgResponse resetWorkersCount(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // Pages are read 1,000 at a time. For example, with 2,350 matching orders, pages 0, 1
            // and 2 return 1,000, 1,000 and 350 rows, and the loop stops because 350 is below
            // pageSize. With exactly 2,000 orders, a third fetch returns an empty page and the
            // break ends the loop.
            Integer pageSize = 1_000;
            Integer pageNum = 0;
            List<HouseServiceOrderEntity> lists;
            Wheres wheres = Wheres.where().equal("corpId", loginUser.getCorpId())
                    .equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                    .orderAsc("bookTime");
            int ncount = 0;
            do {
                lists = _houseWorkerOrderLogic.findWhere(HouseServiceOrderEntity.class,
                        wheres, (pageNum++), pageSize);
                if(lists == null || lists.isEmpty()){
                    break;
                }

                for(HouseServiceOrderEntity order : lists){
                    this._houseWorkerOrderLogic.resetWorkersCount(order);
                    this._houseWorkerOrderLogic.computeTotalServiceTime(order);
                    ncount++;
                    // Progress is logged once every 100 orders, counted across all pages.
                    if(ncount%100 == 0){
                        logger.info("重新计算服务订单的家政工个数，计算数量:{}",ncount);
                    }
                }

            }while(lists.size() >= pageSize);

            // Caches are cleared only after every page is done. If an exception stops the loop,
            // orders already processed stay changed and delAllCache is not called.
            this._houseWorkerOrderLogic.delAllCache();

            logger.info("重新计算服务订单的家政工个数-----完成");

            return msg;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    // Replaces an order's address with fields taken directly from the body. Only code and address
    // are required. Province, city, district and community are copied as given, including null
    // when a key is absent.
    @RequiresPermissions(value = "org.houseservice.order.modifyOrderAddress")
    @POST
    @Path("houseservice/modifyOrderAddress")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName(value = "服务订单管理-修改订单地址")
    public MsgResponse modifyOrderAddress(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            PlatformUserEntity platformUser = getUserByToken(cookie);

            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // The caller's IP is recorded with the audit log entry written at the end.
            String userIp = IpAddressUtil.getIpAddr(request);

            // A body that fastjson cannot parse throws, and the catch reports it with the system
            // error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            String address = queryObj.getString("address");
            String province = queryObj.getString("province");
            String city = queryObj.getString("city");
            String district = queryObj.getString("district");
            String community = queryObj.getString("community");
            Double lat = queryObj.getDouble("lat");
            Double lng = queryObj.getDouble("lng");

            if (StringUtils.isEmpty(address) || StringUtils.isEmpty(code)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The lookup is limited to the caller's corp, so an order code from another corp gives
            // -10, the same as an unknown code.
            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), code, false);
            if (serviceOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }

            String oldAddress = serviceOrderEntity.getCustomerAddress();

            // The update is made on the object returned by cloneEntityOnlyId, not on the loaded
            // order. Only the fields set on it below are assigned in this method.
            HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
            // The stored address goes through trimString with a limit of 250, while the audit log
            // below records the address exactly as sent.
            updateOrder.setCustomerAddress(HomeKeepingUtils.trimString(address, 250));

            updateOrder.setCustomerProvince(province);
            updateOrder.setCustomerCity(city);
            updateOrder.setCustomerDistrict(district);
            updateOrder.setCustomerCommunity(community);
            // Coordinates are stored only when both are present. Each is multiplied by
            // GeoUtils.SCALE and rounded to a long by Math.round. If either is missing, the
            // coordinate fields are not set here.
            if (lat != null && lng != null) {
                updateOrder.setCustomerLat(Math.round(lat*GeoUtils.SCALE));
                updateOrder.setCustomerLng(Math.round(lng*GeoUtils.SCALE));
            }

            _houseWorkerOrderLogic.update(updateOrder);
            // Cached copies of the order are cleaned after the update so later reads see the new
            // address.
            _globalService.cleanCache(updateOrder);
            this._dologLogic.addDoLog(platformUser,userIp, LogReasons.ServiceOrderLog.modifyAddress
                    ,new Object[]{serviceOrderEntity.getCode(),oldAddress,address});


            return msg;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    // Same permission as modifyOrderAddress, but the new address comes from a saved
    // UserAddressEntity chosen by addressId. The address must exist, the order must belong to the
    // caller's corp, and the address must belong to the order's customer. The copy itself is done
    // by the inherited modifyServiceOrderAddress.
    @RequiresPermissions(value = "org.houseservice.order.modifyOrderAddress")
    @POST
    @Path("houseservice/modifyOrderAddress2")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName(value = "服务订单管理-修改订单地址")
    public MsgResponse modifyOrderAddressByUserAddress(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString){
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            PlatformUserEntity platformUser = getUserByToken(cookie);

            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            Long addressId = queryObj.getLong("addressId");

            // Ids below 1 are rejected together with a missing id or code.
            if (addressId == null || addressId < 1 || StringUtils.isEmpty(code)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            UserAddressEntity userAddress = _orgUserAddressLogic.get(addressId);
            if(userAddress == null){
                msg.setCode(-1L);
                msg.setMsg("地址不存在");
                return msg;
            }

            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), code, false);
            if (serviceOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }
            String oldAddress = serviceOrderEntity.getCustomerAddress();

            // Both the user id and the user type must match, so an address with the same user id
            // but a different user type is refused. longValue and intValue compare the numbers
            // themselves, whereas != on boxed Long or Integer would compare object identity.
            if(userAddress.getUserId().longValue() != serviceOrderEntity.getCustomerUserId().longValue() ||
                    userAddress.getUserType().intValue() != serviceOrderEntity.getCustomerUserType().intValue()){

                msg.setCode(-10L);
                msg.setMsg("不是客户的地址");
                return msg;
            }

            modifyServiceOrderAddress(userAddress,serviceOrderEntity);

            this._dologLogic.addDoLog(platformUser,userIp, LogReasons.ServiceOrderLog.modifyAddress
                    ,new Object[]{serviceOrderEntity.getCode(),oldAddress,userAddress.getAddress()});

            // This check runs after the address has already been saved and logged. Code 1
            // therefore means the change succeeded, but the chosen address has no valid
            // coordinates.
            if(!HomeKeepingUtils.isValidLatLng(userAddress.getLat(),userAddress.getLng())){
                msg.setCode(1L);
                msg.setMsg("该地址没有经纬度");
            }

            return msg;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

    }

    /**
     * 功能描述:
     * 〈修改服务订单的关联组织〉
     * @param: [request, cookie, queryString]
     * @return: com.obbedex.housekeeping.basicservice.common.response.MsgResponse
     */
    @RequiresPermissions(value = "org.houseservice.order.modifyLinkOrg")
    @POST
    @Path("houseservice/modifyLinkOrg")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName(value = "服务订单管理-修改关联组织")
    public MsgResponse modifyOrderLinkOrg(@Context HttpRequest request,
                                          @HeaderParam("Authorization") String cookie, String queryString) {

        // Re-links an order to a shop or to the caller's own corp. Each rejection step returns its
        // own negative code from -1 to -5 or -9, so the code shows which check failed, while the
        // message stays the same.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            PlatformUserEntity platformUser = getUserByToken(cookie);

            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            if (orgId == null || orgType == null || StringUtils.isEmpty(code)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // Only the shop and corp organisation types are accepted. Any other orgType gives -2.
            if(!(orgType == OrgTypeEnum.shop.getIndex() || orgType == OrgTypeEnum.corp.getIndex())){
                msg.setCode(-2L);
                msg.setMsg("参数错误");
                return msg;
            }

            // For the corp type, the caller may only name their own corp. After the equality
            // check, the assignment leaves the same value in orgId.
            if(orgType == OrgTypeEnum.corp.getIndex()){
                if(!orgId.equals(platformUser.getCorpId())){
                    msg.setCode(-3L);
                    msg.setMsg("参数错误");
                    return msg;
                }
                orgId = platformUser.getCorpId();
            }

            OrgInfoEntity orgInfoEntity = _orgLogic.getOrgInfo(orgType,orgId,false);
            if(orgInfoEntity == null){
                msg.setCode(-4L);
                msg.setMsg("参数错误");
                return msg;
            }

            // A shop is accepted only if getOrgCorpInfo resolves it to a corp and that corp's id
            // matches the caller's corpId, which is checked next with -9.
            CorpInfoEntity corpInfoEntity = this._orgLogic.getOrgCorpInfo(orgInfoEntity);
            if(corpInfoEntity == null){
                msg.setCode(-5L);
                msg.setMsg("参数错误");
                return msg;
            }

            if(corpInfoEntity.getId().longValue() != platformUser.getCorpId().longValue()){
                msg.setCode(-9L);
                msg.setMsg("参数错误");
                return msg;
            }

            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), code, false);
            if (serviceOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }

            // Orders that carry a contract number are refused here. They return -10 like a missing
            // order, but with their own message.
            if(StringUtils.isNotEmpty(serviceOrderEntity.getContractNo())){
                msg.setCode(-10L);
                msg.setMsg("该订单为合同服务订单，请到合同模块处理");
                return msg;
            }

            String oldOrgInfoStr = "";
            OrgInfoEntity oldOrgInfo =  _orgLogic.getOrgInfo(orgType,orgId,false);
            if(oldOrgInfo!=null){
                oldOrgInfoStr = "orgId:"+orgInfoEntity.getId()+" orgType:"+OrgTypeEnum.getType(orgInfoEntity)
                        +" orgName:"+ orgInfoEntity.getName();
            }

            // Only orgId and orgType are assigned on the update object.
            HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
            updateOrder.setOrgId(orgId);
            updateOrder.setOrgType(orgType);

            _houseWorkerOrderLogic.update(updateOrder);

            // The audit entry stores the order code, the string built above and the new
            // organisation's id, type and name.
            this._dologLogic.addDoLog(platformUser,userIp, LogReasons.ServiceOrderLog.modifyOrg
                    ,new Object[]{serviceOrderEntity.getCode(),oldOrgInfoStr,
                            "orgId:"+orgInfoEntity.getId()+" orgType:"+OrgTypeEnum.getType(orgInfoEntity)+" orgName:"+ orgInfoEntity.getName()
                    });

            return msg;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
    * 功能描述:
    * 〈批量确认预约时间〉
    * @param: [request, cookie, queryString]
    * @return: com.obbedex.housekeeping.basicservice.common.response.MsgResponse
    */
    @RequiresPermissions(value = "org.houseservice.order.sureBookTime")
    @POST
    @Path("houseservice/sureBookTime")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissionName(value = "服务订单管理-批量确认预约时间")
    public MsgResponse batchSureBookTime4Order(@Context HttpRequest request,
                                               @HeaderParam("Authorization") String cookie, String queryString){

        // Confirms or clears the booking time of each listed order id. A missing isBookSure means
        // 1, which sets bookSureTime to now; 0 sets it to 0; any other value changes nothing.
        // Skipped orders are only logged as warnings and are not reported in the response.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);

            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            PlatformUserEntity platformUser = getUserByToken(cookie);

            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer isBookSure = queryObj.getInteger("isBookSure");
            if(isBookSure == null){
                isBookSure = 1;
            }
            JSONArray orderIdList = queryObj.getJSONArray("orderIdList");

            if(orderIdList == null || orderIdList.size() < 1){
                msg.setCode(-4L);
                msg.setMsg("请勾选订单");
                return msg;
            }

            List<String> orderCodeList = Lists.newArrayList();

            // Orders are handled one at a time and each update is saved at once. An exception
            // midway leaves earlier orders changed and writes no audit entry.
            for(int i = 0; i < orderIdList.size(); i++){
                Long orderId = orderIdList.getLong(i);
                HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.get(orderId);
                if(serviceOrderEntity == null){
                    logger.warn("订单:{} 不存在",orderId);
                    continue;
                }
                // get(orderId) is not limited to a corp, so the order is looked up again by its
                // code within the caller's corp. The ids must match, which skips orders belonging
                // to other corps.
                HouseServiceOrderEntity corpOrder = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), serviceOrderEntity.getCode(), false);
                if(corpOrder == null || corpOrder.getId() == null || !corpOrder.getId().equals(serviceOrderEntity.getId())){
                    logger.warn("订单:{} 不存在",orderId);
                    continue;
                }

                HouseServiceOrderEntity updateObj = (HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
                if(isBookSure.intValue()==1){
                    // A book time below 1000, or none at all, counts as unbooked, and such orders
                    // are skipped when confirming. Clearing does not check the book time.
                    if(serviceOrderEntity.getBookTime()==null || serviceOrderEntity.getBookTime() < 1000){
                        logger.warn("订单:{}-{} 没有预约时间，无法设置确定",serviceOrderEntity.getId(),serviceOrderEntity.getCode());
                        continue;
                    }
                    updateObj.setBookSureTime(System.currentTimeMillis());
                    _houseWorkerOrderLogic.update(updateObj);
                    orderCodeList.add(serviceOrderEntity.getCode());
                }else if(isBookSure.intValue()==Integer.valueOf(0)){
                    updateObj.setBookSureTime(0L);
                    _houseWorkerOrderLogic.update(updateObj);
                    orderCodeList.add(serviceOrderEntity.getCode());
                }
            }

            // One audit entry covers the whole batch. It lists the codes of the orders actually
            // changed and the flag, and is written only when at least one order changed.
            if(orderCodeList.size() > 0) {
                this._dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.sureBookTime
                        , new Object[]{orderCodeList.toString(), isBookSure});
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        // Every path after a successful login, including the catch, reaches this single return.
        return msg;

    }

}
