/*
 * Two admin endpoints assign housekeeping workers to service orders. The preview endpoint checks
 * the caller's company and a list of 1 to 20 order ids, then passes the planning to the dispatch
 * logic. The apply endpoint loads the caller's company and its shift schedule once, then sends
 * each caller-supplied plan entry through dispatchOrder. For each entry, dispatchOrder checks the
 * order, its contract, the shift and every worker, then links the workers, moves the order's
 * progress and refreshes sort numbers, cache and the operation log. Each entry reports its own
 * code and message, so one failing order does not stop the others.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.AutoDispatchReqVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.PreAutoDispatchReqVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch.PreDispatchWorkerResultVO;
import com.obbedex.housekeeping.webapi.module.order.logic.impl.DispatchServiceOrderLogicImpl;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Objects;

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
 * 服务订单-调配
 * 分配家务工
 **/
@NettyController
@PermissionName(value = "服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/business5")
@Produces(MediaType.APPLICATION_JSON)
public class HouseserviceOrder4DispatchController5 extends ApiBaseController {
    /**
     * Used only by the two endpoints; dispatchOrder reports its failures through the result object
     * rather than the log.
     */
    protected final static Logger logger = LoggerFactory.getLogger(HouseserviceOrder4DispatchController5.class);

    @Inject
    IOrderCommentLogLogic _orderCommentLogLogic;

    /**
     * Loads each worker named in a plan entry by id; a missing worker fails that entry with code
     * -10.
     */
    @Inject
    IHouseWorkerUserLogic _houseWorkerLogic;

    /**
     * Creates the order-to-worker links. A null return means dispatch was refused, and its message
     * is copied into the entry.
     */
    @Inject
    IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

    @Inject
    IOrderFinanceInfoDBLogic _orderFinanceLogic;

    /**
     * Checks whether a worker can work at the order's exact booking time; a negative code means
     * the worker is unavailable.
     */
    @Inject
    IUserAttendanceInfoDBLogic _userAttendanceLogic;

    /**
     * Looks up the order's contract, decides whether dispatch is allowed, and recomputes the
     * contract's order sort numbers after a successful dispatch.
     */
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    @Inject
    IOrgElectricalOrderDBLogic _eorderDbLogic;

    /**
     * Supplies the company's shift configuration from cache; autoDispatch loads it once for the
     * whole batch.
     */
    @Inject
    IOrgScheduleConfigDBLogic _orgScheduleConfigLogic;

    @Inject
    IAddressWorkerLinkDBLogic _addressWorkerLinkLogic;

    @Inject
    IUserAddressLogic _userAddressLogic;
    @Inject
    IGoodsPriceLogic _goodsPriceLogic;

    /**
     * Builds the preview plan and decides whether a worker fits an order's time and shift.
     */
    @Inject
    DispatchServiceOrderLogicImpl _dispatchLogic;

    /*
	 * 系统智能派单
	 */
    @POST
    @Path("preAutoDispatch")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.preAutoDispatch") //权限
    @PermissionName("服务订单-预览一键派单")
    public MsgResponse preAutoDispatch(@Context HttpRequest request,
                                       @HeaderParam("Authorization") String cookie,
                                       String queryString) {
        // Code 0 with an empty message is the success state; every early return overwrites it with
        // -1 or the system error code.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg))
                return msg;
            // Only users tied to a company id of 1 or more may preview, because dispatch is scoped
            // to a company.
            if (platformUser.getCorpId() == null || platformUser.getCorpId() < 1L) {
                msg.setCode(-1l);
                msg.setMsg("权限不够");
                return msg;
            }
            PreAutoDispatchReqVO vo = JSONObject.parseObject(queryString, PreAutoDispatchReqVO.class);
            // An empty or missing id list and a list over 20 are both rejected before any
            // planning, which caps the work done per request.
            if (vo.getOrderIdList() == null || vo.getOrderIdList().size() < 1) {
                msg.setCode(-1l);
                msg.setMsg("请选择服务订单");
                return msg;
            } else if (vo.getOrderIdList().size() > 20) {
                msg.setCode(-1l);
                msg.setMsg("最多选择20个服务订单");
                return msg;
            }
            //智能匹配安排家政工的数据结构
            List<PreDispatchWorkerResultVO> volist = _dispatchLogic.preAutoDispatch(platformUser, vo.getOrderIdList(), msg);
            // The dispatch logic may also write a code or message into msg; its returned plans are
            // appended as the response data.
            msg.getData().addAll(volist);
        } catch (Exception e) {
            // Any exception becomes a system-error response that carries the exception text,
            // rather than an HTTP failure.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * Applies one plan entry and returns the same vo with code and message set. Every check runs
     * before anything is written, so a failing entry leaves the stored order untouched. Exceptions
     * are caught and reported as -111111, so the batch loop in autoDispatch keeps going.
     */
    PreDispatchWorkerResultVO dispatchOrder(PlatformUserEntity platformUser, String userIp, PreDispatchWorkerResultVO vo,
                                            List<OrgScheduleConfigEntity> orgScheduleList) {
        long nowTime = System.currentTimeMillis();
        try {
            // A booking time below 100 counts as not chosen.
            if (vo.getBookTime() == null || vo.getBookTime() < 100L) {
                vo.setCode(-1l);
                vo.setMsg("请选择预约时间");
                return vo;
            } else if (vo.getHouseWorkerList() == null || vo.getHouseWorkerList().size() < 1) {
                vo.setCode(-1l);
                vo.setMsg("没有服务人员");
                return vo;
            }
            // The order is reloaded from storage instead of trusting the entry's fields.
            HouseServiceOrderEntity houseWorkerOrder = _houseWorkerOrderLogic.get(vo.getServiceOrderId());
            if (houseWorkerOrder == null) {
                vo.setCode(-1l);
                vo.setMsg("订单不存在");
                return vo;
            }
            // The order must belong to the caller's company; null company ids on both sides would
            // compare equal here.
            if (!Objects.equals(houseWorkerOrder.getCorpId(), platformUser.getCorpId())) {
                vo.setCode(-1l);
                vo.setMsg("权限不够");
                return vo;
            }
            // The previous booking time is kept before it is overwritten, so the log can record
            // both the old and the new time.
            Long oldBookTime = houseWorkerOrder.getBookTime();
            //检查合同是否有效
            if (StringUtils.isNotEmpty(houseWorkerOrder.getContractNo())) {
                // The contract is checked only when the order has a contract number; canDispatch
                // puts its reason in msg, and that reason is passed on.
                ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(houseWorkerOrder.getCorpId(), houseWorkerOrder.getContractNo());
                ObjMsgResponse msg = new ObjMsgResponse();
                if (!_contractInfoDBLogic.canDispatch(houseWorkerOrder, contractInfo, msg)) {
                    vo.setCode(-1l);
                    vo.setMsg(msg.getMsg());
                    return vo;
                }
            }
            // An order that had no booking time yet is marked as booked by the system.
            if (houseWorkerOrder.getBookTime() == null || houseWorkerOrder.getBookTime() < 1) {
                houseWorkerOrder.setBookFrom(PlatformTypeEnum.sys.getIndex());
            }
            // The new time is set on the in-memory entity now, so the shift lookup and the worker
            // checks below use it; it is stored only at the update further down.
            houseWorkerOrder.setBookTime(vo.getBookTime());
            // If the booking time matches none of the company's shifts, the order cannot be
            // dispatched.
            OrgScheduleConfigEntity scheduleConfig = HomeKeepingUtils.getScheduleConfig(houseWorkerOrder.getBookTime(), orgScheduleList);
            if (scheduleConfig == null) {
                vo.setCode(-1l);
                vo.setMsg("预约时间没有班次信息");
                return vo;
            }
            List<HouseWorkerUserEntity> houseWorkerList = Lists.newArrayList();
            // dividedRatio adds up each worker's share in units where 10000 means 100%, and chief
            // counts the workers flagged as lead.
            Integer dividedRatio = 0, chief = 0;
            for (HouseWorkerVO item : vo.getHouseWorkerList()) {
                // Chief and id are required, because chief is compared numerically below and id is
                // used for the lookup.
                if (item.getChief() == null || item.getId() == null) {
                    vo.setCode(-10l);
                    vo.setMsg("家政工信息参数错误");
                    return vo;
                }
                HouseWorkerUserEntity houseWorkerEntity = _houseWorkerLogic.get(item.getId());
                if (houseWorkerEntity == null) {
                    vo.setCode(-10l);
                    vo.setMsg("家政工不存在");
                    return vo;
                }
                //判断家政工是否已离职。
                if (houseWorkerEntity.getEmployeeType() != null && houseWorkerEntity.getEmployeeType() == EmployeeTypeEnum.outgoing.getIndex()) {
                    vo.setCode(-10l);
                    vo.setMsg(houseWorkerEntity.getUserName() + " 已经离职");
                    return vo;
                }
                //判断家政工是否请假
                // 这里预约时间，是确定的时刻
                MsgResponse canWorkerMsg = _userAttendanceLogic.canUserWorker(houseWorkerEntity.getId(), UserTypeEnum.houseworker.getIndex(), houseWorkerOrder.getBookTime());
                if (canWorkerMsg.getCode() < 0) {
                    vo.setCode(-10l);
                    vo.setMsg("派单失败。家政工:" + houseWorkerEntity.getUserName());
                    return vo;
                }

                //休息日判断
                DispatchServiceOrderLogicImpl.DispatchOrderInfo dispatchInfo
                        = _dispatchLogic.computeDispatchInfo(houseWorkerOrder);
                // computeDispatchInfo runs per worker on the same order, and
                // canHouseWorkerUserWork combines it with the shift and the worker to decide
                // availability, including rest days.
                boolean isok = _dispatchLogic.canHouseWorkerUserWork(houseWorkerEntity, dispatchInfo, scheduleConfig, houseWorkerOrder);
                if (isok == false) {
                    vo.setCode(-10l);
                    vo.setMsg("无法派单:" + houseWorkerEntity.getUserName());
                    return vo;
                }

                // The share is split evenly by integer division; for example, 3 workers get 3333
                // each and together 9999.
                int workderDevideRatio = 10000 / vo.getHouseWorkerList().size();
                houseWorkerEntity.setDividedRatio(workderDevideRatio);
                houseWorkerEntity.setChief(item.getChief());

                houseWorkerList.add(houseWorkerEntity);

                //累计分配比例、是否有负责人
                dividedRatio += workderDevideRatio;
                // Any chief value of 1 or more counts as a lead.
                if (item.getChief() >= 1)
                    chief++;
            }
            // The share total is checked only after every worker has passed, so one entry can fail
            // for a worker before it reaches the ratio and lead rules.
            if (dividedRatio > 10000) {
                vo.setCode(-20L);
                vo.setMsg("分配比例大于100%");
                return vo;
            }
            // Exactly one lead is required; both zero leads and several leads fail with code -20.
            if (chief > 1) {
                vo.setCode(-20L);
                vo.setMsg("负责人超过1人");
                return vo;
            } else if (chief < 1) {
                vo.setCode(-20L);
                vo.setMsg("必须要有负责人");
                return vo;
            }
            ObjMsgResponse msg = new ObjMsgResponse();
            // A missing pre-booking flag is treated as 0, meaning a normal dispatch.
            Integer preBook = vo.getIsPreBook();
            if (preBook == null)
                preBook = 0;
            // Linking happens only after every validation has passed; msg collects the link
            // logic's refusal reason.
            List<HouseWorkerOrderLinkEntity> orderWorkerLinkList = _orderHouseWorkerLinkLogic
                    .dispatchHouseWorker(houseWorkerOrder, preBook, houseWorkerList, null, msg);
            if (orderWorkerLinkList == null) {
                vo.setCode(-200l);
                vo.setMsg(msg.getMsg());
                return vo;
            }
            //分配时，重置为未审核
            houseWorkerOrder.setAuditState(AuditStateEnum.None.getIndex());
            //订单状态 分派后，状态变更为-待确认
            if (preBook != null && preBook == 1)
                houseWorkerOrder.setOrderProgress(Order4ProgressEnum.preDispatch.getIndex());
            else
                houseWorkerOrder.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
            // Before this, the audit state is reset to unaudited and progress is set to
            // pre-dispatch when preBook is 1, otherwise to awaiting confirmation; the dispatcher
            // and dispatch time are recorded with it.
            houseWorkerOrder.setDispatchUserId(platformUser.getId());
            houseWorkerOrder.setDispatchTime(System.currentTimeMillis());
            // The order update, contract and work-order sort recomputation, cache cleanup and log
            // all happen after the links exist. An exception among them leaves the earlier steps
            // in place while the entry reports -111111.
            _houseWorkerOrderLogic.update(houseWorkerOrder);
            //更新合同订单排序号
            _contractInfoDBLogic.computeOrderSort(houseWorkerOrder.getCorpId(), houseWorkerOrder.getContractNo(), true);
            //更新工单排序号
            _eorderDbLogic.computeOrderSort(houseWorkerOrder.getCorpId(), houseWorkerOrder.getEorderCode(), true);
            //清理缓存
            _globalService.cleanCache(houseWorkerOrder);
            //操作日志
            String oldBookTimeStr = "";
            // An old booking time of 1000 ms or less is logged as an empty string instead of a
            // formatted date.
            if (oldBookTime != null && oldBookTime > 1000l)
                oldBookTimeStr = TimeUtils.formatYMDHMSTime(oldBookTime);
            // The log arguments are the order code, the new booking time and the old booking time,
            // in that order.
            _dologLogic.addDoLog(platformUser, userIp, LogReasons.ServiceOrderLog.dispatch,
                    new Object[]{houseWorkerOrder.getCode(), TimeUtils.formatYMDHMSTime(houseWorkerOrder.getBookTime()),
                            oldBookTimeStr});
        } catch (Exception e) {
            // Only the entry's result carries the failure; nothing is logged here, and no outer
            // error code is set.
            vo.setMsg(e.getMessage());
            vo.setCode(-111111l);
        }
        return vo;
    }

    /*
	 * 一键派单  (不根据智能结果，而是给出具体安排）
	 */
    @POST
    @Path("autoDispatch")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.houseservice.order.autoDispatch") //权限
    @PermissionName("服务订单-一键派单")
    public MsgResponse autoDispatch(@Context HttpRequest request,
                                    @HeaderParam("Authorization") String cookie,
                                    String queryString) {
        // The outer code stays 0 even when single entries fail; callers must read each entry's own
        // code.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!this.checkLogin(platformUser, msg))
                return msg;
            // The client IP is taken once per request and recorded in every entry's operation log.
            String userIp = IpAddressUtil.getIpAddr(request);
            // A caller with no resolvable company is rejected before any order is touched.
            CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(platformUser);
            if (corp == null) {
                msg.setCode(-1l);
                msg.setMsg("您的账号出差，请联系管理员");
                return msg;
            }
            // The schedule is fetched once and shared by all entries, so every entry's booking
            // time is matched against the same shift list.
            List<OrgScheduleConfigEntity> orgScheduleList = _orgScheduleConfigLogic
                    .getScheduleConfigListFromCache(platformUser.getCorpId(), OrgTypeEnum.corp.getIndex());
            if (orgScheduleList == null || orgScheduleList.size() < 1) {
                msg.setCode(-1l);
                msg.setMsg("缺失公司排班设置");
                return msg;
            }
            // The full schedule is logged as JSON on every call.
            logger.info("公司排班设置:size:{} {}", orgScheduleList.size(), JSONObject.toJSONString(orgScheduleList));
            //参数中必须含有订单号、家政工ID、预约时间
            AutoDispatchReqVO autoDispatchVO = JSONObject.parseObject(queryString, AutoDispatchReqVO.class);
            long gt = System.currentTimeMillis();
            // At least one plan entry is required; unlike the preview, the shown code sets no
            // upper limit here.
            if (autoDispatchVO.getDispatchList() == null || autoDispatchVO.getDispatchList().size() < 1) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            List<PreDispatchWorkerResultVO> dispatchList = autoDispatchVO.getDispatchList();
            for (PreDispatchWorkerResultVO vo : dispatchList) {
                // Entries are applied one after another, so earlier ones stay committed even when
                // later ones fail; each result is appended in input order.
                PreDispatchWorkerResultVO resultVO = dispatchOrder(platformUser, userIp, vo, orgScheduleList);
                msg.getData().add(resultVO);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
}
