/*
 * Exports the service orders matching a client's filter as a downloadable .xls spreadsheet. The
 * POST handler resolves the caller from the Authorization header and has the shared order search
 * fill a list of order views. It then builds an in-memory workbook with one header row and one row
 * per order, using the two static row writers, whose column orders must stay aligned. The workbook
 * is streamed back as an attachment, and any failure before streaming becomes a bare 500 response.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/business3")
@Produces(MediaType.APPLICATION_JSON)
public class HouseWorkerOrderController3 extends ApiBaseController
{
    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderController3.class);


    /**
     * These injected services are not used directly here; together with _userLogic and _orgLogic
     * from the base controller, they are handed to the shared order search.
     */
    @Inject
    IHouseServiceOrderLogic _houseWorkerOrderLogic;

    @Inject
    IOrderCommentLogLogic _orderCommentLogLogic;

    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

    @Inject
    IOrderFinanceInfoDBLogic _orderFinanceLogic;

    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceInfoLogic;


    /**
     * Writes fifteen column titles, A to O, into row 0. The data writer fills the same columns in
     * the same order, so adding or moving a title here needs the matching change there.
     */
    public static void createSheetHeaderForOrder(Sheet sheet){
        int index = 0;
        int columnIndex = 0;

        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(columnIndex++); //A列
        cell.setCellValue("订单号");
        cell = headRow.createCell(columnIndex++);   //B 列
        cell.setCellValue("客户姓名");
        cell = headRow.createCell(columnIndex++);   //C 列
        cell.setCellValue("客户电话");
        cell = headRow.createCell(columnIndex++);   //D
        cell.setCellValue("客户地址");
        cell = headRow.createCell(columnIndex++);   //E
        cell.setCellValue( "服务名称");
        cell = headRow.createCell(columnIndex++);   //F
        cell.setCellValue("订单金额");
        cell = headRow.createCell(columnIndex++);   //G
        cell.setCellValue("支付金额");
        cell = headRow.createCell(columnIndex++);   //H
        cell.setCellValue("预约时间");
        cell = headRow.createCell(columnIndex++);   //I
        cell.setCellValue("审核原因");
        cell = headRow.createCell(columnIndex++);   //J
        cell.setCellValue("结算方式");
        cell = headRow.createCell(columnIndex++);   //K
        cell.setCellValue("验单人");
        cell = headRow.createCell(columnIndex++);   //L
        cell.setCellValue("验单时间");
        cell = headRow.createCell(columnIndex++);   //M
        cell.setCellValue("完工收款人");
        cell = headRow.createCell(columnIndex++);   //N
        cell.setCellValue("完工收款时间");
        cell = headRow.createCell(columnIndex++);   //O
        cell.setCellValue("备注");
    }

    /**
     * Fills an already created row with one order's fields in the header's column order; text
     * values go in as they come, while money and times are formatted first.
     */
    public static void createSheetDataForOrder(Row row, HouseServiceOrderVO vo){
        int columnIndex = 0;

        Cell cell = row.createCell(columnIndex++); //A列
        cell.setCellValue(vo.getCode());
        cell =row.createCell(columnIndex++);   //B 列
        cell.setCellValue(vo.getCustomerName());
        cell =row.createCell(columnIndex++);   //C 列
        cell.setCellValue(vo.getCustomerTelephone());
        cell =row.createCell(columnIndex++);   //D
        // The address is district, community and street address joined with no separator. If the
        // address already contains the community name, the community is dropped: community "Park"
        // with address "Park 3-101" gives district + "Park 3-101", with "Park" only once.
        cell.setCellValue( vo.getCustomerDistrict()+vo.getCustomerCommunity()+vo.getCustomerAddress());
        //地址已包含小区名时不再重复拼接
        if(vo.getCustomerAddress() != null && vo.getCustomerCommunity() != null && vo.getCustomerAddress().indexOf(vo.getCustomerCommunity()) >= 0)
            cell.setCellValue( vo.getCustomerDistrict() + vo.getCustomerAddress());
        cell =row.createCell(columnIndex++);   //E
        cell.setCellValue(vo.getGoodsName());
        cell =row.createCell(columnIndex++);   //F
        // The stored amount is divided by 100 and shown with two decimals, so 12345 becomes
        // "123.45".
        cell.setCellValue(String.format("%.2f",vo.getPayment()*1.0/100));
        cell =row.createCell(columnIndex++);   //G
        cell.setCellValue(String.format("%.2f",vo.getActualPayment()*1.0/100));
        cell =row.createCell(columnIndex++);   //H
        // The cell is blank by default and is overwritten with TimeUtils.formatYMDTime only when a
        // book time is present and greater than 100, so null, 0 and 100 all leave it empty.
        cell.setCellValue("");
        if(vo.getBookTime() != null && vo.getBookTime() > 100)
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getBookTime()));
        cell =row.createCell(columnIndex++);   //I
        cell.setCellValue(vo.getFinancialAuditReson() == null ? "" : vo.getFinancialAuditReson());
        cell =row.createCell(columnIndex++);   //J
        cell.setCellValue(vo.getSettlementMethod());
        cell =row.createCell(columnIndex++);   //K
        cell.setCellValue(vo.getAuditUserName());
        cell =row.createCell(columnIndex++);   //L
        // Audit and financial audit times use TimeUtils.formatYMDHMTime only when present and at
        // least 100; otherwise an empty string is written, so each column still gets a cell.
        if(vo.getAuditTime() != null && vo.getAuditTime() >= 100)
            cell.setCellValue(TimeUtils.formatYMDHMTime(vo.getAuditTime()));
        else
            cell.setCellValue("");
        cell =row.createCell(columnIndex++);   //M
        cell.setCellValue(vo.getFinancialAuditUserName());
        cell =row.createCell(columnIndex++);   //N
        if(vo.getFinancialAuditTime() != null && vo.getFinancialAuditTime() >= 100)
            cell.setCellValue(TimeUtils.formatYMDHMTime(vo.getFinancialAuditTime()));
        else
            cell.setCellValue("");
        cell =row.createCell(columnIndex++);   //O
        cell.setCellValue(vo.getDesc1());
    }

    //导出excel 界面按筛选条件查询数据导出excel
    @POST
    @Path("financialAudit/exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialAudit.exportExcel")
    @PermissionName("散单收款导出")
    public Response exportExcel(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                                String queryString){
        // msg starts with code 0 and empty text and collects the search status, but the Response
        // built below carries only an HTTP status or the file.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // When checkLogin rejects the user resolved from the token, the caller gets 403 with
            // no body and no search runs.
            if (!checkLogin(loginUser, msg))
            {
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            List<HouseServiceOrderVO> volist = Lists.newArrayList();
            // Filtering is delegated to HouseWorkerOrderController's static search, which receives
            // the raw queryString and appends results to volist; if nothing matches, the file
            // holds only the header row.
            HouseWorkerOrderController.findOrderList(_houseWorkerOrderLogic, _userLogic, _orgLogic, _orderCommentLogLogic, _orderFinanceLogic, _userAttendanceInfoLogic,
                    _orderHouseWorkerLinkLogic, loginUser, queryString, 0, volist, msg);
            Workbook workbook = new HSSFWorkbook();

            int index = 0;
            Sheet sheet = workbook.createSheet();
            HouseWorkerOrderController3.createSheetHeaderForOrder(sheet);
            // Data rows start at 1 because row 0 holds the header, so n orders fill rows 1 to n.
            index = 1;
            for(HouseServiceOrderVO vo : volist)
            {
                Row row = sheet.createRow(index++);

                HouseWorkerOrderController3.createSheetDataForOrder(row, vo);
            }

            logger.info("开始下载");
            // The workbook is written only when the container calls write, after this method has
            // returned. Errors there are wrapped in WebApplicationException and never reach the
            // catch below.
            StreamingOutput stream = new StreamingOutput()
            {
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try
                    {
                        workbook.write(output);
                    } catch (Exception e)
                    {
                        throw new WebApplicationException(e);
                    }
                }
            };
            // The file name carries the current time formatted by TimeUtils.formatYMDTime and is
            // quoted in the content-disposition header so the client saves it as an attachment.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = "服务订单-" + timeString +".xls";
            String headString = "attachment; filename=\"%s\"";
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition",String.format(headString, fileName))
                    .build();
        } catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

}
