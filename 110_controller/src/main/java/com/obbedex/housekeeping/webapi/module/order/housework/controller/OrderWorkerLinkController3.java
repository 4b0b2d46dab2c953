/*
 * Serves an authenticated POST endpoint that exports the logged-in user's housekeeper work orders
 * as a downloadable .xls spreadsheet. The request's Authorization header is resolved to a platform
 * user and checked for login. The inherited findWorkOrderList then fills a list of
 * OrderHouseWorkerLinkVO rows from the request body. The exportExcel4HouseOrder helpers write a
 * header row and one row per record into an in-memory POI workbook. That workbook is streamed back
 * as an attachment. Login failures answer 403, and any other exception raised while building the
 * response answers a bare 500.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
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
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("家政工订单管理")
@Path("/homekeepingmgr/order/workerhouse/worker3")
@Produces(MediaType.APPLICATION_JSON)
public class OrderWorkerLinkController3 extends ServiceOrderBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrderWorkerLinkController3.class);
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

    /**
     * Takes the raw request body as queryString and needs the exportExcel permission; a successful
     * call returns binary content despite the class-level JSON media type.
     */
    @POST
    @Path("exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.workerOrder.order.exportExcel")
    @PermissionName("服务订单导出")
    public Response exportExcel(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        // msg is handed to checkLogin and findWorkOrderList so they can record status, but neither
        // the 403, the 500 nor the file response built here carries it as a body.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // The login check runs before any query, so an unresolved or unauthorised token never
            // reaches the database lookup.
            if (!checkLogin(loginUser, msg)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            List<OrderHouseWorkerLinkVO> volist = Lists.newArrayList();
            // findWorkOrderList fills volist in place rather than returning it, so the loop below
            // sees exactly what it added; an empty list yields a sheet with only the header row.
            findWorkOrderList(loginUser, queryString, volist, msg);

            // HSSFWorkbook writes the legacy binary .xls format, matching the file extension used
            // below. The whole sheet is built in memory before anything is sent.
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            {  //创建表头
                exportExcel4HouseOrder.createSheetHeaderForWorkerOrder(sheet);
                // The header helper always writes row 0, so data must start at row 1; starting at
                // 0 would make the first record's row replace the header.
                index = 1;
            }
            for (OrderHouseWorkerLinkVO vo : volist) {
                Row row = sheet.createRow(index++);
                exportExcel4HouseOrder.createSheetDataForWorkerOrder(row, vo);
            }
            logger.info("开始下载");
            // The workbook is only written when the JAX-RS runtime serialises the entity, after
            // this method has returned. Write failures are therefore rethrown as
            // WebApplicationException there and never reach the catch block below.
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

            // The current date, formatted by TimeUtils.formatYMDTime, makes exports from different
            // days get distinct file names.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = "家政工订单-" + timeString + ".xls";

            String headString = "attachment; filename=\"%s\"";
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition", String.format(headString, fileName))
                    .build();
        } catch (Exception e) {
            // Only failures from token lookup through response construction land here; they are
            // logged with the stack trace and turned into an empty 500 response.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();


    }


}
