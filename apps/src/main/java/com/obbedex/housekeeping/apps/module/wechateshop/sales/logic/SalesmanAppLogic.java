/*
 * Handles a salesman's cash withdrawal event by paying the withdrawn amount out as a WeChat red
 * packet and then settling the withdrawal record. The annotated listener receives a Param carrying
 * a SalesEventBean, loads the withdrawal log by its id, and hands that log and the requester's IP
 * to sendredPk4Salesman. That method checks that the user is a salesman and a WeChat user. Then,
 * inside a block synchronized on a per-salesman lock object from the global service, it sends the
 * packet and writes an operation log. It finishes by marking the withdrawal passed or by deleting
 * it together with its order links.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.IUserDoLogsService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchLogService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 销售员
 */
@Singleton
public class SalesmanAppLogic {

    protected final static Logger logger = LoggerFactory.getLogger(SalesmanAppLogic.class);
    /**
     * Injected by Guice; with the class marked Singleton, these services are shared by every call
     * on the one instance the injector creates.
     */
    @Inject
    WechatPayService _wechatPayServie;
    @Inject
    ISalesmanFetchLogService _salesmanFetchlogService;
    @Inject
    ISalesUserInfoService _salesUserService;
    @Inject
    IOrgUser4WeixinService _orgUser4WechatService;
    @Inject
    ISalesmanFetchOrderLinkService _salesFetchOrderService;
    @Inject
    IUserService _userService;
    @Inject
    IGlobalService _globalService;
    @Inject
    protected IUserDoLogsService _doLogService;

    /**
     * Listener entry point: it returns silently on a null param, and any exception from the lookup
     * or the payout is logged and not rethrown, so the event source never sees a failure.
     */
    @MyListener(value = 12290, subStr = "")
    public void onSalesmanFetchCash(Param param) {

        if (param == null) {
            return;
        }

        try {
            // The payload is cast to SalesEventBean; a payload of another type throws
            // ClassCastException, which the catch below logs.
            SalesEventBean reqObj = (SalesEventBean) param.get();
            // Loads the withdrawal log named by the payload's fetchLogId.
            SalesmanFetchLogEntity fetchLogEntity = getFetchLog(param);
            logger.info("onSalesmanFetchCash 提现事件");
            //提现完成
            sendredPk4Salesman(fetchLogEntity, reqObj.getUserIp());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return;
        }
    }

    /**
     * Returns null when the payload is null, otherwise whatever the fetch-log service returns for
     * the bean's fetchLogId.
     */
    private SalesmanFetchLogEntity getFetchLog(Param param) {
        SalesEventBean reqObj = (SalesEventBean) param.get();
        if (reqObj == null) {
            return null;
        }

        SalesmanFetchLogEntity fetchLogEntity = _salesmanFetchlogService.get(reqObj.getFetchLogId());
        return fetchLogEntity;
    }


    /**
     * Returns true only when the red packet was sent and the log updated, and false when the user
     * is not a salesman, is not a WeChat user, or the send failed. The amount is stored as an
     * integer and divided by 100 for sending and logging, e.g. fetchMoney 1250 gives 12.5.
     */
    public boolean sendredPk4Salesman(SalesmanFetchLogEntity fetchLogEntity, String userIp) {
        SalesUserInfoEntity salesman = _salesUserService.getSalesMan(fetchLogEntity.getUserId(), fetchLogEntity.getUserType());
        if (salesman == null) {
            logger.warn("用户:{}  不是销售员", fetchLogEntity.getUserId());
            return false;
        }
        OrgUserEntity salesuser = _userService.getOrgUser(salesman.getUserId(), salesman.getUserType());

        // Only WeChat-bound org users carry the weixinId and openId needed to address the red
        // packet, so other user types stop here.
        if (!(salesuser instanceof OrgUser4WechatEntity)) {
            logger.warn("销售员:{} {} 不是微信用户", salesuser.getId(), salesuser.getUserName());
            return false;
        }

        // The lock key is built from the salesman record id, e.g. sendsalesRedPK-42; when
        // getLockObj hands back the same object for equal keys, payouts for one salesman run one
        // at a time while different salesmen proceed in parallel.
        synchronized (_globalService.getLockObj("sendsalesRedPK-" + salesman.getId())) {
            OrgUser4WechatEntity wechatSales = (OrgUser4WechatEntity) salesuser;

            // Fixed display texts passed to the red packet call: sender name, greeting, activity
            // name and remark.
            String sendName = "示例商城";
            String wishing = "恭喜发财，大吉大利";
            String actName = "提现活动";
            String remark = "提现发送红包";
            // The withdrawal log id, turned into a string, is passed as the packet's identifying
            // argument, tying each payout to one withdrawal record.
            boolean isok = _globalService.giveUserWechatRedPk(wechatSales.getWeixinId(), wechatSales.getOpenId(), fetchLogEntity.getId() + "", sendName, fetchLogEntity.getFetchMoney() * 1.0 / 100, wishing, userIp, actName, remark);

            // The operation log is written for both outcomes, recording salesman id, name, phone,
            // the divided amount and a success or failure word.
            _doLogService.addDoLog(wechatSales, userIp, AppLogReasons.salesmanLog.sendFetchRedPk, new Object[]{salesman.getId(), salesman.getUserName(), salesman.getTel(), fetchLogEntity.getFetchMoney() * 1.0 / 100, isok ? "成功" : "失败"});
            if (isok) {
                // The update object is built by cloneEntityOnlyId and then given only the success
                // flag, the Pass audit state and the current time in milliseconds.
                SalesmanFetchLogEntity updateObj = (SalesmanFetchLogEntity) HomeKeepingUtils.cloneEntityOnlyId(fetchLogEntity);
                updateObj.setIsSuccess(1);
                updateObj.setAuditState(AuditStateEnum.Pass.getIndex());
                updateObj.setAuditTime(System.currentTimeMillis());
                _salesmanFetchlogService.update(updateObj);

                logger.warn("销售员ID:{} 提现记录:{} 提现金额:{}员 发送红包成功", salesman.getId(), fetchLogEntity.getId(), fetchLogEntity.getFetchMoney() * 1.0 / 100);
                return true;
            } else {
                // On a failed send the withdrawal record is deleted first, then its order links
                // under the same log id.
                _salesmanFetchlogService.delete(fetchLogEntity.getId());
                //删除
                _salesFetchOrderService.deleOrderLink(fetchLogEntity.getId());
                logger.warn("销售员ID:{} 提现记录:{} 提现金额:{}员 发送红包失败", salesman.getId(), fetchLogEntity.getId(), fetchLogEntity.getFetchMoney() * 1.0 / 100);
                return false;
            }
        }

    }
}
