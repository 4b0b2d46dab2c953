/*
 * Serves the finance in/out log endpoints for the caller's corporation: listing records, either in
 * general or for a single contract, auditing a record, refunding a contract, and exporting records
 * to an .xls file. Each endpoint resolves the user from the Authorization header and parses the
 * JSON body with fastjson. It limits every query to the corporation of that user and reports
 * failures through the response code instead of throwing. Listing and export both go through
 * getOrder, which loads a log's service order or contract by its order type, and they add the
 * acting and auditing staff users. Audit and refund synchronize on a lock object from the global
 * service, keyed by record id or contract number, before they read and change amounts. Money is
 * handled as whole hundredths: refunds multiply by 100 and the export divides by 100.
 */
package com.obbedex.housekeeping.webapi.module.finance.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.finance.vo.FinanceIOLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.orm.AutoIdEntity;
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
 * Mounted under /homekeepingmgr/finance/iolog/. getUserByToken, checkLogin, _userLogic, _orgLogic,
 * _globalService and _appService are not declared here and come from the base controller.
 */
@NettyController
@PermissionName("财务进出记录")
@Path("/homekeepingmgr/finance/iolog/")
@Produces(MediaType.APPLICATION_JSON)
public class FinanceIOLogController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(FinanceIOLogController.class);

    /**
     * Guice injects the three data-access collaborators: one for log rows, one for contracts and
     * one for service orders.
     */
    @Inject
    IFinanceIOLogDBLogic _financeIoLogLogic;
    @Inject
    IContractInfoDBLogic _contractLogic;
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    /**
     * Resolves the entity a log row points at. It returns null when the id is missing or below 1,
     * when the type is null, or when the type matches neither the service index nor the contract
     * index. The null check on orderType has to come first, because comparing the Integer with an
     * int index unboxes it.
     */
    AutoIdEntity getOrder(Long orderId, Integer orderType) {
        if (orderId == null || orderId < 1 || orderType == null) {
            return null;
        }
        if (orderType == OrderTypeEnum.service.getIndex()) {
            return (AutoIdEntity) _houseServiceOrderLogic.get(orderId);
        } else if (orderType == OrderTypeEnum.contract.getIndex()) {
            return (AutoIdEntity) _contractLogic.get(orderId);
        }
        return null;
    }

    /**
     * Finds the customer behind an order. For a contract it uses the userId/userType pair, and for
     * a service order it uses the customerUserId/customerUserType pair. Any other entity, or null,
     * gives null.
     */
    OrgUserEntity getOrderUser(AutoIdEntity orderBase) {
        if (orderBase == null) {
            return null;
        }
        if (orderBase instanceof ContractInfoEntity) {
            ContractInfoEntity info = (ContractInfoEntity) orderBase;
            return _userLogic.getOrgUser(info.getUserId(), info.getUserType(), true);
        } else if (orderBase instanceof HouseServiceOrderEntity) {
            HouseServiceOrderEntity order = (HouseServiceOrderEntity) orderBase;
            return _userLogic.getOrgUser(order.getCustomerUserId(), order.getCustomerUserType(), true);
        }
        return null;
    }

    /**
     * Fills msg with the total match count and one page of view objects. Both DAO calls take the
     * same where clause plus orderType and isContractOrder, so the count and the page agree. Each
     * row also costs up to three further lookups: its order, the user who handled it and the user
     * who audited it.
     */
    private void getIoList(Wheres where, Integer orderType, Integer isContractOrder,
                           Integer pageNum, Integer pageSize, ListMsgResponse msg) {
        // The count covers every matching row, not only the page, so a client can work out the
        // number of pages from it.
        msg.setCount(_financeIoLogLogic.getDao().getIoLogCount(where,orderType,isContractOrder));
        List<FinanceIOLogEntity> mlist = _financeIoLogLogic.getDao().getIoLogList(where,orderType,isContractOrder,pageNum,pageSize);
        for (FinanceIOLogEntity info : mlist) {
            FinanceIOLogVO vo = new FinanceIOLogVO(info);
            // If the order cannot be resolved, the view object keeps only the log's own fields and
            // no order details.
            AutoIdEntity ioEntity = getOrder(info.getOrderId(), info.getOrderType());
            if (ioEntity != null) {
                if (ioEntity instanceof ContractInfoEntity) {
                    vo.copyContactInfo((ContractInfoEntity) ioEntity);
                } else if (ioEntity instanceof HouseServiceOrderEntity) {
                    vo.copyHouseOrder((HouseServiceOrderEntity) ioEntity);
                }
            }
            // The handler and the auditor are staff accounts, so both are looked up with the sys
            // user type rather than a customer type.
            OrgUserEntity doUser = _userLogic.getOrgUser(info.getDoUserId(), UserTypeEnum.sys.getIndex(), true);
            vo.copyDoUser(doUser);
            OrgUserEntity auditUser = _userLogic.getOrgUser(info.getAuditUser(), UserTypeEnum.sys.getIndex(), true);
            vo.copyAuditUser(auditUser);
            // The view objects are appended to msg's data list, so this method returns nothing and
            // works only through msg.
            msg.getData().add(vo);
        }
    }

    /**
     * Lists log records with optional filters on order, type, audit state and window, auditor, io
     * type and style. This is the general list endpoint, while findList4Contract is the one that
     * fixes the type to contracts.
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.finance.iolog.view")
    @PermissionName("财务进出记录查看")
    public MsgResponse findList(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg))
                return msg;

            // A missing or malformed body makes the reads below throw, and the catch turns that
            // into the system-error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            // The PAGE_MAX_SIZE default applies only when the pageSize key is absent from the
            // body. pageNum has no default and is passed through as given.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orderId = queryObj.getLong("orderId");
            Integer orderType = queryObj.getInteger("orderType");
            Integer auditState = queryObj.getInteger("auditState");
            Long auditStartTime = queryObj.getLong("auditStartTime");
            Long auditEndTime = queryObj.getLong("auditEndTime");
            Long auditUserId = queryObj.getLong("auditUserId");
            Integer ioType = queryObj.getInteger("ioType");
            String ioStyle = queryObj.getString("ioStyle");
            Integer isContractOrder = queryObj.getInteger("isContractOrder");

            // Example: a body with the service order type and no isContractOrder reaches the DAO
            // with 0. For a contract type, or with no type at all, the value stays null and is
            // passed through unchanged.
            if (isContractOrder == null && orderType != null && orderType == OrderTypeEnum.service.getIndex()) {
                // 默认查询的是散单
                isContractOrder = 0;
            }

            // The corporation comes from the logged-in user, never from the body. A caller
            // therefore only sees rows whose corpId is their own.
            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(platformUser);
            // The audit window uses gt and lt, so a record audited exactly at auditStartTime or at
            // auditEndTime is not matched. Rows are sorted by order type and then by id, both
            // descending.
            Wheres where = Wheres.where().equal("corpId", corpInfo.getId())
                    .equal("orderId", orderId)
                    .equal("orderType", orderType)
                    .equal("auditState", auditState)
                    .equal("ioType", ioType)
                    .equal("auditUser", auditUserId)
                    .equal("ioStyle", ioStyle)
                    .gt("auditTime", auditStartTime)
                    .lt("auditTime", auditEndTime)
                    .orderDesc("orderType").orderDesc("id");

            getIoList(where,orderType,isContractOrder,pageNum,pageSize,msg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

        return msg;
    }

    /**
     * Same flow as findList, but the order type is fixed to contract. The contract can be given
     * either as contractId or as contractNo.
     */
    @POST
    @Path("findlist/contract")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.finance.iolog.view")
    @PermissionName("财务进出记录查看")
    public MsgResponse findList4Contract(@Context HttpRequest request,
                                         @HeaderParam("Authorization") String cookie,
                                         String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long contractId = queryObj.getLong("contractId");
            String contractNo = queryObj.getString("contractNo");
            Integer auditState = queryObj.getInteger("auditState");
            Long auditStartTime = queryObj.getLong("auditStartTime");
            Long auditEndTime = queryObj.getLong("auditEndTime");
            Long auditUserId = queryObj.getLong("auditUserId");
            Integer ioType = queryObj.getInteger("ioType");
            String ioStyle = queryObj.getString("ioStyle");

            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(platformUser);

            // A contractNo that resolves replaces any contractId from the body. For example, a
            // body with contractId 5 and the code of contract 9 queries contract 9. An unknown
            // code leaves contractId as sent, which may be null.
            if (StringUtils.isNotEmpty(contractNo)) {
                // The code lookup is scoped by the corp id stored on the user. The filter below
                // uses the id of the resolved corporation record.
                ContractInfoEntity contractInfo = _contractLogic.getContractInfoByCode(platformUser.getCorpId(), contractNo);
                if (contractInfo != null) {
                    contractId = contractInfo.getId();
                }
            }

            Wheres where = Wheres.where().equal("corpId", corpInfo.getId())
                    .equal("orderId", contractId)
                    .equal("orderType", OrderTypeEnum.contract.getIndex())
                    .equal("auditState", auditState)
                    .equal("ioType", ioType)
                    .equal("auditUser", auditUserId)
                    .equal("ioStyle", ioStyle)
                    .gt("auditTime", auditStartTime)
                    .lt("auditTime", auditEndTime)
                    .orderDesc("orderType").orderDesc("id");

            // isContractOrder is passed as null here because the contract type already picks the
            // rows.
            getIoList(where,OrderTypeEnum.contract.getIndex(),null,pageNum,pageSize,msg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

        return msg;
    }

    /**
     * Sets the audit state and reason of one log record. Rejecting a receipt also takes its amount
     * back out of the linked order. The write permission is separate from the view permission.
     */
    @POST
    @Path("audit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.finance.iolog.audit")
    @PermissionName("财务进出记录-审核")
    public MsgResponse audit(@Context HttpRequest request,
                             @HeaderParam("Authorization") String cookie,
                             String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer auditState = queryObj.getInteger("auditState");
            String auditReson = queryObj.getString("auditReson");
            // The null check below turns away a state index that maps to no enum value, and it
            // also turns away a missing auditState.
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(auditState);

            Long logId = queryObj.getLong("logId");
            // Any invalid parameter returns -1 with a message, and nothing is read from the store.
            if (logId == null || logId < 1 || auditStateEnum == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(platformUser);
            // The record is loaded by id, and a second count on corpId and id must then be at
            // least 1. A record that belongs to another corporation is therefore reported as not
            // existing, not as forbidden.
            Wheres ownerWhere = Wheres.where().equal("corpId", corpInfo.getId())
                    .equal("id", logId);
            FinanceIOLogEntity ioLog = (FinanceIOLogEntity) _financeIoLogLogic.get(logId);
            if (ioLog == null
                    || _financeIoLogLogic.getWhereCount(FinanceIOLogEntity.class, ownerWhere) < 1) {
                msg.setCode(-1L);
                msg.setMsg("记录不存在");
                return msg;
            }

            // The lock is per record. Re-reading the record inside the lock means the Pass check
            // sees an audit that finished while this request was waiting. A record already passed
            // can never be changed again, but a rejected or pending one can be audited again.
            synchronized (_globalService.getLockObj("financeio-" + ioLog.getId())) {
                ioLog = (FinanceIOLogEntity) _financeIoLogLogic.get(logId);
                if (ioLog.getAuditState() != null
                        && ioLog.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-1L);
                    msg.setMsg("已经审核通过");
                    return msg;
                }

                // The free-text reason goes through trimString with a limit of 120 before it is
                // stored.
                ioLog.setAuditReson(HomeKeepingUtils.trimString(auditReson, 120));
                ioLog.setAuditState(auditStateEnum.getIndex());
                ioLog.setAuditTime(System.currentTimeMillis());
                ioLog.setAuditUser(platformUser.getId());
                _financeIoLogLogic.update(ioLog);
                // The cache entry is cleared after each update so that later reads see the new
                // audit state.
                _globalService.cleanCache(ioLog);

                // The rollback runs only for a record with ioType 0 and doResult 1 that has just
                // been rejected. doResult is set to 0 afterwards, so rejecting the same record a
                // second time takes nothing off again.
                if (ioLog.getIoType() == 0
                        && ioLog.getDoResult() == 1
                        && ioLog.getAuditState() == AuditStateEnum.Rejected.getIndex()) {
                    // 驳回收款的情况：回退订单的实收金额
                    // 合同实收金额小于1时将合同设置为驳回
                    if (ioLog.getOrderType() == OrderTypeEnum.service.getIndex()) {
                        // A service order loses its entire actual payment, not just this log's
                        // money. Its financial audit is also marked rejected, with this user and
                        // the current time, and its bookTime is cleared.
                        HouseServiceOrderEntity houseServiceOrder = (HouseServiceOrderEntity) _houseServiceOrderLogic.get(ioLog.getOrderId());
                        houseServiceOrder.setActualPayment(0L);
                        houseServiceOrder.setFinancialAuditState(AuditStateEnum.Rejected.getIndex());
                        houseServiceOrder.setFinancialAuditTime(System.currentTimeMillis());
                        houseServiceOrder.setFinancialAuditUser(platformUser.getId());
                        houseServiceOrder.setFinancialAuditReson("拒绝收款导致");
                        houseServiceOrder.setBookTime(null);
                        _houseServiceOrderLogic.update(houseServiceOrder);
                        _globalService.cleanCache(houseServiceOrder);
                        ioLog.setDoResult(0);
                        _financeIoLogLogic.update(ioLog);
                    } else if (ioLog.getOrderType() == OrderTypeEnum.contract.getIndex()) {
                        ContractInfoEntity contractInfo = (ContractInfoEntity) _contractLogic.get(ioLog.getOrderId());
                        // A contract is reduced by this log's money. For example, 50000 minus
                        // 30000 keeps 20000 and leaves the audit state alone. 30000 minus 30000
                        // gives 0, which is below 1, so the payment is set to 0 and the contract
                        // is marked rejected. A result below zero is also clamped to 0.
                        contractInfo.setActualPayment(contractInfo.getActualPayment() - ioLog.getMoney());
                        if (contractInfo.getActualPayment() < 1) {
                            contractInfo.setActualPayment(0L);
                            contractInfo.setAuditState(AuditStateEnum.Rejected.getIndex());
                            contractInfo.setAuditTime(System.currentTimeMillis());
                            contractInfo.setAuditUser(platformUser.getId());
                            contractInfo.setAuditReson("拒绝收款导致");
                        }
                        _contractLogic.update(contractInfo);
                        _globalService.cleanCache(contractInfo);
                        ioLog.setDoResult(0);
                        _financeIoLogLogic.update(ioLog);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

        return msg;
    }

    /**
     * Records a refund against a contract found by its code in the user's corporation, and lowers
     * the contract's actual payment by the same amount. The money in the body is in whole units,
     * with decimals.
     */
    @POST
    @Path("contract/refund")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.finance.iolog.refund.contract")
    @PermissionName("财务进出记录-合同退款")
    public MsgResponse refund4Contract (@Context HttpRequest request,
                                        @HeaderParam("Authorization") String cookie,
                                        String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(dataJson);
            String rawIoStyle = queryObj.getString("ioStyle");
            Double refundAmount = queryObj.getDouble("money");
            String contractNo = queryObj.getString("contractNo");
            // Both the contract code and the amount are required. The ioStyle may be missing.
            if (StringUtils.isEmpty(contractNo) || refundAmount == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The lock key is built from the contract number. All refunds for the same code
            // therefore run one after another, so two requests cannot both pass the balance check
            // against the same old payment.
            synchronized (_globalService.getLockObj(contractNo + "Contract")) {
                // Converts whole units to hundredths with rounding. For example, 12.34 becomes
                // 1234. An amount under 0.005, zero, or a negative amount gives less than 1 and is
                // rejected.
                Long refundCents = (long) Math.round(refundAmount * 100);
                if (refundCents < 1) {
                    msg.setCode(-1L);
                    msg.setMsg("请填写退款金额");
                    return msg;
                }

                ContractInfoEntity contractInfoEntity = _contractLogic.getContractInfoByCode(platformUser.getCorpId(),
                        contractNo);
                if (contractInfoEntity == null) {
                    msg.setCode(-1L);
                    msg.setMsg("合同不存在");
                    return msg;
                }

                // A contract with no recorded payment counts as 0, so any refund on it fails the
                // balance check below.
                Long acturalPayment = contractInfoEntity.getActualPayment();
                if (acturalPayment == null) {
                    acturalPayment = 0L;
                }

                // Example: with 20000 paid, a refund of 25000 is refused, while a refund of 20000
                // is accepted and leaves 0.
                if (acturalPayment < refundCents) {
                    msg.setCode(-1L);
                    msg.setMsg("实收金额小于退款金额");
                    return msg;
                }

                String ioStyle = HomeKeepingUtils.trimString(rawIoStyle, 120);
                // The log row is written before the contract is updated, with the amount in
                // hundredths and 1 as the type argument.
                _financeIoLogLogic.addContractIoLog(contractInfoEntity,refundCents, 1,ioStyle,platformUser);

                // The update goes through the copy returned by cloneEntityOnlyId, with only the
                // new actual payment set, not through the loaded entity.
                ContractInfoEntity updateContract = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfoEntity);
                updateContract.setActualPayment(acturalPayment-refundCents);
                _contractLogic.update(updateContract);
                // 通知合同信息变更
                _appService.fire(8197,true,updateContract.getId());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

        return msg;
    }

    /**
     * Writes the header into row 0 as 25 text cells. createSheetDataForIoLog must write its cells
     * in exactly this column order.
     */
    private void createSheetHeaderForIoLog(Sheet sheet, Integer orderType) {
        int index = 0;
        int comn = 0;
        Row headRow = sheet.createRow(index++);
        String[] headerString = {"费用类别","费用科目","实收金额","活动扣除金额","实际收款金额","退款金额","结算方式","银行名称",
                "创建时间","收款人","备注","所属部门","收款时间","财务确认","客户姓名","客户电话",
                "客户地址","合同编号","服务名称","派工单号","签约人","介绍人","业务员",
                "签约标志","收款说明"};
        for (int i = 0; i < headerString.length; ++i) {
            Cell cell = headRow.createCell(comn++);
            cell.setCellValue(headerString[i]);
        }
    }

    /**
     * Fills one data row for a log record. It returns false, and the caller then reuses the row,
     * when the log is null or its order cannot be resolved. It also returns false for a service
     * order that carries a contract number, for an order of unsupported type, and when the order's
     * organization is not found.
     */
    private boolean createSheetDataForIoLog(Row row, FinanceIOLogEntity logEntity) {
        if (logEntity == null) {
            return false;
        }

        int comn = 0;
        try {
            AutoIdEntity ioEntity = getOrder(logEntity.getOrderId(), logEntity.getOrderType());
            if (ioEntity == null) {
                logger.error("no ioEntity {} {}", logEntity.getOrderId(), logEntity.getOrderType());
                return false;
            }

            // Only one of the two order variables is set. ioDesc takes the audit reason stored on
            // the order, not the log's own audit reason.
            ContractInfoEntity conTractInfo = null;
            HouseServiceOrderEntity serviceOrder = null;
            OrgInfoEntity orgInfo = null;
            String ioDesc = "";
            if (ioEntity instanceof ContractInfoEntity) {
                conTractInfo = (ContractInfoEntity) ioEntity;
                orgInfo = _orgLogic.getOrgInfo(conTractInfo.getOrgType(), conTractInfo.getOrgId(), true);
                ioDesc = conTractInfo.getAuditReson();
            } else if (ioEntity instanceof HouseServiceOrderEntity) {
                serviceOrder = (HouseServiceOrderEntity) ioEntity;
                if (StringUtils.isNotEmpty(serviceOrder.getContractNo())) {
                    // 有合同编号的散单就过滤
                    return false;
                }
                orgInfo = _orgLogic.getOrgInfo(serviceOrder.getOrgType(), serviceOrder.getOrgId(), true);
                ioDesc = serviceOrder.getFinancialAuditReson();
            } else {
                // 不支持的单类型
                logger.error("不支持的订单类型 {} {}", logEntity.getOrderId(), logEntity.getOrderType());
                return false;
            }

            if (orgInfo == null) {
                logger.error("no orginfo {} {}", logEntity.getOrderId(), logEntity.getOrderType());
                return false;
            }

            if (conTractInfo == null && serviceOrder == null) {
                logger.error("no order {} {}", logEntity.getOrderId(), logEntity.getOrderType());
                return false;
            }

            // Looks up the customer shown in the name and phone columns. It may be null, and those
            // cells then stay empty.
            OrgUserEntity orgUser = getOrderUser(ioEntity);
            // 费用类别
            Cell cell = row.createCell(comn++);
            cell.setCellValue("合同收款明细");
            // The contract label is written first and then overwritten for service orders. The
            // columns here and in the next cell follow the header order: category, then item.
            if (logEntity.getOrderType() == OrderTypeEnum.service.getIndex()) {
                cell.setCellValue("散单收款明细");
            }

            cell = row.createCell(comn++);
            cell.setCellValue("保洁合同费");
            if (logEntity.getOrderType() == OrderTypeEnum.service.getIndex()) {
                cell.setCellValue("散单服务费");
            }

            cell = row.createCell(comn++);
            // Cents are shown as text with two decimals. For example, 12345 becomes "123.45". The
            // same value fills the received and actual-received columns.
            cell.setCellValue(String.format("%.2f", logEntity.getMoney() * 1.0 / 100));

            cell = row.createCell(comn++);
            // The activity-deduction column is always written as 0.00.
            cell.setCellValue(String.format("%.2f", 0.0f));

            cell = row.createCell(comn++);
            cell.setCellValue(String.format("%.2f", logEntity.getMoney() * 1.0 / 100));

            cell = row.createCell(comn++);
            // The refund column shows the amount only for a record whose ioType is not 0. A record
            // with ioType 0 shows 0.00.
            cell.setCellValue(String.format("%.2f", logEntity.getMoney() * 1.0 / 100));

            if (logEntity.getIoType() == 0) {
                cell.setCellValue(String.format("%.2f", 0.0f));
            }

            cell = row.createCell(comn++);
            cell.setCellValue(logEntity.getIoStyle());

            // Bank name is left blank.
            cell = row.createCell(comn++);
            cell.setCellValue("");

            // This cell is the creation-time column. It holds the creation time of the order, not
            // of the log.
            cell = row.createCell(comn++);
            cell.setCellValue("");

            if (conTractInfo != null) {
                cell.setCellValue(TimeUtils.formatYMDHMSTime(conTractInfo.getCreateTime()));
            } else {
                cell.setCellValue(TimeUtils.formatYMDHMSTime(serviceOrder.getCreateTime()));
            }

            // The handler's name goes in the payee column, which stays blank when the user is not
            // found.
            OrgUserEntity doUser = _userLogic.getOrgUser(logEntity.getDoUserId(), UserTypeEnum.sys.getIndex(), true);
            cell = row.createCell(comn++);
            cell.setCellValue("");
            if (doUser != null) {
                cell.setCellValue(doUser.getUserName());
            }

            // The remark column is left blank, and the department column gets the order's
            // organization name.
            cell = row.createCell(comn++);
            cell.setCellValue("");
            cell = row.createCell(comn++);
            cell.setCellValue(orgInfo.getName());

            cell = row.createCell(comn++);
            // The collection-time column holds the time the log entry was made (doTime).
            cell.setCellValue(TimeUtils.formatYMDHMSTime(logEntity.getDoTime()));

            // The finance-confirmation column holds the auditor's name, or stays blank for an
            // unaudited record or an unknown user.
            OrgUserEntity auditUser = _userLogic.getOrgUser(logEntity.getAuditUser(), UserTypeEnum.sys.getIndex(), true);
            cell = row.createCell(comn++);
            cell.setCellValue("");
            if (auditUser != null) {
                cell.setCellValue(auditUser.getUserName());
            }

            cell = row.createCell(comn++);
            cell.setCellValue("");
            if (orgUser != null) {
                cell.setCellValue(orgUser.getUserName());
            }

            // The phone comes from the kind of customer record. A tel-linked user gives its tel, a
            // wechat-linked user gives its member tel, and any other kind leaves the cell blank.
            cell = row.createCell(comn++);
            cell.setCellValue("");
            if (orgUser != null) {
                if (orgUser instanceof OrgUser4TelEntity) {
                    cell.setCellValue(((OrgUser4TelEntity) orgUser).getTel());
                } else if (orgUser instanceof OrgUser4WechatEntity) {
                    cell.setCellValue(((OrgUser4WechatEntity) orgUser).getMemberTel());
                }
            }

            cell = row.createCell(comn++);
            cell.setCellValue("");
            if (conTractInfo != null) {
                // The community is not repeated when the address already contains it. For example,
                // community "Green Park" with address "Green Park 3-201" gives the district plus
                // "Green Park 3-201". Otherwise the result is district, then community, then
                // address.
                if (StringUtils.contains(conTractInfo.getAddress(), conTractInfo.getCommunity())) {
                    cell.setCellValue(conTractInfo.getDistrict() + conTractInfo.getAddress());
                } else {
                    cell.setCellValue(conTractInfo.getDistrict() + StringUtils.defaultString(conTractInfo.getCommunity())
                            + StringUtils.defaultString(conTractInfo.getAddress()));
                }
            } else {
                if (serviceOrder.getCustomerAddress() != null && serviceOrder.getCustomerCommunity() != null
                        && serviceOrder.getCustomerAddress().indexOf(serviceOrder.getCustomerCommunity()) >= 0) {
                    cell.setCellValue(serviceOrder.getCustomerDistrict() + serviceOrder.getCustomerAddress());
                } else {
                    cell.setCellValue(serviceOrder.getCustomerDistrict() + serviceOrder.getCustomerCommunity()
                            + serviceOrder.getCustomerAddress());
                }
            }

            // Service orders that reach this point have no contract number, because those with one
            // were skipped above. Their cell therefore gets an empty or missing value.
            cell = row.createCell(comn++);
            cell.setCellValue("");
            if (conTractInfo != null) {
                cell.setCellValue(conTractInfo.getCode());
            } else {
                cell.setCellValue(serviceOrder.getContractNo());
            }

            // The service name is filled only for service orders.
            cell = row.createCell(comn++);
            cell.setCellValue("");
            if (conTractInfo == null) {
                cell.setCellValue(serviceOrder.getGoodsName());
            }

            // The dispatch number, signer, introducer, salesperson and signing-flag columns are
            // left blank.
            cell = row.createCell(comn++);
            cell.setCellValue("");
            cell = row.createCell(comn++);
            cell.setCellValue("");
            cell = row.createCell(comn++);
            cell.setCellValue("");
            cell = row.createCell(comn++);
            cell.setCellValue("");
            cell = row.createCell(comn++);
            cell.setCellValue("");

            // The last column, the collection note, holds the audit reason from the order.
            cell = row.createCell(comn++);
            cell.setCellValue(ioDesc);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return true;
    }

    /**
     * Filters log records the same way findList does, but without orderId. It builds one sheet and
     * streams it back as an .xls attachment instead of JSON.
     */
    @POST
    @Path("exportExcel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.finance.iolog.view")
    @PermissionName("财务进出记录查看")
    public Response exportExcel(@Context HttpRequest request,
                                  @HeaderParam("Authorization") String cookie,
                                  String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            // A user who is not logged in gets HTTP 403 with no body, not the JSON error used by
            // the other endpoints.
            if (!checkLogin(platformUser, msg)) {
                logger.error("导出错误:{}","请登陆");
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Integer orderType = queryObj.getInteger("orderType");
            Integer auditState = queryObj.getInteger("auditState");
            Long auditStartTime = queryObj.getLong("auditStartTime");
            Long auditEndTime = queryObj.getLong("auditEndTime");
            Long auditUserId = queryObj.getLong("auditUserId");
            Integer ioType = queryObj.getInteger("ioType");
            String ioStyle = queryObj.getString("ioStyle");

            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(platformUser);
            Wheres where = Wheres.where().equal("corpId", corpInfo.getId())
                    .equal("orderType", orderType)
                    .equal("auditState", auditState)
                    .equal("ioType", ioType)
                    .equal("auditUser", auditUserId)
                    .equal("ioStyle", ioStyle)
                    .gt("auditTime", auditStartTime)
                    .lt("auditTime", auditEndTime)
                    .orderDesc("orderType").orderDesc("id");

            // 生成的明细不包含驳回的记录
            if (auditState == null) {
                where = where.notEqual("auditState", AuditStateEnum.Rejected.getIndex());
            }

            // The count includes the filter that leaves out rejected records when no auditState is
            // given. It is only logged, because the response body is the file.
            long nrowCount = _financeIoLogLogic.getWhereCount(FinanceIOLogEntity.class, where);
            msg.setCount(nrowCount);
            // Only one page is exported: pageNum as sent, with pageSize defaulting to
            // PAGE_MAX_SIZE.
            List<FinanceIOLogEntity> mlist = _financeIoLogLogic.findWhere(FinanceIOLogEntity.class, where, pageNum, pageSize);
            logger.info("导出记录:{}", nrowCount);

            // HSSFWorkbook produces the binary .xls format and builds the whole workbook in memory
            // before anything is sent.
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            createSheetHeaderForIoLog(sheet,orderType);
            // Data starts at row 1, just below the header. A row is created ahead of the loop and
            // replaced only after a record fills it, so a skipped record's row is reused by the
            // next one.
            index = 1;
            Row row = sheet.createRow(index++);
            for (FinanceIOLogEntity info : mlist) {
                boolean isok = createSheetDataForIoLog(row, info);
                if (isok) {
                    row = sheet.createRow(index++);
                }
            }

            // The file name is today's date plus .xls.
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());

            // The workbook is written only when the container sends the body. Any failure at that
            // point is wrapped in WebApplicationException.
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
            // The media type set on the Response is the one sent, so the client gets an octet
            // stream even though the method declares JSON.
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition", String.format(headString, fileName))
                    .build();
        } catch (Exception e) {
            // Any failure before streaming returns HTTP 500 with an empty body. The message is
            // only logged.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }
}
