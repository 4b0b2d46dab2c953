/*
 * Provides HTTP POST endpoints that let back-office users record finance results on finished
 * housekeeping service orders. They cover editing an order's finance record, confirming payment
 * collection, verifying one order or a batch, and passing contract orders to the finance logic.
 * Each handler authenticates the Authorization header through the inherited getUserByToken and
 * checkLogin, parses the JSON body into a view object and validates it. It then loads orders
 * scoped to the caller's company, writes through the injected logic services and clears the cached
 * copies. Collection comes before verification: verification refuses an order whose collection
 * state is set but not Pass, and rejecting verification also sets collection to Rejected.
 * Responses use code 0 for success, -1 for bad input or account, -10 for order-state refusals, and
 * the system error code with the exception message when anything throws.
 */
package com.obbedex.housekeeping.webapi.module.finance.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceInvoiceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.order.housework.controller.HouseserviceOrderController;
import com.obbedex.housekeeping.webapi.module.order.housework.view.MgrAuditOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.MgrBatchAuditOrderVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceInvoiceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes resolve under /homekeepingmgr/finance/order/ and every handler returns JSON; each method
 * declares its own required permission key.
 */
@NettyController
@PermissionName("订单审核")
@Path("/homekeepingmgr/finance/order/")
@Produces(MediaType.APPLICATION_JSON)
public class OrderFinaceController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(HouseserviceOrderController.class);

    /**
     * Worker-to-order links; FinancialAudit copies the collection result onto each link of the
     * order.
     */
    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

    /**
     * Finance record per order, looked up by order id plus order type; both handlers that write it
     * create one on first use.
     */
    @Inject
    IOrderFinanceInfoDBLogic _orderFinanceInfoLogic;
    @Inject
    IFinanceInvoiceInfoDBLogic _invoiceLogic;

    /**
     * Receives each contract order found by autoFinaceAuditByContractOrder.
     */
    @Inject
    IFinanceLogic _finaceLogic;

    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;


    /**
     * Finance IO log, appended to once per collection in FinancialAudit.
     */
    @Inject
    IFinanceIOLogDBLogic _financeIOLogLogic;



    @POST
    @Path("serviceOrder/modifyOrderFinaceInfo")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialVerification")
    @PermissionName("订单-财务核销")
    public MsgResponse modifyOrderFinaceInfo(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Starts as success; later steps overwrite code and message only on failure.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            // If parsing yields null, the getter calls below throw and the catch reports a system
            // error.
            MgrAuditOrderVO vo = JSONObject.parseObject(queryString, MgrAuditOrderVO.class);
            // Converted before the order code check, so the state lookup runs even on requests
            // then rejected for a missing code.
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());
            if (StringUtils.isEmpty(vo.getOrderCode())) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // None counts as no choice, so the caller must send a concrete result.
            if (auditStateEnum == null || auditStateEnum.getIndex() == AuditStateEnum.None.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("请选择核销结果");
                return msg;
            }

            // Lookup is scoped to the caller's company id, so a code belonging to another company
            // reads as missing.
            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), vo.getOrderCode(), false);
            if (serviceOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }
            if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("订单未完成");
                return msg;
            }
            // Records whether the finance record came from storage, which picks save or update
            // below.
            boolean isNewOrderFinanceInfo = false;
            OrderFinanceInfoEntity orderFinanceInfo = _orderFinanceInfoLogic.getOrder(serviceOrderEntity.getId(), OrderTypeEnum.service.getIndex());
            if (orderFinanceInfo == null) {
                isNewOrderFinanceInfo = true;
                orderFinanceInfo = new OrderFinanceInfoEntity();
                orderFinanceInfo.setOrderType(OrderTypeEnum.service.getIndex());
                orderFinanceInfo.setOrderId(serviceOrderEntity.getId());
            }
            // Copies the request values onto the record before it is persisted.
            vo.update(orderFinanceInfo);
            if (isNewOrderFinanceInfo) {
                _orderFinanceInfoLogic.save(orderFinanceInfo);
            } else {
                _orderFinanceInfoLogic.update(orderFinanceInfo);
            }
            _houseWorkerOrderLogic.update(serviceOrderEntity);


            // Caches are cleared after the writes so the next read reloads the persisted state.
            _globalService.cleanCache(serviceOrderEntity);
            _globalService.cleanCache(orderFinanceInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
        return msg;
    }

    /**
     * 财务收款
     */
    @POST
    @Path("financial/audit/serviceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialAudit")
    @PermissionName("门店-收款")
    public MsgResponse FinancialAudit(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Records the collection result for a finished order. The result goes to the order and to
        // every worker link, and the finance record is saved. A passing result may auto-verify the
        // order and always fires an order event. Invoice details are saved last.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            // Client IP, recorded in the operation log.
            String userIp = IpAddressUtil.getIpAddr(request);

            MgrAuditOrderVO vo = JSONObject.parseObject(queryString, MgrAuditOrderVO.class);
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());
            if (StringUtils.isEmpty(vo.getOrderCode())) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            if (auditStateEnum == null || auditStateEnum.getIndex() == AuditStateEnum.None.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("请选择完工收款结果");
                return msg;
            }


            // Checked only when both amounts are given: for example, an invoice of 500 against an
            // actual payment of 400 is refused, while 400 against 400 passes.
            if (vo.getInvoiceMoney() != null && vo.getActualPayment() != null &&
                    vo.getInvoiceMoney() > vo.getActualPayment()) {
                msg.setCode(-10L);
                msg.setMsg("开票金额应该不大于实收金额");
                return msg;
            }


            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(), vo.getOrderCode(), false);
            if (serviceOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }

            // Lock keyed by "server" plus the order code, so collection requests for the same
            // order run one after another within this process.
            synchronized (_globalService.getLockObj("server" + serviceOrderEntity.getCode())) {
                boolean isNewOrderFinanceInfo = false;
                OrderFinanceInfoEntity orderFinanceInfo = _orderFinanceInfoLogic.getOrder(serviceOrderEntity.getId(), OrderTypeEnum.service.getIndex());
                if (orderFinanceInfo == null) {
                    isNewOrderFinanceInfo = true;
                    orderFinanceInfo = new OrderFinanceInfoEntity();
                    orderFinanceInfo.setOrderId(serviceOrderEntity.getId());
                    orderFinanceInfo.setOrderType(OrderTypeEnum.service.getIndex());
                }

                //同步工人完工收款状态
                List<HouseWorkerOrderLinkEntity> workerOrderList = this._orderHouseWorkerLinkLogic.getLinksByOrder(serviceOrderEntity.getCorpId(),
                        serviceOrderEntity.getCode());
                // Only a finished order whose collection is not already Pass may proceed; a
                // Rejected order can be collected again.
                if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("订单未完成，无法完工收款");
                    return msg;
                }
                if (serviceOrderEntity.getFinancialAuditState() != null && serviceOrderEntity.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("服务订单已完工收款");
                    return msg;
                }

                // Every worker link gets the same state, time and user as the order; an empty list
                // simply skips this.
                for (HouseWorkerOrderLinkEntity linkEntity : workerOrderList) {
                    linkEntity.setFinancialAuditState(auditStateEnum.getIndex());
                    linkEntity.setFinancialAuditTime(System.currentTimeMillis());
                    linkEntity.setFinancialAuditUser(platformUser.getId());
                    _orderHouseWorkerLinkLogic.update(linkEntity);
                    _globalService.cleanCache(linkEntity);
                }

                // Reason trimmed with a limit of 120 before storing.
                serviceOrderEntity.setFinancialAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                serviceOrderEntity.setFinancialAuditState(auditStateEnum.getIndex());
                serviceOrderEntity.setFinancialAuditTime(System.currentTimeMillis());
                serviceOrderEntity.setFinancialAuditUser(platformUser.getId());

                // Only a passing result copies the request values onto the order and resets
                // verification to None, so each new collection needs verifying again.
                if (auditStateEnum.getIndex() == AuditStateEnum.Pass.getIndex())
                {
                    vo.update(serviceOrderEntity);
                    serviceOrderEntity.setFinancialVerificationState(AuditStateEnum.None.getIndex());
                }

                // The finance record is written for every result, whether Pass or Rejected.
                vo.update(orderFinanceInfo);
                if (isNewOrderFinanceInfo) {
                    _orderFinanceInfoLogic.save(orderFinanceInfo);
                } else {
                    _orderFinanceInfoLogic.update(orderFinanceInfo);
                }

                // Auto-verification: when expected and actual payment match, for example 20000 and
                // 20000, verification becomes Pass with user 0. With 20000 against 18000 it stays
                // None for manual verification. Both values are unboxed, so a null there throws
                // and the catch reports a system error.
                if (serviceOrderEntity.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) {
                    if (serviceOrderEntity.getPayment().longValue() == serviceOrderEntity.getActualPayment().longValue()) {
                        serviceOrderEntity.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
                        serviceOrderEntity.setFinancialVerificationTime(System.currentTimeMillis());
                        serviceOrderEntity.setFinancialVerificationUser(0L);
                    }
                    // Fired for every passing collection, whether or not the order was
                    // auto-verified.
                    _appService.fire(4099, true, new OrderEventBean(serviceOrderEntity.getId(), OrderTypeEnum.service.getIndex()));
                }


                // The order is persisted only after all its fields, including any
                // auto-verification, are set.
                _houseWorkerOrderLogic.update(serviceOrderEntity);


                _globalService.cleanCache(serviceOrderEntity);
                _globalService.cleanCache(orderFinanceInfo);
                //日志
                _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderFinanceLog.financeAudit, platformUser.getUserName(), platformUser.getMobile(), serviceOrderEntity.getCode(), (serviceOrderEntity.getActualPayment() == null ? 0 : serviceOrderEntity.getActualPayment()) * 1.0 / 100, auditStateEnum.getDesc());

                // A null actual payment is recorded as 0 here and in the operation log above. That
                // log divides the stored value by 100, so 12345 shows as 123.45.
                long nowActuralMoney = serviceOrderEntity.getActualPayment() == null ? 0 : serviceOrderEntity.getActualPayment();
                // Zero is passed as the second amount; the settlement method comes from the
                // request.
                _financeIOLogLogic.addHouseOrderIoLog(serviceOrderEntity, nowActuralMoney, 0, vo.getSettlementMethod(), platformUser);

            }

            // Runs after the lock is released and for both Pass and Rejected results; any early
            // return inside the lock skips it.
            FinanceInvoiceInfoEntity info = vo.toFinanceInvoiceInfo();
            this._invoiceLogic.updateOrSave(corp,info);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
        return msg;
    }

    /**
     * 管理后台订单核销
     */
    @POST
    @Path("financial/verification/serviceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialVerification")
    @PermissionName("订单-财务核销")
    public MsgResponse FinancialVerification(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Verifies or rejects one finished, collected order, under a lock keyed by the bare order
        // code.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            // The company comes from the user's corp id here, not from the org lookup used by the
            // other handlers.
            CorpInfoEntity corp = _corpLogic.get(platformUser.getCorpId());
            if (corp == null) {
                msg.setCode(-1L);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);

            MgrAuditOrderVO vo = JSONObject.parseObject(queryString, MgrAuditOrderVO.class);
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());
            if (StringUtils.isEmpty(vo.getOrderCode())) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // When the lookup yields null the result defaults to Pass, so a body carrying only
            // orderCode verifies the order.
            if (auditStateEnum == null) {
                auditStateEnum = AuditStateEnum.Pass;
            }


            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), vo.getOrderCode(), false);
            if (serviceOrderEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }
            synchronized (_globalService.getLockObj(serviceOrderEntity.getCode())) {
                if (serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("订单未完成，无法核销");
                    return msg;
                }

                // A null collection state passes this check; only a set, non-Pass state blocks
                // verification.
                if (serviceOrderEntity.getFinancialAuditState() != null && serviceOrderEntity.getFinancialAuditState() != AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("服务订单未完工收款，无法核销");
                    return msg;
                }

                // Pass is final; a Rejected verification can be redone.
                if (serviceOrderEntity.getFinancialVerificationState() != null && serviceOrderEntity.getFinancialVerificationState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("服务订单已核销");
                    return msg;
                }

                serviceOrderEntity.setFinancialVerificationState(auditStateEnum.getIndex());
                serviceOrderEntity.setFinancialVerificationReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                serviceOrderEntity.setFinancialVerificationTime(System.currentTimeMillis());
                serviceOrderEntity.setFinancialVerificationUser(platformUser.getId());
                // Rejection also marks collection Rejected with the same reason, user and time,
                // which sends the order back through FinancialAudit before it can be verified
                // again.
                if (auditStateEnum.getIndex() == AuditStateEnum.Rejected.getIndex()) {
                    serviceOrderEntity.setFinancialAuditState(AuditStateEnum.Rejected.getIndex());
                    serviceOrderEntity.setFinancialAuditUser(platformUser.getId());
                    serviceOrderEntity.setFinancialAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                    serviceOrderEntity.setFinancialAuditTime(System.currentTimeMillis());
                }

                //日志
                _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderFinanceLog.verification, platformUser.getUserName(), platformUser.getMobile(), serviceOrderEntity.getCode(), auditStateEnum.getDesc());

                // Persisted after the log entry; a failure here still leaves that log written.
                _houseWorkerOrderLogic.update(serviceOrderEntity);

                _globalService.cleanCache(serviceOrderEntity);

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
     * 管理后台订单批量核销
     */
    @POST
    @Path("financial/batchVerification/serviceOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialVerification")
    @PermissionName("订单-财务核销")
    public MsgResponse batchFinancialVerification(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Verifies or rejects many orders with one state and reason: first every order is checked,
        // then every order is written.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            MgrBatchAuditOrderVO vo = JSONObject.parseObject(queryString, MgrBatchAuditOrderVO.class);
            AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());
            String userIp = IpAddressUtil.getIpAddr(request);

            // Unlike the single-order form, a null state is refused here rather than defaulting to
            // Pass.
            if (vo.getOrderCodeList() == null || vo.getOrderCodeList().isEmpty() || auditStateEnum == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            HouseServiceOrderEntity houseServiceOrderEntity;
            // Validation pass: the first code that is missing, unfinished, not collected or
            // already verified fails the whole request before anything is written. Duplicate codes
            // pass and are later written twice.
            for (String orderCode : vo.getOrderCodeList()) {
                houseServiceOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), orderCode, false);
                if (houseServiceOrderEntity == null) {
                    msg.setCode(-10L);
                    msg.setMsg("服务订单不存在");
                    return msg;
                }
                if (houseServiceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("订单未完成，无法核销");
                    return msg;
                }

                if (houseServiceOrderEntity.getFinancialAuditState() != null && houseServiceOrderEntity.getFinancialAuditState() != AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("服务订单未完工收款，无法核销");
                    return msg;
                }

                if (houseServiceOrderEntity.getFinancialVerificationState() != null && houseServiceOrderEntity.getFinancialVerificationState() == AuditStateEnum.Pass.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("服务订单已核销");
                    return msg;
                }
            }

            // Lock keyed by the caller's user id, so batches from one user run one at a time.
            synchronized (_globalService.getLockObj(platformUser.getId() + "")) {
                for (String orderCode : vo.getOrderCodeList()) {
                    // Orders are reloaded with the flag set to true before writing; if one is now
                    // missing the request stops, leaving earlier orders in the list already
                    // updated.
                    houseServiceOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), orderCode, true);
                    if (houseServiceOrderEntity == null) {
                        msg.setCode(-10L);
                        msg.setMsg("服务订单不存在");
                        return msg;
                    }
                    houseServiceOrderEntity.setFinancialVerificationState(auditStateEnum.getIndex());
                    houseServiceOrderEntity.setFinancialVerificationReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                    houseServiceOrderEntity.setFinancialVerificationTime(System.currentTimeMillis());
                    houseServiceOrderEntity.setFinancialVerificationUser(platformUser.getId());
                    // Same rollback of collection to Rejected as the single-order form.
                    if (auditStateEnum.getIndex() == AuditStateEnum.Rejected.getIndex()) {
                        houseServiceOrderEntity.setFinancialAuditState(AuditStateEnum.Rejected.getIndex());
                        houseServiceOrderEntity.setFinancialAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
                        houseServiceOrderEntity.setFinancialAuditTime(System.currentTimeMillis());
                        houseServiceOrderEntity.setFinancialAuditUser(platformUser.getId());
                    }
                    _houseWorkerOrderLogic.update(houseServiceOrderEntity);
                    _globalService.cleanCache(houseServiceOrderEntity);
                }
            }
            // One log entry for the whole batch, with codes joined by commas, for example A1,A2.
            // It is written only when every order was updated.
            _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderFinanceLog.batchVerification, Joiner.on(",").join(vo.getOrderCodeList()), auditStateEnum.getDesc());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
        return msg;
    }


    /**
     * 自动核销审批通过的签约订单
     */
    @POST
    @Path("financial/autoFinaceAudit/contractOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.financialVerification")
    @PermissionName("订单-财务核销")
    public MsgResponse autoFinaceAuditByContractOrder(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Finds the caller's company orders on the given contract that are approved, finished and
        // not yet collected, and hands each to the finance logic.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // Body is read as a plain JSON object; only contractNo is used.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String contractNo = queryObj.getString("contractNo");

            if (StringUtils.isEmpty(contractNo)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Conditions are ANDed: company, contract, approval Pass, progress finished and a
            // non-null contract number. The added group accepts a collection state that is null or
            // None, so collected or rejected orders are left out.
            Wheres where = Wheres.where()
                    .equal("corpId", platformUser.getCorpId())
                    .equal("contractNo", contractNo)
                    .equal("auditState", AuditStateEnum.Pass.getIndex())
                    .equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                    .notNull("contractNo");
            where = where.and(Wheres.where().isNull("financialAuditState").orEqual("financialAuditState", AuditStateEnum.None.getIndex()));

            // An empty result ends the request with success and no calls.
            List<HouseServiceOrderEntity> orderList = _houseWorkerOrderLogic.findWhere(HouseServiceOrderEntity.class, where, null, null);
            // An exception on one order stops the loop; orders handled before it stay handled.
            for (HouseServiceOrderEntity serviceOrderEntity : orderList) {
                _finaceLogic.onOrderAudited(serviceOrderEntity);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
        return msg;
    }

}
