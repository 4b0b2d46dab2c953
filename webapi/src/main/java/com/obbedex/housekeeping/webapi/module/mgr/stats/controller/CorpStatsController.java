/*
 * Produces per-shop output figures for one company over a booking-time window, as JSON or as an
 * .xls download. Both endpoints run the same checks in the same order: login, both time bounds
 * present, orgId and orgType present, orgType is corp, orgId is the caller's company. They then
 * call the private statsShopPayment, which groups the company's finished and doubly audited orders
 * by org, keeps only groups whose org is a shop, divides amounts by 100 and adds two figures from
 * IMgrStatsLogic. The export writes a header row and one row per VO through two helpers that must
 * agree on column order.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.stats.logic.IMgrStatsLogic;
import com.obbedex.housekeeping.webapi.module.mgr.stats.vo.OrderPaymentStatsVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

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
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/corp")
@Produces(MediaType.APPLICATION_JSON)
public class CorpStatsController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(CorpStatsController.class);

    /**
     * Supplies the grouped order query through getDao().
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    /**
     * Supplies the audited actual payment and the worker count for each shop.
     */
    @Inject
    IMgrStatsLogic _msgStatsLogic;


    /**
     * Builds one VO per shop for the company's orders, filtering bookTime with gt on the start and
     * lt on the end.
     */
    private List<OrderPaymentStatsVO> statsShopPayment(Long orgId, Integer orgType, Long bookStartTime, Long bookEndTime) {

        // Page 0 with a size of 1000000 fetches all groups in one call.
        Integer pageNum = 0;
        Integer pageSize = 1000000;

        Wheres wheres = Wheres.where().gt("bookTime", bookStartTime).lt("bookTime", bookEndTime);

        // corpId limits rows to this company; the grouping below is by org_id and org_type, so
        // each row is one org under it.
        wheres = wheres.equal("corpId", orgId);

        // Only finished orders that passed both the audit and the financial audit are counted.
        wheres = wheres.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                .equal("auditState", AuditStateEnum.Pass.getIndex())
                .equal("financialAuditState", AuditStateEnum.Pass.getIndex());

        // The select list aliases aggregates onto entity properties (orgId, orgType, count,
        // actualPayment, payment), so each returned entity holds one group's totals rather than a
        // single order.
        List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class, wheres, null,
                "org_id as orgId,org_type as orgType,count(id) as count,sum(actual_payment) as actualPayment,sum(payment) as payment",
                "group by org_id,org_type", pageNum, pageSize);

        // 查询结果
        List<OrderPaymentStatsVO> voList = Lists.newArrayList();
        for (HouseServiceOrderEntity orderEntity : lists) {
            OrderPaymentStatsVO vo = new OrderPaymentStatsVO();
            // 获取组织
            OrgInfoEntity orgInfoEntity = _orgLogic.getOrgInfo(orderEntity.getOrgType(), orderEntity.getOrgId(), true);
            if (null == orgInfoEntity) {
                GlobalServiceImpl.ErrorLogger.error("org is null; org:{} {}", orderEntity.getOrgType(), orderEntity.getOrgId());
                continue;
            }

            // voOrgId and voOrgType are the values passed to the two extra statistics calls below.
            long voOrgId = orgInfoEntity.getId();
            int voOrgType = OrgTypeEnum.corp.getIndex();

            // 只统计门店, 其他组织跳过
            if (orgInfoEntity instanceof ShopInfoEntity) {
                voOrgType = OrgTypeEnum.shop.getIndex();
            } else {
                if (!(orgInfoEntity instanceof ShopInfoEntity)) {
                    continue;
                }
                voOrgType = OrgTypeEnum.corp.getIndex();
            }

            vo.setOrgId(orderEntity.getOrgId());
            vo.setOrgType(orderEntity.getOrgType());
            vo.setOrgName(orgInfoEntity.getName());
            // Summed amounts are divided by 100, e.g. a summed payment of 123456 becomes 1234.56.
            vo.setPayment(orderEntity.getPayment() * 1.0 / 100);
            vo.setActualPayment(orderEntity.getActualPayment() * 1.0 / 100);
            vo.setOrderCount(orderEntity.getCount());

            // Audited actual payment for this shop over the same window, also divided by 100
            // below; the final argument 2 is passed as is.
            long apa = _msgStatsLogic.statsShopActualPayment(voOrgId, voOrgType, bookStartTime, bookEndTime, 2);

            vo.setActualPaymentByAudit(apa * 1.0 / 100);

            // Number of workers the statistics logic reports for this shop in the window.
            int workscount = _msgStatsLogic.statsShopWorkers(voOrgId, voOrgType, bookStartTime, bookEndTime);
            vo.setHouseWorkerCount(workscount);

            voList.add(vo);
        }

        return voList;
    }

    /**
     * 公司端 : 公司、门店 产值统计
     *
     * @param request
     * @param cookie
     * @param queryString {
     *                    orgId : 机构id
     *                    orgType : 机构类型
     *                    bookStartTime : 开始时间
     *                    bookEndTime : 结束时间
     *                    }
     * @return
     */
    @POST
    @Path("payment/shops")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.stats.corp.payment")
    @PermissionName("公司的门店产值统计")
    public MsgResponse statsShopPayment(@Context HttpRequest request,
                                        @HeaderParam("Authorization") String cookie,
                                        String queryString) {
        // Returns the shop VOs as data with code 0. Each failed check returns -1 with its own
        // message, and an exception gives RESPONSE_CODE_SYS_ERROR with its message.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // 登录校验
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            Long bookStartTime = queryObj.getLong("bookStartTime");
            Long bookEndTime = queryObj.getLong("bookEndTime");

            if (bookStartTime == null || bookEndTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择时间范围");
                return msg;
            }

            if (orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // 该接口只能企业调用
            if (orgType != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("请使用公司账号");
                return msg;
            }

            // 只能统计本公司
            if (!Objects.equals(orgId, loginUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("没有权限");
                return msg;
            }

            // Reached only when orgId equals the caller's corpId, so a company can see only its
            // own shops.
            List<OrderPaymentStatsVO> voList = statsShopPayment(orgId, orgType, bookStartTime, bookEndTime);

            for (OrderPaymentStatsVO vo : voList) {

                msg.getData().add(vo);
            }

            return msg;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * 导出excel 公司端 : 公司、门店 产值统计
     *
     * @param request
     * @param cookie
     * @param queryString {
     *                    orgId : 机构id
     *                    orgType : 机构类型
     *                    bookStartTime : 开始时间
     *                    bookEndTime : 结束时间
     *                    }
     * @return
     */
    @POST
    @Path("payment/shops/exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.stats.corp.payment")
    @PermissionName("公司的门店产值统计")
    public Response statsShopPayment4ExportExcel(@Context HttpRequest request,
                                                 @HeaderParam("Authorization") String cookie,
                                                 String queryString) {
        // Runs the same checks as the JSON endpoint, but every failure, including a failed login,
        // returns 403 Forbidden with no body; the message put on msg is not part of the response.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // 登录校验
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                logger.error("导出错误:{}", "请登陆");
                return Response.status(Response.Status.FORBIDDEN).build();

            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            Long bookStartTime = queryObj.getLong("bookStartTime");
            Long bookEndTime = queryObj.getLong("bookEndTime");

            if (bookStartTime == null || bookEndTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择时间范围");
                return Response.status(Response.Status.FORBIDDEN).build();

            }

            // The file name joins both bounds formatted by TimeUtils.formatYMDTime with "-", and
            // ".xls" is appended below.
            String timeString = TimeUtils.formatYMDTime(bookStartTime) + "-" + TimeUtils.formatYMDTime(bookEndTime);

            if (orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return Response.status(Response.Status.FORBIDDEN).build();

            }

            // 该接口只能企业调用
            if (orgType != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("请使用公司账号");
                return Response.status(Response.Status.FORBIDDEN).build();

            }

            // 只能统计本公司
            if (!Objects.equals(orgId, loginUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("没有权限");
                return Response.status(Response.Status.FORBIDDEN).build();
            }


            // excel
            Workbook sheetWork = new HSSFWorkbook();
            // Row 0 is taken by the header, so data rows start at index 1.
            int index = 0;
            Sheet sheet = sheetWork.createSheet();

            // 表头
            createSheetHeaderForOrder(sheet);
            index = 1;

            // Same rows as the JSON endpoint, one spreadsheet row per shop.
            List<OrderPaymentStatsVO> voList = statsShopPayment(orgId, orgType, bookStartTime, bookEndTime);

            for (OrderPaymentStatsVO vo : voList) {
                Row row = sheet.createRow(index++);
                createSheetDataForOrder(row, vo);

            }

            logger.info("开始下载");
            // excle 操作
            StreamingOutput stream = new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    // The workbook is written only when the framework streams the response, after
                    // this method has returned; a write failure surfaces as a
                    // WebApplicationException.
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };

            // Sent as application/octet-stream with an attachment content-disposition, so the
            // client saves it under the time-range name.
            String fileName = timeString + ".xls"; // 文件名
            String headString = "attachment; filename=\"%s\"";
            return Response.ok(
                    stream,
                    "application/octet-stream").header(
                    "content-disposition",
                    String.format(headString, fileName)).build();

        } catch (Exception e) {
            // An exception while parsing, querying or building the sheet gives a 500 with no body;
            // the message is only logged.
            logger.error(e.getMessage(), e);

            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            logger.error("error:{}", msg.getMsg());

            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * 订单excel 导出表头
     *
     * @param sheet
     */
    private void createSheetHeaderForOrder(Sheet sheet) {
        // Writes the six column titles into row 0: shop name, total output, actual receipts,
        // audited output, order count and worker count. createSheetDataForOrder fills its cells in
        // this same order.
        int index = 0;
        int comn = 0;

        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(comn++);
        cell.setCellValue("门店名称");

        cell = headRow.createCell(comn++);
        cell.setCellValue("总产值");

        cell = headRow.createCell(comn++);
        cell.setCellValue("实际收款");

        cell = headRow.createCell(comn++);
        cell.setCellValue("核销产值");

        cell = headRow.createCell(comn++);
        cell.setCellValue("总订单数量");

        cell = headRow.createCell(comn++);
        cell.setCellValue("员工数量");
    }

    /**
     * 产值统计excel 数据填充
     *
     * @param row
     * @param vo
     */
    private void createSheetDataForOrder(Row row, OrderPaymentStatsVO vo) {
        // The three amounts are written as text with two decimals, e.g. 1234.5 becomes "1234.50";
        // the order and worker counts are written as numeric cells.
        int comn = 0;
        Cell cell = row.createCell(comn++);
        cell.setCellValue(vo.getOrgName());

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", vo.getPayment() * 1.0));

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", vo.getActualPayment() * 1.0));

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", vo.getActualPaymentByAudit() * 1.0));

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getOrderCount().longValue());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getHouseWorkerCount().intValue());
    }


}
