/*
 * Handles order events that arrive as Param objects at listener methods tagged with numeric event
 * codes. The order named by the event's OrderEventBean is loaded through the order service, and
 * the handler branches on the entity's concrete type. A finished service order triggers a WeChat
 * booking reward. A commented order recomputes extra money for one worker link, or for every
 * worker link of a service order. Two package-visible helpers count how many services remain on a
 * contract or on a packaged e-shop order, and send an SMS or a WeChat template message when one or
 * two are left; apart from the static message factory, each method catches and logs Exception
 * instead of throwing it.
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
 * Guice makes one shared instance, so every event goes through the same object; apart from the
 * injected collaborators, the class keeps no state in fields.
 */
@Singleton
public class OrderEventImpl {
    protected static final Logger logger = LoggerFactory.getLogger(OrderEventImpl.class);

    /**
     * Global configuration map; remindByWechat reads the order-detail URL format from it under the
     * key "serviceOrder.details.url".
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
     * A named registry of SMS senders; getSmsProcess looks up the one registered as "default_sms".
     */
    @Inject
    @ServiceSms
    protected INameResourceService<ISMS> _smsProcess;

    /**
     * Lookup failures are thrown to the caller; tip4Contract catches them and logs them like any
     * other error.
     */
    protected ISMS getSmsProcess() throws Exception {
        return (ISMS) _smsProcess.get("default_sms");
    }

    /**
     * Returns null when the Param carries no bean; otherwise returns what the order service gives
     * for the id and type pair. A payload of any other class fails the cast with
     * ClassCastException.
     */
    private OrderInfoEntity getOrder(Param param) {
        OrderEventBean bean = (OrderEventBean) param.get();
        if (bean == null) {
            return null;
        }
        OrderInfoEntity orderInfoEntity = _orderService.getOrder(bean.getOrderId(), bean.getOrderType());
        return orderInfoEntity;
    }


    /**
     * Listener for event code 1; it only writes a log line, and a null param returns before even
     * that.
     */
    @MyListener(value = 1, subStr = "")
    public void testEvent(Param param) {
        if (param == null) {
            return;
        }
        try {

            logger.info("test event ");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * 订单完成事件：服务订单完成时发放微信预约奖励
     *
     * @param param
     */
    @MyListener(value = 4098, subStr = "")
    public void orderFinishedEvent(Param param) {
        // A null param is ignored; every other failure below is caught and logged, so the event
        // caller never sees an exception.
        if (param == null) {
            return;
        }
        try {
            OrderEventBean bean = (OrderEventBean) param.get();
            // Reads the same bean again through getOrder to load the entity. Only a
            // HouseServiceOrderEntity result gets the WeChat reward; any other type, such as a
            // worker link, is logged and nothing more.
            OrderInfoEntity orderInfoEntity = getOrder(param);
            logger.info("订单:{}-{} 完成", bean.getOrderId(), bean.getOrderType());
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
                logger.info("服务订单:{} 完成", serviceOrderEntity.getCode());
                _orderAppLogic.bookServiceOrderRewardFromWechat(serviceOrderEntity);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }


    }

    @MyListener(value = 4099, subStr = "")
    public void orderCommenteddEvent(Param param) {
        // Listener for event code 4099, the comment event; a null param is ignored.
        if (param == null) {
            return;
        }
        try {
            OrderEventBean bean = (OrderEventBean) param.get();
            OrderInfoEntity orderInfo = _orderService.getOrder(bean.getOrderId(), bean.getOrderType());
            // An order that cannot be found throws IllegalArgumentException here, which the catch
            // below logs, so no money is computed.
            Preconditions.checkArgument(orderInfo != null);

            // For a worker link, the parent service order is loaded by the link's orderId, and the
            // extra money is recomputed for that link alone.
            if (orderInfo instanceof HouseWorkerOrderLinkEntity) {
                logger.info("用户评价事件:{}-{} 计算家政工的评价收入", bean.getOrderId(), bean.getOrderType());
                HouseWorkerOrderLinkEntity workerOrder = (HouseWorkerOrderLinkEntity) orderInfo;
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) _houseServiceOrderService.get(workerOrder.getOrderId());
                _orderService.computeOrderAdditionalMoney(serviceOrderEntity, workerOrder);
            } else if (orderInfo instanceof HouseServiceOrderEntity) {
                logger.info("用户评价事件:{}-{} 计算服务订单的评价收入", bean.getOrderId(), bean.getOrderType());
                // For a service order, its links are found by corpId and order code, and each one
                // is recomputed against the same service order. An empty list computes nothing,
                // but the summary log below still runs.
                List<HouseWorkerOrderLinkEntity> lists = _workerOrderService.getWorkerLinkOrders(((HouseServiceOrderEntity) orderInfo).getCorpId(), ((HouseServiceOrderEntity) orderInfo).getCode()
                );
                for (HouseWorkerOrderLinkEntity link : lists) {
                    _orderService.computeOrderAdditionalMoney(((HouseServiceOrderEntity) orderInfo), link);
                }
            }
            logger.info("用户评价订单:{} {} - 评价:{} {}", bean.getOrderId(), bean.getOrderType(), orderInfo.getCommentScore(), orderInfo.getComment());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Sends a contract SMS only for the chief worker link, meaning chief equals 1. A null chief,
     * any other chief value or any other entity type returns without logging a reason.
     */
    void tip4Contract(OrderInfoEntity order) {
        try {
            logger.info("合同剩余提示,订单ID:{},类型:{}", order.getId(), order.getClass().getSimpleName());
            HouseServiceOrderEntity serviceOrderEntity = null;
            if (order instanceof HouseWorkerOrderLinkEntity) {
                HouseWorkerOrderLinkEntity horder = (HouseWorkerOrderLinkEntity) order;
                if (horder.getChief() == null || horder.getChief() != 1) {
                    return;
                }
                serviceOrderEntity = (HouseServiceOrderEntity) _houseServiceOrderService.get(horder.getOrderId());
            } else {
                return;
            }

            // A service order with no contract number has nothing to check.
            if (StringUtils.isEmpty(serviceOrderEntity.getContractNo())) {
                return;
            }
            ContractInfoEntity contractInfo = _contractInfoLogic.getByCode(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo());
            if (contractInfo == null) {
                logger.warn("合同：{} 不存在", serviceOrderEntity.getContractNo());
                return;
            }

            OrgUserEntity orgUser = _userService.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType());
            // Only phone users can get the SMS. The instanceof test is also false when no user is
            // found, so a missing user returns here too.
            if (!(orgUser instanceof OrgUser4TelEntity)) {
                logger.warn("合同:{} 用户不是电话用户", contractInfo.getCode());
                return;
            }
            OrgUser4TelEntity telUser = (OrgUser4TelEntity) orgUser;
            // Both counts are taken per corpId and contract code; the remaining count is the
            // difference.
            long totalCount = _contractAppLogic.getOrderCount4Contract(contractInfo.getCorpId(), contractInfo.getCode());
            long finiedCount = _contractAppLogic.getFinishedOrderCount4Contract(contractInfo.getCorpId(), contractInfo.getCode());
            // The message is built before the send decision; {0} is the user's name, and the text
            // tells them fewer than three services remain.
            String smsContent = MessageFormat.format("尊敬的{0}您好！" +
                    "您的保洁合同，服务已不足3次，您可以进入安悦服务在线商城了解近期优惠活动，也可联系门店管理人员续签合同。" +
                    "为更好的为您服务，请关注安悦服务微信公众号。" +
                    "感谢您的支持，安悦服务祝您生活愉快！", telUser.getUserName());
            long leftCount = totalCount - finiedCount;
            // The SMS goes out only when at least one service is finished and one or two remain.
            // With total 10: finished 8 leaves 2, so it sends; finished 7 leaves 3, no send;
            // finished 10 leaves 0, no send.
            if (totalCount > 0 && finiedCount > 0 && leftCount < 3 && leftCount > 0) {
                getSmsProcess().sendMsg(telUser.getTel(), smsContent, null);
                logger.warn("用户:{} 合同号:{} 服务总个数:{} 剩余:{} 发送短信",
                        telUser.getUserName(), contractInfo.getCode(), totalCount, leftCount);
            } else {
                logger.warn("用户:{} 合同号:{} 服务总个数:{} 剩余:{} 不发短信",
                        telUser.getUserName(), contractInfo.getCode(), totalCount, leftCount);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Same chief-link gate as tip4Contract, but it checks the packaged e-shop order linked by the
     * service order's eorderCode and reminds the customer by WeChat.
     */
    void tip4EshopGift(OrderInfoEntity order) {
        try {
            logger.info("电商套餐剩余提示,订单ID:{},类型:{}", order.getId(), order.getClass().getSimpleName());
            HouseServiceOrderEntity serviceOrderEntity = null;
            if (order instanceof HouseWorkerOrderLinkEntity) {
                HouseWorkerOrderLinkEntity horder = (HouseWorkerOrderLinkEntity) order;
                if (horder.getChief() == null || horder.getChief() != 1) {
                    return;
                }
                serviceOrderEntity = (HouseServiceOrderEntity) _houseServiceOrderService.get(horder.getOrderId());
            } else {
                return;
            }

            OrgElectricalOrderEntity eshopOrder = _eshopOrderService.getOrderByCode(serviceOrderEntity.getCorpId(),
                    serviceOrderEntity.getEorderCode());
            if (eshopOrder == null) {
                logger.warn("电商订单:{} 不存在", serviceOrderEntity.getEorderCode());
                return;
            }

            // The recipient is the service order's customer, who must be a WeChat user so the app
            // id and openId are available.
            OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());
            if (!(orgUser instanceof OrgUser4WechatEntity)) {
                logger.warn("合同:{} 用户不是微信用户", eshopOrder.getCode());
                return;
            }
            OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity) orgUser;
            // Counts use query-by-example entities. The first matches all service orders of this
            // e-shop order; the second adds the finished progress index.
            HouseServiceOrderEntity countQuery = new HouseServiceOrderEntity();
            countQuery.setEorderCode(eshopOrder.getCode());
            long totalCount = _houseServiceOrderService.count(countQuery);
            HouseServiceOrderEntity finishedQuery = new HouseServiceOrderEntity();
            finishedQuery.setEorderCode(eshopOrder.getCode());
            finishedQuery.setOrderProgress(Order4ProgressEnum.finished.getIndex());
            long finiedCount = _houseServiceOrderService.count(finishedQuery);

            // Returns silently when the package has no orders or none are finished yet.
            if (totalCount < 1 || finiedCount < 1) {
                return;
            }

            // Placeholders are {0} for the user's name and {1} for the goods name. In a
            // MessageFormat pattern an ASCII apostrophe starts quoted text, so edits to this text
            // should avoid plain single quotes.
            String tipMsgTempl = "尊敬的“{0}“您好！您的保洁套餐“{1}”，" +
                    "服务已不足3次，为避免服务出现间隔，" +
                    "您可以进入安悦服务在线商城了解近期优惠活动，" +
                    "提前续约；感谢您的支持，" +
                    "安悦服务祝您生活愉快！";
            String headContent = MessageFormat.format(tipMsgTempl, wechatUser.getUserName(), serviceOrderEntity.getGoodsName());
            long leftCount = totalCount - finiedCount;
            // Only one or two remaining services trigger the message; for example, total 6 with 4
            // finished leaves 2 and sends.
            if (leftCount < 3 && leftCount > 0) {
                // There is no tail text, so only the head and the item fields carry content.
                remindByWechat(serviceOrderEntity, wechatUser.getWeixinId(), wechatUser.getOpenId(), headContent, null);
                logger.warn("用户:{} 套餐电商订单:{} 服务总个数:{} 剩余:{} 发微信消息",
                        wechatUser.getNickName(), eshopOrder.getCode(), totalCount, leftCount);
            } else {
                logger.warn("用户:{} 套餐电商订单:{} 服务总个数:{} 剩余:{} 不发微信消息",
                        wechatUser.getNickName(), eshopOrder.getCode(), totalCount, leftCount);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Builds and sends a bookServiceRemind template message that links to the order's detail page;
     * a null order is ignored.
     */
    private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity, String weixinAppId, String wechatOpenId, String headMsg, String tailMsg) {
        if (serviceOrderEntity == null) {
            return;
        }
        try {
            OrgUserEntity orgUser = _userService.getOrgUser(
                    serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());
            // The format needs exactly three %s slots, filled in order by the WeChat app id, the
            // service order type index and the order id.
            String orderDetailFormat = MapConfig.getString("serviceOrder.details.url", _conf, "http://wechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");
            String orderDetailUrl = String.format(orderDetailFormat, weixinAppId, OrderTypeEnum.service.getIndex(), serviceOrderEntity.getId());
            logger.info("orderDetailUrl:{}", orderDetailUrl);
            WechatTemplateMsg wechatMsg = null;
            wechatMsg = createRemindMsg4ServicOrder3(orderDetailUrl, serviceOrderEntity, headMsg, tailMsg);
            _globalService.sendWechatTipMsg(WechatTipMsgTypeEnum.bookServiceRemind, weixinAppId, wechatOpenId, wechatMsg);
            // The customer is loaded here only to put their name in this log line.
            logger.info("发送套餐微信提醒消息,用户:{}  订单 id:{} code:{}", orgUser.getUserName(), serviceOrderEntity.getId(), serviceOrderEntity.getCode());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Builds the template message: the link, the head and tail texts, and an item map with
     * keyword1 as the customer name, keyword2 as the goods name and keyword3 empty. It does not
     * catch exceptions; a null order throws here.
     */
    public static WechatTemplateMsg createRemindMsg4ServicOrder3(String orderDetailUrl, HouseServiceOrderEntity order, String headMsg, String tailMsg) {
        String url = orderDetailUrl;
        String datetimeString = TimeUtils.formatYMDHMTime(order.getBookTime());
        WechatTemplateMsg msg = new WechatTemplateMsg();
        msg.setUrl(url);
        msg.setHead(headMsg);
        msg.setTail(tailMsg);
        Map<String, String> itemMap = Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", order.getCustomerName());
        itemMap.put("keyword2", order.getGoodsName());
        itemMap.put("keyword3", "");
        return msg;
    }

}
