/*
 * Exports the logged-in user's worker orders as a downloadable .xls file. The inherited
 * findWorkOrderList applies the request's JSON query and fills a list of views. Service-type
 * entries get their product service details copied in, and each view is written to a sheet row
 * under a header built by exportExcel4HouseOrder. The workbook is built fully in memory and
 * written to the response body only when the framework consumes the stream. Failures return a bare
 * HTTP status with no body.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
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
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName(value = "家政工订单管理")
@Path("/homekeepingmgr/order/workerhouse/worker3")
@Produces(MediaType.APPLICATION_JSON)
public class OrderWorkerLinkController3 extends ServiceOrderBaseController {

    protected final static Logger logger = LoggerFactory.getLogger(OrderWorkerLinkController3.class);

    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
    @Inject
    private IHouseWorkerUserLogic _houseWorkerLogic;
    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;

    @Inject
    IOrderLogic _orderLogic;

    @Inject
    IMyJobInfoDBLogic _myJobInfoLogic;
    @Inject
    IOrderCommentLogLogic _orderCommentLogic;
    @Inject
    IOrgPdServiceLogic _orgPdServiceLogic;

    /**
     * @Description: 家政工订单导出
     * @param request
     * @param cookie
     * @param queryString
     * @return
     */
    @POST
    @Path("exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.workerOrder.order.exportExcel"})
    @PermissionName(value = "家政工订单导出")
    public Response exportExcel(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString){
        // msg is only passed to the login check and the list lookup; the method returns a
        // Response, so its code and message never reach the client.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // A failed login returns 403 with an empty body rather than the JSON message.
            if(!checkLogin(loginUser, msg)){
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            List<OrderHouseWorkerLinkVO> volist = Lists.newArrayList();
            // Results are read only from volist, which is filled in place; msg is not inspected
            // afterwards, so an empty list gives a file with just the header row.
            super.findWorkOrderList(loginUser, queryString, volist, msg);

            // HSSFWorkbook produces the binary .xls format that matches the file extension set
            // below.
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            // The header takes row 0, which is why data rows start at index 1.
            exportExcel4HouseOrder.createSheetHeaderForWorkerOrder(sheet);
            // 从第二行开始创建数据
            index = 1;
            //创建数据
            for (OrderHouseWorkerLinkVO vo : volist) {
                // Only service-type goods are enriched, looked up by goodsId through the product
                // service logic.
                if(vo.getGoodsType() == GoodsTypeEnum.service.getIndex()){
                    vo.copyPdService(_orgPdServiceLogic.get(vo.getGoodsId()));
                }
                // The row is created before it is filled. A row whose fill throws is logged and
                // left in place, possibly partly filled, and the export continues with the next
                // view.
                Row row = sheet.createRow(index++);
                try {
                    // 创建数据
                    exportExcel4HouseOrder.createSheetDataForWorkerOrder(row, vo);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
            logger.info("开始下载");
            // write runs later, when the response is sent after this method has returned. Its
            // failures are wrapped in WebApplicationException and never reach the catch below.
            StreamingOutput stream = new StreamingOutput() {
                @Override
                public void write(OutputStream output)
                        throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };
            // The current date is part of the file name, so exports made on different days get
            // distinct names.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = "家政工订单-"+ timeString +".xls";
            String headString = "attachment; filename=\"%s\"";
            // The octet-stream type with an attachment disposition makes clients download the
            // file, whatever the @Produces annotation declares.
            return Response.ok(stream, "application/octet-stream")
                    .header("content-disposition",String.format(headString, fileName)).build();
        } catch (Exception e) {
            // Errors raised before streaming are logged; the client receives only a 500 status
            // with no body.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }
}
