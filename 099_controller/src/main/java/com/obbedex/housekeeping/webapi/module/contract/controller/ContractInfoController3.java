/*
 * Serves contract maintenance endpoints under /homekeepingmgr/contract3: an Excel export of
 * contract collection records and several key-gated bulk jobs. Each endpoint resolves the caller
 * from the Authorization header with getUserByToken and checkLogin. The export then builds an
 * in-memory .xls from the list that ContractInfoController.findContractList fills. The job
 * endpoints instead, when the body's keys field matches, queue work on MyAppServiceImpl's executor
 * scoped to the caller's corpId. Those jobs page through tables 1000 rows at a time, delete
 * test-user electrical orders with their children or mark fully paid contracts and their service
 * orders as audit-passed, and flush caches once at the end.
 */
package com.obbedex.housekeeping.webapi.module.contract.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;

import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no request state of its own; _orgLogic and _globalService, used below but not declared
 * here, are inherited fields.
 */
@NettyController
@PermissionName("合同")
@Path("/homekeepingmgr/contract3")
@Produces({MediaType.APPLICATION_JSON})
public class ContractInfoController3 extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ContractInfoController3.class);

    // Guice-injected DB logic services, used both by request threads and by the executor jobs
    // those requests start.
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    @Inject
    IUserLogic _userLogic;


    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;


    @Inject
    IContractGoodsLinkDBLogic _contractGoodsLinkLogic;

    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;

    // Supplies the finance in/out log whose operation time and user are copied onto contracts that
    // autoContractAudit marks as passed.
    @Inject
    IFinanceIOLogDBLogic _financeIOLogLogic;

    // Removes worker-order link rows whose orderId equals the service order's id. It deletes
    // nothing when the order, its id or its code is missing, even though the filter uses only the
    // id. Callers run it before deleting the service order itself.
    void deleteHouseWorkerOrder(HouseServiceOrderEntity houseOrder) {
        if (houseOrder == null || houseOrder.getId() == null)
            return;

        if (StringUtils.isEmpty(houseOrder.getCode())) {
            return;
        }
        // deleteWhere removes every matching link, so an order with zero links is simply a no-op.
        Wheres wheres = Wheres.where().equal("orderId", houseOrder.getId());
        _houseWorkerOrderLinkLogic.deleteWhere(HouseWorkerOrderLinkEntity.class, wheres);
    }

    void deleteOrder4Contract(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(contractInfo.getCode())) {
            return;
        }
        List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getOrderByContract(contractInfo.getCorpId(), contractInfo.getCode());
        if (lists == null || lists.isEmpty()) {
            return;
        }
        for (HouseServiceOrderEntity order : lists) {
            deleteHouseWorkerOrder(order);
            _houseServiceOrderLogic.delete(order);
        }
        logger.info("删除合同{}的订单数量:{}", contractInfo.getCode(), lists.size());

    }

    void deleteContractGoods(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(contractInfo.getCode())) {
            return;
        }
        Wheres wheres = Wheres.where().equal("contractId", contractInfo.getId());
        long ncount = _contractGoodsLinkLogic.deleteWhere(ContractGoodsLinkEntity.class, wheres);
        logger.info("删除合同{}的产品数量:{}", contractInfo.getCode(), ncount);

    }

    // Deletes a corp's electrical orders placed by org WeChat users flagged as test, together with
    // each order's service orders and their worker links. It returns at once on a null or
    // non-positive corpId. It runs on an executor thread, so the log lines are the only progress
    // report.
    void deleteElectricalOrderData(Long corpId) {
        if (corpId == null || corpId < 1L) {
            return;
        }
        // A page shorter than pageSize ends the loop; a page of exactly 1000 forces one more
        // query, which may come back empty and break.
        Integer pageSize = 1000;
        // pageNum stays 0 for every query, because the id > lastId filter moves the window instead
        // of a page index.
        Integer pageNum = 0;
        Wheres wheres = Wheres.where().equal("corpId", corpId).equal("customerType", UserTypeEnum.wechatUser4Org.getIndex())
                .orderAsc("id");
        List<OrgElectricalOrderEntity> lists;
        int ncount = 0;
        // Starting at 0 makes the first query take ids above 0; if that page ends at id 4210, the
        // next query asks for id > 4210.
        Long lastId = 0L;

        do {
            // Each pass reads the first 1000 rows, sorted by id, after the last id seen, so rows
            // deleted in the previous pass do not shift the next page.
            lists = _electricalOrderLogic.findWhere(OrgElectricalOrderEntity.class,
                    Wheres.where().equal("corpId", corpId).equal("customerType", UserTypeEnum.wechatUser4Org.getIndex())
                            .gt("id", lastId).orderAsc("id"), pageNum, pageSize);
            if (lists == null || lists.isEmpty()) {
                break;
            }
            for (OrgElectricalOrderEntity eorder : lists) {
                // lastId advances before any skip, so orders that are kept (non-test users,
                // unresolved customers) are never read again.
                lastId = eorder.getId();
                // Repeats the query's customerType filter as a guard before the cast to
                // OrgUser4WechatEntity below.
                if (eorder.getCustomerType() != UserTypeEnum.wechatUser4Org.getIndex()) {
                    continue;
                }
                OrgUserEntity orgUser = _userLogic.getOrgUser(eorder.getCustomerId(), eorder.getCustomerType(), true);
                // Orders whose customer cannot be resolved are kept.
                if (orgUser == null) {
                    continue;
                }
                // 只删除测试微信用户的订单
                OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity) orgUser;
                // A null isTest or any value other than 1 keeps the order.
                if (wechatUser.getIsTest() == null || wechatUser.getIsTest() != 1)
                    continue;

                // Service orders are matched by the electrical order's code within the same corp;
                // each loses its worker links first, then is deleted itself.
                List<HouseServiceOrderEntity> serviceOrderList = _houseServiceOrderLogic.getOrderByElectricalOrder(corpId, eorder.getCode());

                if (serviceOrderList != null) {
                    for (HouseServiceOrderEntity serviceOrder : serviceOrderList) {
                        deleteHouseWorkerOrder(serviceOrder);
                        _houseServiceOrderLogic.delete(serviceOrder);
                    }
                }
                // The electrical order is deleted only after all of its service orders.
                _electricalOrderLogic.delete(eorder);
                ncount++;
                // Logs every 100th deletion: 250 deletions log at 100 and 200, and the final total
                // is logged after the loop.
                if (ncount % 100 == 0) {
                    logger.info("已删电商订单数量:{}", ncount);
                }
            }
        } while (lists.size() >= pageSize);
        // Caches for both order tables are flushed once after the loop rather than per deletion.
        _houseServiceOrderLogic.delAllCache();
        _electricalOrderLogic.delAllCache();
        logger.info("删除电商订单数量:{}", ncount);

    }

    // Writes one header row at row 0 with sixteen columns. Their order must match
    // createSheetDataForContract cell for cell, and exportExcel starts data at row 1.
    public static void createSheetHeaderForContract(final Sheet sheet) {
        // Post-increments place the header in row 0 and its cells in columns 0 through 15.
        int index = 0, comn = 0;
        {
            Row headRow = sheet.createRow(index++);
            Cell cell = headRow.createCell(comn++);
            cell.setCellValue("合同编码");
            cell = headRow.createCell(comn++);
            cell.setCellValue("门店");
            cell = headRow.createCell(comn++);
            cell.setCellValue("客户");

            cell = headRow.createCell(comn++);
            cell.setCellValue("创建时间");
            cell = headRow.createCell(comn++);
            cell.setCellValue("开始时间");
            cell = headRow.createCell(comn++);
            cell.setCellValue("结束时间");
            cell = headRow.createCell(comn++);
            cell.setCellValue("合同收款时间");

            cell = headRow.createCell(comn++);
            cell.setCellValue("收款人");

            cell = headRow.createCell(comn++);
            cell.setCellValue("合同地址");
            cell = headRow.createCell(comn++);
            cell.setCellValue("应收金额");
            cell = headRow.createCell(comn++);
            cell.setCellValue("实收金额");
            cell = headRow.createCell(comn++);
            cell.setCellValue("合同总次数");
            cell = headRow.createCell(comn++);
            cell.setCellValue("合同完成次数");
            cell = headRow.createCell(comn++);
            cell.setCellValue("合同状态");
            cell = headRow.createCell(comn++);
            cell.setCellValue("结算方式");
            cell = headRow.createCell(comn++);
            cell.setCellValue("备注");
        }
    }


    // Fills one data row from a ContractInfoVO in the header's column order. comn advances once
    // per cell, so adding or removing a column here needs the same change in the header.
    public static void createSheetDataForContract(final Row row, ContractInfoVO vo) {
        int comn = 0;
        Cell cell = row.createCell(comn++);
        cell.setCellValue(vo.getCode());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getOrgName());
        // The customer cell stays blank when the VO has no org user; otherwise it holds name and
        // phone joined by a space.
        cell = row.createCell(comn++);

        if (vo.getOrgUser() != null) {
            cell.setCellValue(vo.getOrgUser().getUserName() + " " + vo.getOrgUser().getTel());
        }


        cell = row.createCell(comn++);
        cell.setCellValue(TimeUtils.formatYMDTime(vo.getCreateTime()));
        cell = row.createCell(comn++);
        cell.setCellValue(TimeUtils.formatYMDTime(vo.getStartTime()));
        cell = row.createCell(comn++);
        cell.setCellValue(TimeUtils.formatYMDTime(vo.getEndTime()));
        cell = row.createCell(comn++);
        // Pre-set to an empty string; only an audit time above 100 is formatted, so null or 0
        // leaves the cell blank.
        cell.setCellValue("");
        if (vo.getAuditTime() != null && vo.getAuditTime() > 100L)
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getAuditTime()));

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getAuditUserName());
        cell = row.createCell(comn++);
        // The address cell starts empty and is overwritten below with the joined address.
        cell.setCellValue("");
        String cAddress = vo.getProvince() + vo.getCity() + vo.getDistrict();
        // StringUtils.contains is false when either side is null. Community "A Garden" with
        // address "A Garden 3-201" appends only the address; with address "3-201" the result ends
        // in "A Garden3-201".
        if (StringUtils.contains(vo.getAddress(), vo.getCommunity())) {
            cAddress += vo.getAddress();
        } else {
            // defaultString turns a null community or address into an empty string before joining.
            cAddress += (StringUtils.defaultString(vo.getCommunity()) + StringUtils.defaultString(vo.getAddress()));
        }
        cell.setCellValue(cAddress);
        cell = row.createCell(comn++);
        // Amounts are written as two-decimal text, not numeric cells: 1234.5 becomes "1234.50".
        cell.setCellValue(String.format("%.2f", vo.getPayment()));
        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", vo.getActualPayment()));
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getTotalWorkTimes());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getFinishedTimes());
        cell = row.createCell(comn++);
        // The state cell stays empty when ContractStateEnum.valueOf returns null for the stored
        // state.
        cell.setCellValue("");
        ContractStateEnum stateEnum = ContractStateEnum.valueOf(vo.getContractState());
        if (stateEnum != null)
            cell.setCellValue(stateEnum.getDesc());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getSettlementMethod());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getDesc1());
    }


    // Exports contracts matching queryString as an .xls attachment. A failed login yields a bare
    // 403. Any exception is logged and the client gets a bare 500; the message set on msg is not
    // sent.
    @POST
    @Path("audit/exportExcel")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.exportExcel")
    @PermissionName(value = "合同收款导出")
    public Response exportExcel(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            List<ContractInfoVO> volist = Lists.newArrayList();


            // Fills volist in place, using the filter in queryString and the login user for scope.
            ContractInfoController.findContractList(_contractInfoDBLogic, _orgLogic, _userLogic, loginUser,
                    queryString, volist, msg);


            // The whole workbook is built in memory before responding. An HSSF sheet holds at most
            // 65536 rows, which is the header plus 65535 contracts.
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            createSheetHeaderForContract(sheet);
            // Data starts at row 1 because row 0 holds the header.
            index = 1;
            for (ContractInfoVO vo : volist) {
                Row row = sheet.createRow(index++);
                createSheetDataForContract(row, vo);
            }
            logger.info("开始下载");
            // Runs when the container writes the response, after this method has returned; write
            // failures surface as WebApplicationException.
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

            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());

            // The file name carries the current date from TimeUtils.formatYMDTime plus the .xls
            // extension, and is placed in an attachment content-disposition header.
            String fileName = "合同收款-" + timeString + ".xls";
            final String headString = "attachment; filename=\"%s\"";

            return Response
                    .ok(stream, "application/octet-stream")
                    .header("content-disposition", String.format(headString, fileName)).build();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }


    // Checks login and parses the JSON body. A missing or empty keys field returns code -2;
    // otherwise the response keeps code 0 whether or not keys matched.
    @POST
    @Path("deleteContractData")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.deleteData")
    @PermissionName(value = "合同-删除合同数据")
    public MsgResponse deleteContractData(@Context HttpRequest request,
                                          @HeaderParam("Authorization") String cookie,
                                          String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            logger.info("删除合同数据-开始");

            // A body that fails to parse throws, and the catch block reports it as
            // RESPONSE_CODE_SYS_ERROR.
            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }
            if (keys.equals("REPLACE_WITH_ADMIN_KEY")) {
                MyAppServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


    // Same request handling as deleteContractData: login check, JSON body, code -2 for an empty
    // keys field, code 0 otherwise.
    @POST
    @Path("deleteServiceOrderData")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.deleteServiceOrderData")
    @PermissionName(value = "合同-删除散单数据")
    public MsgResponse deleteServiceOrderData(@Context HttpRequest request,
                                              @HeaderParam("Authorization") String cookie,
                                              String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            logger.info("删除散单数据-开始");

            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }
            if (keys.equals("REPLACE_WITH_ADMIN_KEY")) {
                MyAppServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


    // Queues deleteElectricalOrderData for the caller's corp when keys matches the fixed string in
    // the code. The response returns before the job runs, so code 0 does not report the job's
    // outcome, and job failures never reach the client.
    @POST
    @Path("deleteElectricalOrderData")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.deleteElectricalOrderData")
    @PermissionName(value = "合同-删除电商订单数据")
    public MsgResponse deleteElectricalOrderData(@Context HttpRequest request,
                                                 @HeaderParam("Authorization") String cookie,
                                                 String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            logger.info("删除电商订单数据-开始");

            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }
            if (keys.equals("REPLACE_WITH_ADMIN_KEY")) {
                MyAppServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // corpId comes from the logged-in user, so the job touches only that
                        // corp's rows.
                        deleteElectricalOrderData(platformUser.getCorpId());
                    }
                });
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    // Scans a corp's contracts with actualPayment above 100 in id order. Contracts in execute or
    // finished state that are not Rejected and have actualPayment at least equal to payment get
    // their audit state set to Pass if needed. Each of their service orders not yet Pass is marked
    // financially passed, and its worker-link info is refreshed.
    void autoContractAudit(Long corpId) {
        if (corpId == null || corpId < 1L) {
            return;
        }
        Integer pageSize = 1000;
        Integer pageNum = 0;

        // Offset paging is stable here because the job only writes audit fields, so no row leaves
        // or enters this filter between pages.
        Wheres wheres = Wheres.where().equal("corpId", corpId).gt("actualPayment", 100).orderAsc("id");

        int ncount = 0;
        List<ContractInfoEntity> lists;
        do {

            // Post-increment walks pages 0, 1, 2 and so on with the same filter.
            lists = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, wheres, pageNum++, pageSize);

            if (lists == null || lists.isEmpty()) {
                break;
            }
            for (ContractInfoEntity contractInfo : lists) {
                if (contractInfo.getPayment() == null || contractInfo.getActualPayment() == null) {
                    continue;
                }
                // Only execute or finished contracts go on. Among them, Rejected is skipped, while
                // a null audit state proceeds.
                if ((contractInfo.getContractState() == ContractStateEnum.execute.getIndex()
                        || contractInfo.getContractState() == ContractStateEnum.finished.getIndex())) {
                    if (contractInfo.getAuditState() != null
                            && contractInfo.getAuditState() == AuditStateEnum.Rejected.getIndex()) {
                        continue;
                    }
                } else {
                    continue;
                }
                // With payment 3000, an actualPayment of 2800 is skipped and 3000 proceeds.
                if (contractInfo.getActualPayment() < contractInfo.getPayment()) {
                    continue;
                }
                FinanceIOLogEntity lastfioLog = null;
                // The first entry returned, if any, provides the time and user stamped on the
                // contract audit.
                List<FinanceIOLogEntity> iologList =
                        _financeIOLogLogic.getContractLogList(contractInfo.getId(), 0, 0, 2);
                if (iologList != null && iologList.size() > 0) {
                    lastfioLog = iologList.get(0);
                }
                // Only a non-null audit state other than Pass is rewritten; a null audit state
                // leaves the contract row unchanged.
                if (contractInfo.getAuditState() != null
                        && contractInfo.getAuditState() != AuditStateEnum.Pass.getIndex()) {
                    // 更新合同信息为已收款
                    ContractInfoEntity contractInfo1 = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfo);
                    // The setters run on contractInfo1, not contractInfo, so the order loop below
                    // still sees the audit state as loaded.
                    contractInfo1.setAuditState(AuditStateEnum.Pass.getIndex());
                    // Defaults are user 0 and the current time, replaced by the log's doTime and
                    // doUserId when a log exists.
                    contractInfo1.setAuditUser(0L);
                    contractInfo1.setAuditTime(System.currentTimeMillis());
                    if (lastfioLog != null) {
                        // 有收支记录时使用其操作时间和操作人
                        contractInfo1.setAuditTime(lastfioLog.getDoTime());
                        contractInfo1.setAuditUser(lastfioLog.getDoUserId());
                    }
                    _contractInfoDBLogic.update(contractInfo1);
                }
                // A contract with no service orders moves straight to the next one and skips the
                // progress log below.
                List<HouseServiceOrderEntity> serviceOrderList =
                        _houseServiceOrderLogic.getOrderByContract(corpId, contractInfo.getCode());
                if (serviceOrderList == null || serviceOrderList.isEmpty()) {
                    continue;
                }
                for (HouseServiceOrderEntity serviceOrder : serviceOrderList) {
                    // Orders already passed are left untouched, so running the job again does not
                    // rewrite them.
                    if (serviceOrder.getFinancialAuditState() != null && serviceOrder.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) {
                        continue;
                    }
                    HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(serviceOrder);
                    //更新散单信息为已收款
                    updateOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
                    updateOrder.setFinancialAuditTime(System.currentTimeMillis());
                    updateOrder.setFinancialAuditUser(0L);
                    // Copies the contract's audit time and user only when the loaded contract was
                    // already Pass. A contract passed just above still yields the current time and
                    // user 0 on its orders.
                    if (contractInfo.getAuditState() != null && contractInfo.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                        updateOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
                        updateOrder.setFinancialAuditTime(contractInfo.getAuditTime());
                        updateOrder.setFinancialAuditUser(contractInfo.getAuditUser());
                    }
                    _houseServiceOrderLogic.update(updateOrder);
                    // Cache cleanup runs per updated order here, in addition to the table-wide
                    // flush after the loop.
                    _globalService.cleanCache(updateOrder);
                    // 刷新散单对应的作业信息
                    _houseWorkerOrderLinkLogic.updateOrderInfoByServiceOrder(serviceOrder.getCorpId(), serviceOrder.getCode());
                    // Counts updated service orders, not contracts.
                    ncount++;
                }
                // Checked once per contract, so a jump from 98 to 103 logs nothing, while a
                // contract that adds no updates at 100 logs again.
                if (ncount % 100 == 0) {
                    logger.info("自动收款订单数量:{}", ncount);
                }
            }
        } while (lists.size() >= pageSize);
        // Flushes the service-order and worker-link caches once after every page has been
        // processed.
        _houseServiceOrderLogic.delAllCache();
        _houseWorkerOrderLinkLogic.delAllCache();
        logger.info("自动收款订单数量:{}", ncount);
    }

    // Queues autoContractAudit for the caller's corp when keys matches the fixed string in the
    // code. The response returns at once with code 0 (or -2 for empty keys) and does not report
    // the job's result.
    @POST
    @Path("autoAuditContractOrder")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("org.contract.resetComputeData")
    @PermissionName(value = "合同订单-自动收款")
    public MsgResponse autoAuditContractOrder(@Context HttpRequest request,
                                              @HeaderParam("Authorization") String cookie,
                                              String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }


            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }
            if (keys.equals("REPLACE_WITH_ADMIN_KEY")) {
                MyAppServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {

                        autoContractAudit(platformUser.getCorpId());
                    }
                });
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

}
