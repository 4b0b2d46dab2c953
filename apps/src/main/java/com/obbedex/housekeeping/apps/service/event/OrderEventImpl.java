/*
 * Reacts to order events delivered as Param objects to methods tagged with MyListener, loading the
 * order named by the event's OrderEventBean and acting on its concrete entity type. When an order
 * finishes, a service order gets its reward booked. The customer is then reminded, by SMS for a
 * contract or by WeChat template message for an e-shop package, when one or two services remain.
 * When an order is commented, the additional money of the worker order links involved is
 * recomputed. Guice injects all collaborators into one singleton instance, and every handler and
 * reminder logs its own exceptions instead of rethrowing them.
 */
package com.obbedex.housekeeping.apps.service.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatTipTmplMsgLinkService;
import com.obbedex.mycommon.MapConfig;
import com.obbedex.mycommon.utils.TimeUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订单事件处理<br>
 */
@Singleton
public class OrderEventImpl {
    /**
     * Shared by all handlers; every catch block logs the exception message with its stack trace
     * here.
     */
    final protected static Logger logger = LoggerFactory.getLogger(OrderEventImpl.class);

    /**
     * Global app configuration, read only by remindByWechat for the order detail URL pattern,
     * which falls back to a built-in default when the key is absent.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    @Inject
    IGlobalService _globalService;

    @Inject
    IOrgUser4WeixinService _orgUser4WeixinService;

    @Inject
    IWechatService _wechatLogic;

    @Inject
    IUserService _userService;

    @Inject
    IOrderService _orderService;

    @Inject
    IOrderAppLogic _orderAppLogic;

    @Inject
    IOrgElectricalOrderService _eshopOrderService;

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _workerOrderService;

    @Inject
    IContractInfoService _contractInfoLogic;

    @Inject
    IContractAppLogic _contractAppLogic;

    @Inject
    IWechatTipTmplMsgLinkService _tipWechatMsgLinkLogic;

    /**
     * Named registry of SMS senders bound under the ServiceSms qualifier, resolved on each call by
     * getSmsProcess.
     */
    @Inject
    @ServiceSms
    protected INameResourceService<ISMS> _smsProcess;

    /**
     * 获取短信发送处理对象
     * @return ISMS
     */
    protected ISMS getSmsProcess() throws Exception {
        // Looks up the sender registered as "default_sms" on every call; any exception from the
        // lookup propagates to the caller, where tip4Contract's catch logs it.
        return _smsProcess.get("default_sms");
    }

    /**
     * Returns null when the event carries no bean. Otherwise the order service chooses the entity
     * by the bean's id and type, so the result may be any OrderInfoEntity subclass and callers
     * branch with instanceof.
     */
    private OrderInfoEntity getOrder (Param param) {
        // The cast throws ClassCastException if the payload is not an OrderEventBean; the calling
        // listener's catch logs it.
        OrderEventBean bean = (OrderEventBean) param.get();
        if (bean == null) {
            return null;
        }
        OrderInfoEntity orderInfoEntity = _orderService.getOrder(bean.getOrderId(), bean.getOrderType());
        return orderInfoEntity;
    }

    @MyListener(value=0x0001, subStr="")
    public void testEvent(Param param){
        // A null event is ignored without logging.
        if (param == null) {
            return ;
        }
        try {
            logger.info("test event ");
        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    // 订单完成
    @MyListener(value=0x1002, subStr="")
    public void orderFinishedEvent(Param param){
        // A null event returns before the try block, so nothing is logged for it.
        if (param == null) {
            return ;
        }
        try {
            // 完成的订单
            OrderInfoEntity orderInfoEntity = getOrder(param);
            logger.info("订单:{} 完成", orderInfoEntity.getId());
            // Only service orders get a reward booked; other types go straight to the two
            // reminders, which return early for anything but a service order. If the reward
            // booking throws, the catch below skips both reminders, while each reminder has its
            // own try/catch so a failure in the contract reminder does not stop the package
            // reminder.
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
                logger.info("服务订单:{} 完成", serviceOrderEntity.getCode());
                // 插入订单奖励数据
	            _orderAppLogic.bookServiceOrderRewardFromWechat(serviceOrderEntity);
            }

            // 合同提醒
            tip4Contract(orderInfoEntity);
            // 电商套餐服务提醒
            tip4EshopGift(orderInfoEntity);
        }
        catch (Exception ex) {
            // Exceptions are logged and swallowed, so the event dispatcher always sees a normal
            // return.
            logger.error(ex.getMessage(), ex);
        }
    }

    // 订单评价
    @MyListener(value=0x1003, subStr="")
    public void orderCommenteddEvent(Param param){
        if (param == null) {
            return ;
        }
        try {
            // The order is loaded here directly rather than through getOrder.
            OrderEventBean bean = (OrderEventBean) param.get();
            OrderInfoEntity orderInfo = _orderService.getOrder(bean.getOrderId(), bean.getOrderType());
            // A missing order raises IllegalArgumentException, caught below, so nothing is
            // recomputed and the final log line is skipped.
            Preconditions.checkArgument(orderInfo != null);
            if (orderInfo instanceof HouseWorkerOrderLinkEntity) {
                // 服务人员订单
                logger.info("用户评价事件:{}-{} 计算家政工的评价收入", bean.getOrderId(), bean.getOrderType());
                HouseWorkerOrderLinkEntity workerOrder = (HouseWorkerOrderLinkEntity) orderInfo;
                // The worker link's order id is the key of its parent service order, and
                // computeOrderAdditionalMoney needs both the parent and the link.
                HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.get(workerOrder.getOrderId());
                _orderService.computeOrderAdditionalMoney(serviceOrderEntity, workerOrder);
            }
            else if (orderInfo instanceof HouseServiceOrderEntity) {
                logger.info("用户评价事件:{}-{} 计算服务订单的评价收入", bean.getOrderId(), bean.getOrderType());
                // 服务订单下每个服务人员的订单都重新计算
                List<HouseWorkerOrderLinkEntity> lists = _workerOrderService.getWorkerLinkOrders(((HouseServiceOrderEntity)orderInfo).getCorpId(),((HouseServiceOrderEntity)orderInfo).getCode());
                for(HouseWorkerOrderLinkEntity link : lists) {
                    _orderService.computeOrderAdditionalMoney((HouseServiceOrderEntity)orderInfo, link);
                }
            }
            // Runs for every order type that reaches here, including types neither branch handles.
            logger.info("用户评价订单:{} {} - 评价:{} {}",
                    bean.getOrderId(), bean.getOrderType(), orderInfo.getCommentScore(), orderInfo.getComment());
        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * 合同订单完成提醒用户
     * @param order 服务单
     */
    void tip4Contract(OrderInfoEntity order) {
        try {
            // Reminder chain: each guard returns quietly or with a warning, and the SMS is sent
            // only if every guard passes.
            if (!(order instanceof HouseServiceOrderEntity)) {
                return ;
            }

            HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) order;

            //合同号码
            if (StringUtils.isEmpty(serviceOrderEntity.getContractNo())) {
                // An order with a null or empty contract number is not a contract order.
                return ;
            }

            // The contract is looked up by its code within the order's corp.
            ContractInfoEntity contractInfo =
                    _contractInfoLogic.getByCode(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo());

            if (contractInfo == null) {
                logger.warn("合同：{} 不存在", serviceOrderEntity.getContractNo());
                return ;
            }

            // 合同创建用户
            OrgUserEntity orgUser = _userService.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType());
            // The SMS goes to the contract creator's phone number, so only phone users qualify;
            // instanceof is also false for a null user.
            if (!(orgUser instanceof  OrgUser4TelEntity)) {
                logger.warn("合同:{} 用户不是电话用户", contractInfo.getCode());
                return ;
            }

            OrgUser4TelEntity telUser = (OrgUser4TelEntity) orgUser;
            //合同总服务次数
            long totalCount = _contractAppLogic.getOrderCount4Contract(contractInfo.getCorpId(), contractInfo.getCode());

            //合同已完成服务次数
            long finiedCount = _contractAppLogic.getFinishedOrderCount4Contract(contractInfo.getCorpId(), contractInfo.getCode());

            // The message is built before the remaining-count check and fills {0} with the user's
            // name; it is sent only when that check passes.
            String smsContent = MessageFormat.format(
                    "尊敬的{0}您好！"
                    + "您的保洁合同，服务已不足3次，您可以进入"
                    + "优洁生活在线商城了解近期优惠活动，"
                    + "也可联系门店管理人员续签合同。为"
                    + "更好的为您服务，请关注优洁生活微信"
                    + "公众号。感谢您的支持，优洁生活祝您"
                    + "生活愉快！", telUser.getUserName());

            //剩余次数
            long leftCount = totalCount - finiedCount;

            //提醒条件：确保数据存在 剩余小于3次
            if (totalCount > 0 && finiedCount > 0 && leftCount < 3 && leftCount > 0) {
                // Sends when both counts are positive and one or two services are left. Example:
                // total 10, finished 8 gives left 2, so the SMS is sent; finished 7 gives left 3,
                // and finished 10 gives left 0, so both only warn. A contract with no finished
                // service never triggers.
                getSmsProcess().sendMsg(telUser.getTel(), smsContent, null);
            }
            else {
                // Every other count combination is logged at warn level and sends nothing.
                logger.warn("用户:{} 合同号:{} 服务总个数:{} 剩余:{}", telUser.getUserName(), contractInfo.getCode(),totalCount,leftCount);
                return ;
            }

        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * 电商套餐订单服务提醒
     * @param order
     */
    void tip4EshopGift(OrderInfoEntity order) {
        try {
            // Same guard chain as tip4Contract, but it ends in a WeChat message to the service
            // order's customer instead of an SMS to the contract creator.
            if (!(order instanceof HouseServiceOrderEntity)) {
                return ;
            }

            HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) order;

            //电商订单号
            if (StringUtils.isEmpty(serviceOrderEntity.getEorderCode())) {
                // An order with a null or empty e-shop order code does not belong to a package.
                return ;
            }

            //电商订单
            OrgElectricalOrderEntity eshopOrder =
                    _eshopOrderService.getOrderByCode(serviceOrderEntity.getCorpId(), serviceOrderEntity.getEorderCode());

            // The e-shop order is looked up by code within the service order's corp.
            if (eshopOrder == null) {
                logger.warn("电商订单:{} 不存在", serviceOrderEntity.getEorderCode());
                return ;
            }

            // 服务订单客户
            OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());
            // The reminder targets the customer's WeChat openId, so only WeChat users qualify.
            if (!(orgUser instanceof  OrgUser4WechatEntity)) {
                logger.warn("合同:{} 用户不是微信用户", eshopOrder.getCode());
                return ;
            }

            OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity) orgUser;
            //对应服务总次数
            HouseServiceOrderEntity queryOrder = new HouseServiceOrderEntity();
            // Query by example: an entity with only the e-shop code set counts every service order
            // of that package.
            queryOrder.setEorderCode(eshopOrder.getCode());
            long totalCount = _houseServiceOrderService.count(queryOrder);

            //对应已完成服务次数
            HouseServiceOrderEntity finishedQuery = new HouseServiceOrderEntity();
            finishedQuery.setEorderCode(eshopOrder.getCode());
            // Adding the finished progress index narrows the same query to completed services.
            finishedQuery.setOrderProgress(Order4ProgressEnum.finished.getIndex());
            long finiedCount = _houseServiceOrderService.count(finishedQuery);
            // Unlike tip4Contract, zero counts return here without a warning.
            if (totalCount < 1 || finiedCount < 1) {
                return ;
            }

            String tipMsgTempl = "尊敬的“{0}“您好！您的保洁套餐“{1}”，服务已不足3次，为避免服务出现间隔，您可以进入优洁生活在线商城了解近期优惠活动，提前续约；感谢您的支持，优洁生活祝您生活愉快！";
            //通知消息头部文本
            String headContent = MessageFormat.format(tipMsgTempl, wechatUser.getUserName(), serviceOrderEntity.getGoodsName());
            long leftCount = totalCount - finiedCount;
            // Uses the same window of one or two services left: total 6, finished 5 gives left 1,
            // so the reminder is sent; finished 3 gives left 3, which only warns.
            if (leftCount < 3 && leftCount > 0) {
                // No tail text is passed, so the message carries a null tail.
                remindByWechat(serviceOrderEntity, wechatUser.getWeixinId(), wechatUser.getOpenId(), headContent, null);
            }
            else {
                logger.warn("用户:{} 套餐电商订单:{} 服务总个数:{} 剩余:{}",
                        wechatUser.getNickName(), eshopOrder.getCode(),totalCount,leftCount);
                return ;
            }
        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * 通过微信消息提醒使用套餐
     * @param serviceOrderEntity 服务单
     * @param weixinAppId 服务订单的微信公众号
     * @param wechatOpenId 用户的微信 openId
     */
    private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity, String weixinAppId, String wechatOpenId, String headMsg, String tailMsg){
        // The app id serves both as a path part of the detail URL and as the account the message
        // is sent from.
        if(serviceOrderEntity == null){
            return ;
        }
        try{
            // The customer is loaded only for the log line after sending.
            OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());
            // The pattern's three %s slots are filled in order with the app id, the service order
            // type index and the order id.
            String orderDetailFormat = MapConfig.getString(
                    "serviceOrder.details.url",
                    _conf,
                    "http://wechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");
            String orderDetailUrl = String.format(orderDetailFormat, weixinAppId,OrderTypeEnum.service.getIndex(),
                                                                    serviceOrderEntity.getId());
            logger.info("orderDetailUrl:{}", orderDetailUrl);

            WechatTemplateMsg wechatMsg = null;
            wechatMsg = createRemindMsg4ServicOrder3(orderDetailUrl, serviceOrderEntity, headMsg, tailMsg);
            // The message is sent as a bookServiceRemind tip to the given openId under the given
            // app id.
            _globalService.sendWechatTipMsg(WechatTipMsgTypeEnum.bookServiceRemind, weixinAppId, wechatOpenId, wechatMsg);

            logger.info("发送套餐微信提醒消息,用户:{}  订单 id:{} code:{}",
                    orgUser.getUserName(), serviceOrderEntity.getId(), serviceOrderEntity.getCode());
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Static builder for the reminder template message. It sets the link, head and tail, and fills
     * the item map with fixed keys.
     */
    public static WechatTemplateMsg createRemindMsg4ServicOrder3(
            String orderDetailUrl,
            HouseServiceOrderEntity order,
            String headMsg,
            String tailMsg) {
        String url = orderDetailUrl;
        TimeUtils.formatYMDHMTime(order.getBookTime());

        WechatTemplateMsg msg = new WechatTemplateMsg();
        msg.setUrl(url);
        msg.setHead(headMsg);
        msg.setTail(tailMsg);

        Map<String, String> itemMap = Maps.newHashMap();
        msg.setItemMap(itemMap);

        // keyword1 holds the customer name and keyword2 the goods name from the service order.
        itemMap.put("keyword1", order.getCustomerName());
        itemMap.put("keyword2", order.getGoodsName());

        itemMap.put("keyword3", "");
        return msg;
    }

}
