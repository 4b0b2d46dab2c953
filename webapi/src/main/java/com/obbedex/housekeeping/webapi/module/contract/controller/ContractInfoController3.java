/*
 * Exposes POST endpoints that export contract collection data as an .xls download and start
 * background bulk jobs for the logged-in user's corporation. The jobs purge old closed contracts
 * with their service orders, worker links and goods links, purge old finished service orders that
 * have no contract, purge electrical orders placed by WeChat customers flagged as test users, and
 * re-sync order info for audited paid contracts. Each endpoint resolves the user from the
 * Authorization header. Each job endpoint hands work to a shared executor only when the body's
 * keys field equals one fixed literal, then replies at once. The job helpers read pages of 1000
 * rows, process each row, repeat while a full page came back, and finally clear the affected logic
 * caches.
 */
package com.obbedex.housekeeping.webapi.module.contract.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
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
@PermissionName("合同")
@Path("/homekeepingmgr/contract3")
@Produces("application/json")
public class ContractInfoController3 extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(ContractInfoController3.class);

    /**
     * Injected data-access logic; the background jobs call these from executor threads after the
     * request that started them has already returned.
     */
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
    @Inject
    IFinanceIOLogDBLogic _financeIOLogLogic;


    /**
     * Deletes the worker-order link rows whose orderId equals this service order's id; callers run
     * it before deleting the order itself. Nothing happens when the order, its id or its code is
     * null or empty.
     */
    void deleteHouseWorkerOrder(HouseServiceOrderEntity houseOrder) {
        if (houseOrder == null || houseOrder.getId() == null) {
            return;
        }
        if (StringUtils.isEmpty(houseOrder.getCode())) {
            return;
        }
        Wheres wheres = Wheres.where().equal("orderId", houseOrder.getId());
        _houseWorkerOrderLinkLogic.deleteWhere(HouseWorkerOrderLinkEntity.class, wheres);
    }

    /**
     * Finds the service orders tied to the contract by corpId and contract code, and for each
     * removes its worker links first and then the order. A contract without a code is skipped
     * because the lookup is keyed on the code.
     */
    void deleteOrder4Contract(ContractInfoEntity contractInfo) {
        if (contractInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(contractInfo.getCode())) {
            return;
        }
        List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getOrderByContract(contractInfo.getCorpId(),
                contractInfo.getCode());
        if (lists == null || lists.isEmpty()) {
            return;
        }
        for (HouseServiceOrderEntity order : lists) {
            deleteHouseWorkerOrder(order);
            _houseServiceOrderLogic.delete(order);
        }
        logger.info("删除合同{}的订单数量:{}", contractInfo.getCode(), lists.size());
    }

    /**
     * Deletes goods link rows whose contractId is this contract's id and logs the count that
     * deleteWhere returns. The empty-code guard matches deleteOrder4Contract even though the
     * filter itself uses the id.
     */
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

    /**
     * 删除ContractData
     */
    void deleteContractData(Long corpId) {
        // A null or non-positive corpId does nothing, so a user without a corporation can't widen
        // the delete.
        if (corpId == null || corpId < 1) {
            return;
        }
        // Fixed epoch-millisecond cutoff; only contracts whose endTime is strictly below it
        // qualify.
        long endTime = 1514736001000L;
        Integer pageSize = 1000;
        // pageNum stays 0 on purpose: each pass deletes every row it read, so re-reading page 0
        // returns the next batch. Example: 2500 matches are read as 1000, 1000, then 500, and the
        // 500-row page ends the loop.
        Integer pageNum = 0;
        Wheres wheres = Wheres.where().equal("corpId", corpId).lt("endTime", endTime).orderAsc("endTime");
        // ANDs the corp and cutoff filter with an OR group over contract states, so a contract
        // matches when its state is any of the listed indexes.
        wheres = wheres.and(Wheres.where().equal("contractState", ContractStateEnum.finished.getIndex())
                .orEqual("contractState", ContractStateEnum.discarded.getIndex())
                .orEqual("contractState", ContractStateEnum.abort.getIndex())
                .orEqual("contractState", ContractStateEnum.discarded.getIndex()));
        int ncount = 0;
        List<ContractInfoEntity> lists;
        do {
            lists = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, wheres, pageNum, pageSize);
            if (lists == null || lists.isEmpty()) {
                break;
            }
            for (ContractInfoEntity contractInfo : lists) {
                // Children go first: service orders with their worker links, then goods links,
                // then the contract row itself.
                deleteOrder4Contract(contractInfo);
                deleteContractGoods(contractInfo);
                _contractInfoDBLogic.delete(contractInfo);
                ncount++;
            }
        } while (lists.size() >= pageSize);
        // Caches are cleared once at the end, after rows were deleted straight through the logic
        // layer, so later cached lookups don't return removed orders or contracts.
        _houseServiceOrderLogic.delAllCache();
        _contractInfoDBLogic.delAllCache();
        logger.info("删除合同数量:{}", ncount);
    }

    /**
     * 删除ServiceOrderData
     */
    void deleteServiceOrderData(Long corpId) {
        if (corpId == null || corpId < 1) {
            return;
        }
        long endTime = 1514736001000L;
        Integer pageSize = 1000;
        // Stays 0 for the same reason as in deleteContractData: every row read is deleted, so page
        // 0 always holds the next batch.
        Integer pageNum = 0;
        // Targets finished orders whose contractNo is null, which are orders not attached to a
        // contract, booked before the same cutoff as the contract purge.
        Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                .isNull("contractNo").lt("bookTime", endTime).orderAsc("bookTime");
        int ncount = 0;
        List<HouseServiceOrderEntity> lists;
        do {
            lists = _houseServiceOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, pageNum, pageSize);
            if (lists == null || lists.isEmpty()) {
                break;
            }
            for (HouseServiceOrderEntity order : lists) {
                deleteHouseWorkerOrder(order);
                _houseServiceOrderLogic.delete(order);
                ncount++;
                // Logs progress every 100 deletions, e.g. at 100, 200 and 300.
                if (ncount % 100 == 0) {
                    logger.info("已删除散单数量:{}", ncount);
                }
            }
        } while (lists.size() >= pageSize);
        _houseServiceOrderLogic.delAllCache();
        logger.info("删除散单数量:{} 结束", ncount);
    }

    /**
     * 删除ElectricalOrderData
     */
    void deleteElectricalOrderData(Long corpId){
        if (corpId == null || corpId < 1) {
            return;
        }
        Integer pageSize = 1000;
        Integer pageNum = 0;
        Wheres wheres = Wheres.where().equal("corpId", corpId).equal("customerType", UserTypeEnum.wechatUser4Org.getIndex()).orderAsc("id");
        int ncount = 0;
        List<OrgElectricalOrderEntity> lists = null;
        // Keyset cursor. Unlike the other purges, rows failing the checks below stay in place, so
        // re-reading page 0 would return them again and again. Each query therefore asks only for
        // ids above the last one seen. Example: a page ending at id 5400 makes the next query
        // start at id > 5400.
        Long lastId = 0L;
        do {
            lists = _electricalOrderLogic.findWhere(OrgElectricalOrderEntity.class,
                    Wheres.where().equal("corpId", corpId).equal("customerType", UserTypeEnum.wechatUser4Org.getIndex())
                            .gt("id", lastId).orderAsc("id"), pageNum, pageSize);
            if (lists == null || lists.isEmpty()) {
                break;
            }
            for (OrgElectricalOrderEntity eorder : lists) {
                // The cursor advances before any continue, so skipped rows still move it forward.
                lastId = eorder.getId();
                // Repeats the customer-type check that the query already applies.
                if (eorder.getCustomerType().intValue() != UserTypeEnum.wechatUser4Org.getIndex()) {
                    continue;
                }
                // Loads the ordering customer; an order whose customer can't be found is left
                // alone.
                OrgUserEntity orgUser = _userLogic.getOrgUser(eorder.getCustomerId(), eorder.getCustomerType(), true);
                if (orgUser == null) {
                    continue;
                }
                // The cast relies on the wechatUser4Org customer type checked just above.
                OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity) orgUser;
                // Only customers whose isTest is exactly 1 qualify; null or any other value keeps
                // the order.
                if (wechatUser.getIsTest() == null || wechatUser.getIsTest() != 1) {
                    continue;
                }
                // Service orders spawned by this electrical order are found by its code and
                // removed, worker links first, before the electrical order is deleted.
                List<HouseServiceOrderEntity> serviceOrderList = _houseServiceOrderLogic.getOrderByElectricalOrder(corpId, eorder.getCode());
                if (serviceOrderList != null) {
                    for (HouseServiceOrderEntity serviceOrder : serviceOrderList) {
                        deleteHouseWorkerOrder(serviceOrder);
                        _houseServiceOrderLogic.delete(serviceOrder);
                    }
                }
                _electricalOrderLogic.delete(eorder);
                ncount++;
                if (ncount % 100 == 0) {
                    logger.info("已删电商订单数量:{}", ncount);
                }
            }
        } while (lists.size() >= pageSize);
        _houseServiceOrderLogic.delAllCache();
        _electricalOrderLogic.delAllCache();
        logger.info("删除电商订单数量:{}", ncount);
    }

    /**
     * Writes 16 header titles into row 0. Their order must match the cells
     * createSheetDataForContract writes, because both count columns from 0 and nothing else ties a
     * value to its title.
     */
    public static void createSheetHeaderForContract(Sheet sheet) {
        int index = 0;
        int comn = 0;
        Row headRow = sheet.createRow(index++);
        //header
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

    /**
     * Fills one data row with 16 cells in the same column order as the header.
     */
    public static void createSheetDataForContract(Row row, ContractInfoVO vo) {
        int comn = 0;
        Cell cell = row.createCell(comn++);
        cell.setCellValue(vo.getCode());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getOrgName());
        cell = row.createCell(comn++);
        // The customer cell is created but left blank when there is no org user; otherwise it
        // holds the name and phone separated by a space.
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
        // Starts blank and is overwritten only when auditTime is above 100, so null or tiny values
        // leave the collection time empty.
        cell.setCellValue("");
        if (vo.getAuditTime() != null && vo.getAuditTime() > 100) {
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getAuditTime()));
        }
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getAuditUserName());
        cell = row.createCell(comn++);
        cell.setCellValue("");
        // StringUtils.contains returns false when either argument is null. If the address already
        // contains the community name, only the address is appended so the name isn't repeated.
        // Example: community X with address X-5-101 gives province+city+district+X-5-101, while
        // address 5-101 gives province+city+district+X5-101.
        String cAddress = vo.getProvince() + vo.getCity() + vo.getDistrict();
        if (StringUtils.contains(vo.getAddress(), vo.getCommunity())) {
            cAddress += vo.getAddress();
        }
        else {
            cAddress += StringUtils.defaultString(vo.getCommunity()) + StringUtils.defaultString(vo.getAddress());
        }
        cell.setCellValue(cAddress);
        cell = row.createCell(comn++);
        // Amounts are written as two-decimal text, so the sheet stores them as strings, not
        // numbers.
        cell.setCellValue(String.format("%.2f", vo.getPayment()));

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", vo.getActualPayment()));

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getTotalWorkTimes());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getFinishedTimes());
        cell = row.createCell(comn++);
        // Blank by default; filled with the enum's description only when valueOf returns a match
        // for the stored state.
        cell.setCellValue("");
        ContractStateEnum stateEnum = ContractStateEnum.valueOf(vo.getContractState());
        if (stateEnum != null) {
            cell.setCellValue(stateEnum.getDesc());
        }
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getSettlementMethod());
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getDesc1());
    }

    /**
     * Builds the whole workbook in memory from the contract list matching the request's query
     * string, then returns it as a file attachment.
     */
    @POST
    @Path("audit/exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.contract.exportExcel")
    @PermissionName("合同收款导出")
    public Response exportExcel(@Context HttpRequest request, //
                                @HeaderParam(value = "Authorization") String cookie,
                                String queryString) {
        // msg is never sent from this endpoint; the client sees failures only as a bare 403 or 500
        // status with no body.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            final PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return Response.status(Response.Status.FORBIDDEN).build(); // 403 Resource content has forbidden.
            }

            List<ContractInfoVO> volist = Lists.newArrayList();
            // The export reads only volist after this call, so any filtering or paging of the list
            // is decided by findContractList using the query string.
            ContractInfoController.findContractList(_contractInfoDBLogic, _orgLogic, _userLogic, loginUser, queryString, volist, msg);

            // HSSFWorkbook writes the legacy .xls format, which matches the file extension below.
            // The header fills row 0 and data rows start at 1.
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            createSheetHeaderForContract(sheet);
            index = 1;
            for (ContractInfoVO vo : volist) {
                Row row = sheet.createRow(index++);
                createSheetDataForContract(row, vo);
            }

            logger.info("开始下载");
            // write runs later, when the JAX-RS runtime streams the response body after this
            // method has returned. Any write failure is rethrown as WebApplicationException.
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

            // The file name carries today's formatted date, so downloads from different days get
            // different names.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = "合同收款-" + timeString + ".xls";
            String headString = "attachment; filename=\"%s\"";
            return Response
                    .ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition", String.format(headString, fileName))
                    .build();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * 删除deleteContractData
     */
    @POST
    @Path("deleteContractData")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.contract.deleteData")
    @PermissionName("合同-删除合同数据")
    public MsgResponse deleteContractData(@Context HttpRequest request, //
                                         @HeaderParam(value = "Authorization") String cookie,
                                         String queryString) {
        // Starts the contract purge for the caller's corporation in the background. It replies
        // with code -2 when keys is empty and code 0 otherwise, whether or not a job was
        // scheduled, and never waits for or reports the job's outcome.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            final PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            logger.info("删除合同数据-开始");
            // A body that fastjson can't turn into an object, or a missing keys lookup target,
            // ends in the catch branch with the system error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }
            // Only an exact match schedules the job; any other non-empty value returns code 0 and
            // does nothing.
            if (keys.equals("ADMIN_KEY_PLACEHOLDER")) {
                // Runs on the shared global executor with the corpId taken from the user captured
                // at request time; an exception thrown inside run never reaches msg.
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        deleteContractData(platformUser.getCorpId());
                    }
                });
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
     * 删除 deleteServiceOrderData
     */
    @POST
    @Path("deleteServiceOrderData")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.contract.deleteServiceOrderData")
    @PermissionName("合同-删除散单数据")
    public MsgResponse deleteServiceOrderData(@Context HttpRequest request, //
                                          @HeaderParam(value = "Authorization") String cookie,
                                          String queryString) {
        // Same flow as deleteContractData, but schedules the purge of finished orders without a
        // contract.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            final PlatformUserEntity platformUser = getUserByToken(cookie);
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
            if (keys.equals("ADMIN_KEY_PLACEHOLDER")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        deleteServiceOrderData(platformUser.getCorpId());
                    }
                });
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /***
     * 删除电商订单 deleteElectricalOrderData
     */
    @POST
    @Path("deleteElectricalOrderData")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.contract.deleteElectricalOrderData")
    @PermissionName("合同-删除电商订单数据")
    public MsgResponse deleteElectricalOrderData(@Context HttpRequest request, //
                                               @HeaderParam(value = "Authorization") String cookie,
                                               String queryString) {
        // Same flow as deleteContractData, but schedules the purge of test-customer electrical
        // orders and their service orders.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            final PlatformUserEntity platformUser = getUserByToken(cookie);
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
            if (keys.equals("ADMIN_KEY_PLACEHOLDER")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        deleteElectricalOrderData(platformUser.getCorpId());
                    }
                });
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
     * For each contract in the corporation with audit state Pass and actualPayment above 100,
     * calls updateOrderInfo4Contract with its corpId and code. Rows aren't deleted here, so
     * pageNum++ steps through the pages, unlike the purges, which keep re-reading page 0.
     */
    void autoContractAudit(Long corpId){
        if (corpId == null || corpId < 1) {
            return;
        }
        Integer pageSize = 1000;
        Integer pageNum = 0;
        Wheres wheres = Wheres.where().equal("corpId", corpId).equal("auditState", AuditStateEnum.Pass.getIndex())
                .gt("actualPayment", 100).orderAsc("id");
        int ncount = 0;
        List<ContractInfoEntity> lists = null;
        do {
            lists = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, wheres, pageNum++, pageSize);
            if (lists == null || lists.isEmpty()) {
                break;
            }
            for (ContractInfoEntity contractInfo : lists) {
                // Contracts with a null payment or actualPayment are skipped and not counted.
                if (contractInfo.getPayment() == null || contractInfo.getActualPayment() == null) {
                    continue;
                }
                _contractInfoDBLogic.updateOrderInfo4Contract(contractInfo.getCorpId(), contractInfo.getCode());
                ncount++;
                // Logs progress every 10 synced contracts.
                if (ncount % 10 == 0) {
                    logger.info("合同订单 同步数量:{}", ncount);
                }
            }
        } while (lists.size() >= pageSize);
        // Afterwards clears the service-order and worker-link caches, but not the contract cache.
        _houseServiceOrderLogic.delAllCache();
        _houseWorkerOrderLinkLogic.delAllCache();
        logger.info("合同订单 同步数量数量:{} 完成", ncount);
    }
    /**
     * 自动收款
     */
    @POST
    @Path("autoAuditContractOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.contract.resetComputeData")
    @PermissionName("合同订单-自动收款")
    @NoPermession
    public MsgResponse autoAuditContractOrder(@Context HttpRequest request, //
                                              @HeaderParam(value = "Authorization") String cookie,
                                              String queryString) {
        // Same key-gated background flow as the delete endpoints, replying with an ObjMsgResponse
        // while autoContractAudit runs on the executor.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            final PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }
            if (keys.equals("ADMIN_KEY_PLACEHOLDER")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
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
            return msg;
        }
    }
}
