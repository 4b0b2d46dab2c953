/*
 * Serves two admin POST endpoints over service orders. exportExcel fills a list of
 * HouseServiceOrderVO through HouseWorkerOrderController.findOrderList, passing the request JSON
 * and the injected logic objects. It writes one header row and one row per order into an in-memory
 * workbook using the two static sheet helpers, then streams the workbook as an .xls attachment.
 * resetWorkersCount pages through the corp's finished service orders by ascending book time, calls
 * resetWorkersCount on each one, and then clears the order cache. Both endpoints check the login
 * first.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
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
@Produces({ "application/json" })
public class HouseWorkerOrderController3 extends ApiBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderController3.class);
    
    // These injected logic objects are passed on to findOrderList, which builds the rows for the
    // export.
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
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    
    /**
     * 拼合sheet的头
     */
    public static void createSheetHeaderForOrder(Sheet sheet) {
        // Writes 15 titles into row 0, one per column; exportExcel places the data rows from row 1
        // onward.
        int rowNum = 0;
        int cellNum = 0;
        Row row = sheet.createRow(rowNum++);
        Cell cell = row.createCell(cellNum++);
        cell.setCellValue("订单号");
        cell = row.createCell(cellNum++);
        cell.setCellValue("客户姓名");
        cell = row.createCell(cellNum++);
        cell.setCellValue("客户电话");
        cell = row.createCell(cellNum++);
        cell.setCellValue("客户地址");
        cell = row.createCell(cellNum++);
        cell.setCellValue("服务名称");
        cell = row.createCell(cellNum++);
        cell.setCellValue("订单金额");
        cell = row.createCell(cellNum++);
        cell.setCellValue("支付金额");
        cell = row.createCell(cellNum++);
        cell.setCellValue("预约时间");
        cell = row.createCell(cellNum++);
        cell.setCellValue("审核原因");
        cell = row.createCell(cellNum++);
        cell.setCellValue("结算方式");
        cell = row.createCell(cellNum++);
        cell.setCellValue("验单人");
        cell = row.createCell(cellNum++);
        cell.setCellValue("验单时间");
        cell = row.createCell(cellNum++);
        cell.setCellValue("完工收款人");
        cell = row.createCell(cellNum++);
        cell.setCellValue("完工收款时间");
        cell = row.createCell(cellNum++);
        cell.setCellValue("备注");
    }
    // Fills one row in the same 15-column order as createSheetHeaderForOrder, so adding or moving
    // a column means changing both methods together.
    public static void createSheetDataForOrder(Row row, HouseServiceOrderVO vo) {
        int cellNum = 0;
        Cell cell = row.createCell(cellNum++);
        cell.setCellValue(vo.getCode());
        cell = row.createCell(cellNum++);
        cell.setCellValue(vo.getCustomerName());
        cell = row.createCell(cellNum++);
        cell.setCellValue(vo.getCustomerTelephone());
        cell = row.createCell(cellNum++);
        // The address joins district, community and street address, but the community is dropped
        // when the address already contains it; with district "A", community "B" and address "B
        // 3-201" the cell reads "AB 3-201", not "ABB 3-201".
        cell.setCellValue(vo.getCustomerDistrict() + vo.getCustomerCommunity() + vo.getCustomerAddress());
        if(vo.getCustomerAddress() != null && vo.getCustomerCommunity() != null && vo.getCustomerAddress().indexOf(vo.getCustomerCommunity()) >= 0) {
            cell.setCellValue(vo.getCustomerDistrict() + vo.getCustomerAddress());
        }
        cell = row.createCell(cellNum++);
        cell.setCellValue(vo.getGoodsName());
        cell = row.createCell(cellNum++);
        // Amounts are written as text with two decimals, so 12.5 becomes "12.50".
        cell.setCellValue(String.format("%.2f", vo.getPayment()));
        cell = row.createCell(cellNum++);
        cell.setCellValue(String.format("%.2f", vo.getActualPayment()));
        cell = row.createCell(cellNum++);
        cell.setCellValue("");
        // Book times of 100 or less count as unset and leave the cell empty; set values are
        // formatted as a date only.
        if(vo.getBookTime() != null && vo.getBookTime() > 100) {
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getBookTime()));
        }
        cell = row.createCell(cellNum++);
        // A null audit reason is written as an empty string.
        cell.setCellValue(vo.getFinancialAuditReson() == null ? "" : vo.getFinancialAuditReson());
        cell = row.createCell(cellNum++);
        cell.setCellValue(vo.getSettlementMethod());
        cell = row.createCell(cellNum++);
        cell.setCellValue(vo.getAuditUserName());
        cell = row.createCell(cellNum++);
        // Audit times below 100 count as unset; set values are formatted with hours and minutes.
        if(vo.getAuditTime() != null && vo.getAuditTime() >= 100) {
            cell.setCellValue(TimeUtils.formatYMDHMTime(vo.getAuditTime()));
        } else {
            cell.setCellValue("");
        }
        cell = row.createCell(cellNum++);
        cell.setCellValue(vo.getFinancialAuditUserName());
        cell = row.createCell(cellNum++);
        if(vo.getFinancialAuditTime() != null && vo.getFinancialAuditTime() >= 100) {
            cell.setCellValue(TimeUtils.formatYMDHMTime(vo.getFinancialAuditTime()));
        } else {
            cell.setCellValue("");
        }
        cell = row.createCell(cellNum++);
        cell.setCellValue(vo.getDesc1());
    }
    @POST
    @Path("financialAudit/exportExcel")
    @Produces({ "application/json" })
    @RequiresPermissions("org.houseservice.order.financialAudit.exportExcel")
    @PermissionName("散单收款导出")
    public Response exportExcel(@Context HttpRequest req, @HeaderParam("Authorization") String cookie, String ajax) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            List<HouseServiceOrderVO> volist = Lists.newArrayList();
            HouseWorkerOrderController.findOrderList(_houseWorkerOrderLogic, _userLogic, _orgLogic, _orderCommentLogLogic, 
                    _orderFinanceLogic, _userAttendanceInfoLogic, _orderHouseWorkerLinkLogic, _contractInfoDBLogic, 
                    loginUser, ajax, 0, volist, msg);
            /////输出xls
            final Workbook workbook = new HSSFWorkbook();
            int rowNum = 0;
            Sheet sheet = workbook.createSheet();
            createSheetHeaderForOrder(sheet);

            rowNum = 1;
            for (HouseServiceOrderVO vo : volist) {
                Row row = sheet.createRow(rowNum++);
                createSheetDataForOrder(row, vo);
            }

            logger.info("开始下载");
            // The workbook is written only when the framework sends the response body, after this
            // method returns; write failures are rethrown as WebApplicationException.
            StreamingOutput stream = new StreamingOutput() {
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        workbook.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };
            // The download name is "服务订单-" plus today's date plus ".xls", set in quotes in the
            // content-disposition header.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String downName = "服务订单-" + timeString + ".xls";
            String contentDisposition = "attachment; filename=\"%s\"";
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition", String.format(contentDisposition, downName)).build();

        } catch (Exception e) {
            // Any failure before the response is built gives a 500 with no body; the message set
            // on msg is not sent.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * 重新计算服务订单中的家政工个数
     */
    @POST
    @Path("houseservice/resetWorkersCount")
    @Produces({ "application/json" })
    @RequiresPermissions("org.houseservice.order.resetWorkersCount")
    @PermissionName("重新计算服务订单的家政工个数")
    public MsgResponse resetWorkersCount(@Context HttpRequest req,
            @HeaderParam("Authorization") String cookie, String orderListRequestJson) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            
            // Pages hold 1000 rows and start at page 0. For example, 2,350 finished orders give
            // pages of 1000, 1000 and 350, and the loop stops after the short third page; with
            // exactly 2,000, the third call returns an empty page and the break ends the loop.
            Integer pageSize = 1000;
            Integer pageNo = 0;
            List<HouseServiceOrderEntity> list;
            // The fixed ascending book-time order keeps pages from overlapping or skipping rows,
            // provided the filtered set does not change while paging.
            Wheres wheres = Wheres.where().equal("corpId", loginUser.getCorpId())
                    .equal("orderProgress", Order4ProgressEnum.finished.getIndex()).orderAsc("bookTime");
            int count = 0;
            do {
                list = _houseWorkerOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, pageNo++, pageSize);
                if(list == null || list.isEmpty()) {
                    break;
                }
                for (HouseServiceOrderEntity houseServiceOrderEntity : list) {
                	_houseWorkerOrderLogic.resetWorkersCount(houseServiceOrderEntity);
                	count++;
					// Logs progress once every 100 orders.
					if(count%100==0) {
						logger.info("重新计算服务订单的家政工个数，计算数量:{}", count);
					}
				}
            } while (list!=null && list.size()>=pageSize);
            // The cache is cleared once, after all pages, so cached orders can show old counts
            // until then. After an exception it is not cleared, though orders already processed
            // keep their new counts.
            _houseWorkerOrderLogic.delAllCache();
            logger.info("重新计算服务订单的家政工个数-----完成");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

}
