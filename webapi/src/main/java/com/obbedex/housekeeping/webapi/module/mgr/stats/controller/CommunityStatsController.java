/*
 * Reports order payment totals per residential community for the logged-in user's corp, through
 * two POST endpoints. One returns the figures as a JSON list and the other as an .xls download.
 * Both endpoints parse a JSON body, check the login and the required fields, then call the shared
 * helper statsDistrictPayment. That helper runs one grouped query over finished orders that passed
 * both audits, then makes a further stats call for each grouped row to get its audited payment.
 * The export builds the whole workbook in memory first and only writes it out when the response
 * body is streamed.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.stats.logic.IMgrStatsLogic;
import com.obbedex.housekeeping.webapi.module.mgr.stats.vo.OrderPaymentStatsVO2;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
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

@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/community")
@Produces(MediaType.APPLICATION_JSON)
public class CommunityStatsController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger((CommunityStatsController.class));

    /**
     * Order logic whose DAO runs the grouped payment query in statsDistrictPayment.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
  
    /**
     * Supplies the audited actual payment for one community at a time, called once per grouped
     * row.
     */
    @Inject
    IMgrStatsLogic _msgStatsLogic;

    /**
     * Builds one VO per community that has finished, audit-passed and financially audit-passed
     * orders booked within the time range and matching the location filters; amounts are returned
     * as stored values divided by 100.
     */
    private List<OrderPaymentStatsVO2> statsDistrictPayment(Long corpId,
                                                            String provice, String city, String district, String community,
                                                            Long bookStartTime, Long bookEndTime
    ) {
        // Page 0 with a page size of one million asks for all grouped rows in a single page, up to
        // that cap.
        Integer pageNum = 0;
        Integer pageSize = 1000000;
        // Both time bounds come from the caller; the endpoints reject a request before this point
        // if either one is missing.
        Wheres wheres = Wheres.where()
                .gt("bookTime", bookStartTime).lt("bookTime", bookEndTime);
        // The community filter uses like, not equal, while corp, province, city and district are
        // matched with equal.
        wheres = wheres.equal("corpId", corpId)
                .equal("customerProvince", provice).equal("customerCity", city).equal("customerDistrict", district).like("customerCommunity", community);
        wheres = wheres.equal("orderProgress", Order4ProgressEnum.finished.getIndex()).equal("auditState", AuditStateEnum.Pass.getIndex()).equal("financialAuditState", AuditStateEnum.Pass.getIndex());
        // The select aliases map the aggregate columns onto entity properties, so each returned
        // entity carries count, payment and actualPayment sums. Grouping by province, city,
        // district and community gives one row per community within its district.
        List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class,
                wheres,
                null,
                "customer_community as customerCommunity,customer_district as customerDistrict, count(id) as count,sum(actual_payment) as actualPayment,sum(payment) as payment",
                "group by customer_province,customer_city,customer_district,customer_community",
                pageNum, pageSize);


        List<OrderPaymentStatsVO2> voList = Lists.newArrayList();
        for (HouseServiceOrderEntity orderEntity : lists) {
            // Grouped rows with a null or empty community name are dropped, so orders lacking a
            // community never appear in either output.
            if (StringUtils.isEmpty(orderEntity.getCustomerCommunity())){
                continue;
            }
            OrderPaymentStatsVO2 vo = new OrderPaymentStatsVO2();
            vo.setDistrict(orderEntity.getCustomerDistrict());
            vo.setCommunityName(orderEntity.getCustomerCommunity());
            // Multiplying by 1.0 makes the division floating point; for example 12345 gives
            // 123.45, where integer division would give 123 and lose the fraction.
            vo.setPayment((orderEntity.getPayment().longValue() * 1.0) / 100);
            vo.setActualPayment((orderEntity.getActualPayment().longValue() * 1.0) / 100);
            vo.setOrderCount(orderEntity.getCount());

            // Called once per grouped row with this row's district and community, so each row gets
            // its own community's figure.
            long apa = _msgStatsLogic.statsCommunityActualPayment(
                    corpId, provice, city, orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity(),
                    bookStartTime, bookEndTime, 2);
            // The audited figure is scaled by 100 in the same way, so it lines up with payment and
            // actualPayment.
            vo.setActualPaymentByAudit((apa * 1.0) / 100);
            // Worker count is always reported as zero here.
            vo.setHouseWorkerCount(0);

            voList.add(vo);
        }
        return voList;
    }

    /**
     * Returns code 0 with the VO list on success, -1 with a prompt when the time range or city is
     * missing, and the system-error code when an exception occurs. District and community are
     * optional for this endpoint.
     */
    @POST
    @Path("payment/community")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.stats.community.payment")
    @PermissionName("小区产值统计")
    public MsgResponse statsCommunityPayment(
            @Context HttpRequest request,
            @HeaderParam("Authorization") String cookie,
            String queryString
    ) {

        // These defaults stand unless a check below or the catch block overwrites them.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // checkLogin fills msg itself when the check fails, so it is returned unchanged.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            String province = queryObj.getString("province");
            String city = queryObj.getString("city");
            String district = queryObj.getString("district");
            String community = queryObj.getString("community");
            Long bookStartTime = queryObj.getLong("bookStartTime");
            Long bookEndTime = queryObj.getLong("bookEndTime");

            if (bookStartTime == null || bookEndTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择时间范围");
                return msg;
            }
            // Province and city are both required; district may be absent here, unlike in the
            // export.
            if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)) {
                msg.setCode(-1L);
                msg.setMsg("请选择城市");
                return msg;
            }


            List<OrderPaymentStatsVO2> voList = statsDistrictPayment(
                    loginUser.getCorpId(),
                    province, city, district, community,
                    bookStartTime, bookEndTime);


            // Rows are appended to the response data in the order the helper produced them.
            for (OrderPaymentStatsVO2 vo : voList) {
                msg.getData().add(vo);
            }

        } catch (Exception e) {
            // Any failure, including a body that cannot be parsed, ends up here and is reported
            // through the response message, not as an HTTP error status.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }

    /**
     * Streams an .xls file of the same per-community rows. On failure it returns a bare status
     * with no body: FORBIDDEN for login or validation problems and INTERNAL_SERVER_ERROR for
     * exceptions. The messages set on msg are only logged or dropped, never sent.
     */
    @POST
    @Path("payment/community/exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mgr.stats.community.payment")
    @PermissionName("小区产值统计")
    public Response statsShopPayment4ExportExcel(
            @Context HttpRequest request,
            @HeaderParam("Authorization") String cookie,
            String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                logger.error("导出错误:{}", "请登陆");
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));;

            String province = queryObj.getString("province");
            String city = queryObj.getString("city");
            String district = queryObj.getString("district");
            String community = queryObj.getString("community");
            Long bookStartTime = queryObj.getLong("bookStartTime");
            Long bookEndTime = queryObj.getLong("bookEndTime");

            if (bookStartTime == null || bookEndTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择时间范围");
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            // The formatted start and end dates, joined by '-', become the download file name.
            String timeString = TimeUtils.formatYMDTime(bookStartTime) + '-' + TimeUtils.formatYMDTime(bookEndTime);

            // The export also requires district, so it cannot cover a whole city in one file.
            if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)  || StringUtils.isEmpty(district)) {
                msg.setCode(-1L);
                msg.setMsg("请选择地区");
                return Response.status(Response.Status.FORBIDDEN).build();
            }


            // HSSFWorkbook writes the binary .xls format, which matches the extension given in the
            // file name. It is declared final so the anonymous StreamingOutput below can capture
            // it.
            final Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            createSheetHeaderForOrder(sheet);


            // Row 0 holds the header, so data rows start at 1.
            index = 1;


            List<OrderPaymentStatsVO2> voList = statsDistrictPayment(
                    loginUser.getCorpId(),
                    province, city, district, community,
                    bookStartTime, bookEndTime);

            for (OrderPaymentStatsVO2 vo : voList) {
                Row row = sheet.createRow(index++);
                createSheetDataForOrder(row, vo);
            }

            logger.info("开始下载");

            // The workbook is written only when the container serializes the response, after this
            // method has returned. Errors raised at that point are wrapped in
            // WebApplicationException because the catch block below no longer applies.
            StreamingOutput stream = new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };

            String fileName = timeString + ".xls";
            String headString = "attachment; filename=\"%s\"";
            // The content-disposition header asks the client to save the body as an attachment
            // under the time-range file name.
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM).header(
                    "content-disposition", String.format(headString, fileName)).build();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            logger.error("error:{}", msg.getMsg());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Writes the six column titles into row 0. Their order must match the cell order in
     * createSheetDataForOrder, or values will sit under the wrong titles.
     */
    private void createSheetHeaderForOrder(Sheet sheet) {
        int index = 0;
        int comn = 0;
        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(comn++);
        cell.setCellValue("区/县");

        cell = headRow.createCell(comn++);
        cell.setCellValue("小区名称");

        cell = headRow.createCell(comn++);
        cell.setCellValue("总产值");

        cell = headRow.createCell(comn++);
        cell.setCellValue("实际收款");

        cell = headRow.createCell(comn++);
        cell.setCellValue("核销产值");

        cell = headRow.createCell(comn++);
        cell.setCellValue("总订单数量");
    }

    /**
     * Fills one row with district, community, the three amounts and the order count, in header
     * order.
     */
    private void createSheetDataForOrder(Row row, OrderPaymentStatsVO2 vo) {
        int comn = 0;
        Cell cell = row.createCell(comn++);
        cell.setCellValue(vo.getDistrict());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getCommunityName());

        // amounts in the VO are already converted from cents
        cell = row.createCell(comn++);
        // Amounts are stored as text with two decimals, not as numeric cells; String.format
        // without a locale uses the JVM default, which can change the decimal separator.
        cell.setCellValue(String.format("%.2f", vo.getPayment()));

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", vo.getActualPayment()));

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", vo.getActualPaymentByAudit()));

        cell = row.createCell(comn++);
        // The order count is the only numeric cell in the row.
        cell.setCellValue(vo.getOrderCount().longValue());
    }
    
}
