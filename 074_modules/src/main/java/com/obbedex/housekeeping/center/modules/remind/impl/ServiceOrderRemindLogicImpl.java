/*
 * Runs an hourly scan of house-service orders whose progress is still "none" and sends WeChat
 * template-message reminders to their customers. The constructor registers a scheduled task that
 * calls the check methods in a fixed order. Each check builds a Wheres query over a one-hour time
 * window and pages through the matching orders 50 at a time. It skips orders whose corp cannot be
 * loaded and composes a head and a tail text for each remaining order. remindMsg hands each send
 * to the global message dispatcher, and that task resolves the customer's WeChat app and open id,
 * chooses a message layout by msgType, attaches the template id and sends the JSON through the
 * global service.
 */
package com.obbedex.housekeeping.center.modules.remind.impl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.center.modules.remind.IServiceOrderRemindLogic;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.obbedex.housekeeping.center.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.msg.WechatTmplMsgCreator;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatTipTmplMsgLinkService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatProxyService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.MapConfig;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceOrderRemindLogicImpl implements IServiceOrderRemindLogic {
    protected static final Logger logger = LoggerFactory.getLogger(ServiceOrderRemindLogicImpl.class);

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;
    @Inject
    private WechatProxyService _wechatProxyService;

    @Inject
    IWechatTipTmplMsgLinkService _tipWechatMsgLinkLogic;
    @Inject
    IGlobalService _globalService;
    @Inject
    ICorpInfoService _corpInfoService;
    @Inject
    IUserService _userService;
    @Inject
    IOrgUser4WeixinService _wechatUserService;
    /**
     * Global configuration. Only the serviceOrder.details.url key is read, and the call supplies a
     * built-in default for when that key is absent.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> _cacheService;

    private final static int _CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String _cacheServiceName = "core_cache_group_entity_0";

    /**
     * Registers the task with a one-minute initial delay and a one-hour fixed delay, so each run
     * starts an hour after the previous run finishes. Every check selects orders over a window one
     * hour wide, which matches this period.
     */
    @Inject
    public ServiceOrderRemindLogicImpl(IScheduleService scheduleService) {
        //每小时执行一次
        scheduleService.addFixedDelayTask(new MyScheduleThread(this),TimeUnit.MINUTES.toMillis(1),1*TimeUnit.HOURS.toMillis(1));
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this._cacheService, this._cacheServiceName);
    }

    /**
     * Looks up the template id configured for a tip type under one WeChat app. remindByWechat
     * drops the message when this returns an empty value.
     */
    String getTmplId(String tipType, String weixinId) {
        String templateId = this._tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
        return templateId;
    }

    /**
     * Queues the send on the global message dispatcher instead of sending inline, so the paging
     * loops in the check methods do not wait on WeChat calls. The anonymous Runnable captures the
     * order and the texts.
     */
    private void remindMsg(HouseServiceOrderEntity serviceOrderEntity, String headMsg, String tailMsg, int msgType) {
        GlobalServiceImpl.getMsgDispatcher().put(new Runnable() {
            @Override
            public void run() {
                remindByWechat(serviceOrderEntity, headMsg, tailMsg, msgType);
            }
        });
    }

    /**
     * A null order is ignored. Every failure inside the try is caught and logged, so a failure
     * ends only this one reminder.
     */
    private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity, String headMsg, String tailMsg, int msgType) {
        if (serviceOrderEntity == null) {
            return;
        }
        try {
            logger.info("提醒订单id:{} {}", serviceOrderEntity.getId(), serviceOrderEntity.getCode());
            // The customer may be a WeChat user or a phone user. The branches below reduce either
            // kind to a WeChat app id and an open id.
            OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());
            String weixinAppId = null;
            String wechatOpenId = null;

            if (orgUser instanceof OrgUser4WechatEntity) {
                weixinAppId = ((OrgUser4WechatEntity) orgUser).getWeixinId();
                wechatOpenId = ((OrgUser4WechatEntity) orgUser).getOpenId();
            } else if (orgUser instanceof OrgUser4TelEntity) {

                // A phone user is reached through a WeChat account linked to the same phone number
                // within the order's corp. When several accounts are linked, only the first one in
                // the list is used.
                List<OrgUser4WechatEntity> linkUserList = _wechatUserService.getUserByLinkTel(serviceOrderEntity.getCorpId(), ((OrgUser4TelEntity) orgUser).getTel());
                if (linkUserList == null || linkUserList.size() < 1) {
                    logger.info("用户 id:{} - tel:{} 未绑定 微信", orgUser.getId(), ((OrgUser4TelEntity) orgUser).getTel());
                    return;
                }

                weixinAppId = linkUserList.get(0).getWeixinId();
                wechatOpenId = linkUserList.get(0).getOpenId();
            } else {
                // Any other user type gets no reminder.
                logger.info("不支持的用户: type:{} id:{}", UserTypeEnum.getUserType(orgUser), orgUser.getId());
                return;
            }
            // The format takes three %s values in this order: the WeChat app id, the service order
            // type index and the order id.
            String orderDetailFormat = MapConfig.getString("serviceOrder.details.url", _conf, "http://wechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");
            String orderDetailUrl = String.format(orderDetailFormat, weixinAppId, OrderTypeEnum.service.getIndex(), serviceOrderEntity.getId());

            logger.info("orderDetailUrl:{}", orderDetailUrl);
            String remindType = WechatTipMsgTypeEnum.bookServiceRemind.getName();
            WechatTemplateMsg wechatMsg = null;
            // msgType chooses the layout. Type 1 (book time) uses creator 2, type 2 (intention
            // time) uses creator 1 and type 3 (validity and expiry) uses creator 3. Any other
            // value sends nothing.
            if (msgType == 1) {
                wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder2(orderDetailUrl, serviceOrderEntity, headMsg, tailMsg);
            } else if (msgType == 2) {
                wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder1(orderDetailUrl, serviceOrderEntity, headMsg, tailMsg);
            } else if (msgType == 3) {
                wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder3(orderDetailUrl, serviceOrderEntity, headMsg, tailMsg);
            } else {
                logger.info("订单id：{} 无需提醒", serviceOrderEntity.getId());
                return;
            }

            // The template id is looked up by the bookServiceRemind tip type for every msgType, so
            // all three layouts share one template per app.
            String templateId = getTmplId(remindType, weixinAppId);
            if (StringUtils.isEmpty(templateId)) {
                logger.error("{} {} 找不到模版消息ID", remindType, weixinAppId);
                return;
            }
            wechatMsg.setTemplateId(templateId);


            // The message is serialized only after setTemplateId, so the template id is part of
            // the JSON payload.
            String msg = JSONUtil.obj2Json(wechatMsg);
            _globalService.sendWechatTemplateMsg(weixinAppId, wechatOpenId, msg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    //意向时间提醒
    private void checkServiceOrder4IntentionTime(int nextDay) {
        // Selects orders whose intention time falls in the hour that ends nextDay days from now.
        // For example, nextDay 7 at 10:00 on day D gives the window from D+7 09:00 to D+7 10:00.
        // The int nextDay is multiplied by a long millisecond count, so the product is computed in
        // long.
        long timeNow = System.currentTimeMillis();
        long nextDayNow = timeNow + nextDay * TimeUnit.DAYS.toMillis(1);
        long minTime = nextDayNow-TimeUnit.HOURS.toMillis(1);
        try {
            Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("intentionTime", minTime)
                    .lt("intentionTime", nextDayNow );
            // Only orders with no real book time qualify: a null book time and a value below 100
            // both count as unset.
            wheres = wheres.and(Wheres.where().isNull("bookTime").orLt("bookTime", 100));
            // An order that has a validity end must already be past it. An order without one
            // passes.
            wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orLt("goodsExpirationTime", timeNow));
            // Pages start at 0, and the loop asks for the next page while the previous page came
            // back full. For example, 120 matches are read as pages 0, 1 and 2 with 50, 50 and 20
            // rows, and exactly 100 matches end on an extra empty page.
            Integer pageNo = 0;
            Integer pageSize = 50;

            List<HouseServiceOrderEntity> lists = null;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    return;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }

                    String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！本次服务的意向时间为:" + TimeUtils.formatYMDHMTime(serviceOrder.getIntentionTime()) + ",请点击下方详情，再点击 我要预约，可确认预约时间";
                    String tailMsg = "";
                    // The 7-day run sends the prompt to confirm or rebook. The 3-day run sends the
                    // confirm-today text with the corp hotline.
                    if (nextDay >= 7) {
                        tailMsg = "点击详情，请您确认或重新预约上门服务。";
                    } else {
                        tailMsg = "保证本次服务有效，请在今日内确认或重新预约服务时间。如有疑问请致电" + corpInfo.getHotline();
                    }

                    remindMsg(serviceOrder, headMsg, tailMsg, 2);
                }

            } while (lists.size() >= pageSize);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    //预约时间提醒
    private void checkServiceOrder4BookTime(int nextHour) {
        // Selects orders whose book time falls in the hour that ends nextHour hours ahead. With
        // nextHour 24 at 10:00, book times between 09:00 and 10:00 the next day match.
        long timeNow = System.currentTimeMillis();
        long nextDayNow = timeNow + nextHour * TimeUnit.HOURS.toMillis(1);
        long minTime = nextDayNow-TimeUnit.HOURS.toMillis(1);
        try {
            Wheres wheres = Wheres.where()
                    .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("bookTime", minTime)
                    .lt("bookTime", nextDayNow);
            // The same validity rule as for intention-time reminders applies: a validity end, if
            // set, must already have passed.
            wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orLt("goodsExpirationTime", timeNow));
            Integer pageNo = 0;
            Integer pageSize = 50;

            List<HouseServiceOrderEntity> lists = null;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    return;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }

                    String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！您预约的服务时间为:" + TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()) + "";
                    String tailMsg = "";
                    // The 3-hour run sends the text saying the visit is two hours away. The
                    // 24-hour run sends the general stay-at-home text.
                    if (nextHour <= 3) {
                        tailMsg = "两小时后我们上门服务，请家里留人，否则视本次服务已完成。";
                    } else {
                        tailMsg = "我们上门为您服务，请家里留人，并收敛好贵重物品。";
                    }

                    remindMsg(serviceOrder, headMsg, tailMsg, 1);
                }

            } while (lists.size() >= pageSize);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    //提醒重新确认预约日期
    private void checkServiceOrder4NoBookTime(int nextDay) {
        // This check looks backwards. nextDay 30 selects orders created in the hour that ended
        // exactly 30 days ago, so the 30-day and 60-day calls match an order at those two ages.
        long timeNow = System.currentTimeMillis();
        long nextDayNow = timeNow - nextDay * TimeUnit.DAYS.toMillis(1);
        long minTime = nextDayNow-TimeUnit.HOURS.toMillis(1);
        try {
            Wheres wheres = Wheres.where()
                    .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("createTime", minTime)
                    .lt("createTime", nextDayNow)
                    .gt("goodsExpirationTime", 10000)//有效期不为空
                    .gt("goodsExpirationTime", timeNow);

            // Neither a book time nor an intention time may be set. For both fields, null and
            // values below 100 count as unset.
            wheres = wheres.and(Wheres.where().isNull("bookTime").orLt("bookTime", 100));
            wheres = wheres.and(Wheres.where().isNull("intentionTime").orLt("intentionTime", 100));
            Integer pageNo = 0;
            Integer pageSize = 50;

            List<HouseServiceOrderEntity> lists = null;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    return;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }

                    // Days left are the difference of the two TimeUtils.getBeginOfDay values
                    // divided by one day in milliseconds. The long division truncates, so any
                    // remainder is dropped.
                    Long leftDay = (TimeUtils.getBeginOfDay(serviceOrder.getGoodsExpirationTime()) - TimeUtils.getBeginOfDay(System.currentTimeMillis())) / TimeUnit.DAYS.toMillis(1);
                    String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！感谢购买" + serviceOrder.getGoodsName() + "服务,有效期为:"
                            + TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()) + " ~ " + TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime())+",剩余 "+leftDay+"天";
                    String tailMsg = "";
                    tailMsg += "保证本次服务有效，请点击下方详情，再点击 我要预约，可确认预约时间。如有疑问请致电" + corpInfo.getHotline();

                    remindMsg(serviceOrder, headMsg, tailMsg, 3);
                }

            } while (lists.size() >= pageSize);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    //服务到期提醒
    private void checkServiceOrder4LeftExpirationTime(int nextDay) {
        // Selects orders whose validity ends in the hour that ends nextDay days ahead. Unlike the
        // other checks, there is no book-time or intention-time filter, so booked orders that
        // still have progress none are reminded too.
        long timeNow = System.currentTimeMillis();
        long nextDayNow = timeNow + nextDay * TimeUnit.DAYS.toMillis(1);
        long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
        try {
            Wheres wheres = Wheres.where()
                    .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("goodsExpirationTime", minTime)
                    .lt("goodsExpirationTime", nextDayNow);

            Integer pageNo = 0;
            Integer pageSize = 50;

            List<HouseServiceOrderEntity> lists = null;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    return;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }
                    // The day count is computed the same way as in checkServiceOrder4NoBookTime.
                    Long leftDay = (TimeUtils.getBeginOfDay(serviceOrder.getGoodsExpirationTime()) - TimeUtils.getBeginOfDay(System.currentTimeMillis())) / TimeUnit.DAYS.toMillis(1);
                    String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！感谢购买" + serviceOrder.getGoodsName() + "服务,有效期为:"
                            + TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()) + " ~ " + TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime())+",剩余 "+leftDay+"天";
                    String tailMsg = "";
                    tailMsg += "保证本次服务有效，请点击下方详情，再点击 我要预约，可确认预约时间。如有疑问请致电" + corpInfo.getHotline();

                    // All validity reminders share msgType 3 and differ only in their texts.
                    remindMsg(serviceOrder, headMsg, tailMsg, 3);
                }

            } while (lists.size() >= pageSize);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    //服务过期提醒
    private void checkServiceOrder4ExpirationTime() {
        // Selects orders whose validity ends within the next hour, strictly after now and before
        // now plus one hour. The text tells these customers that the service has already expired.
        long timeNow = System.currentTimeMillis();
        long nextDayNow = timeNow;
        long maxTime = nextDayNow+TimeUnit.HOURS.toMillis(1);
        try {
            Wheres wheres = Wheres.where()
                    .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("goodsExpirationTime", nextDayNow)
                    .lt("goodsExpirationTime", maxTime);

            Integer pageNo = 0;
            Integer pageSize = 50;

            List<HouseServiceOrderEntity> lists = null;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    return;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }
                    String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！感谢购买" + serviceOrder.getGoodsName() + "服务,有效期为:"
                            + TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()) + " ~ " + TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime())+",已过期";
                    String tailMsg = "";
                    tailMsg += "很抱歉，您购买的服务在有效期内未预约服务时间。目前服务已经过期。如有疑问请致电" + corpInfo.getHotline();

                    remindMsg(serviceOrder, headMsg, tailMsg, 3);
                }

            } while (lists.size() >= pageSize);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Holds the service instance so that the scheduled run can call its private check methods.
     */
    private static class MyScheduleThread implements Runnable {
        ServiceOrderRemindLogicImpl _selfService;
        public MyScheduleThread(ServiceOrderRemindLogicImpl service){
            _selfService = service;
        }
        @Override
        public void run() {
            // Runs the checks one after another in this order. Each check catches its own
            // exceptions, so a failing check does not stop the later ones, and the closing log
            // line is written on every run.
            try {
                _selfService.checkServiceOrder4IntentionTime(7);
                _selfService.checkServiceOrder4IntentionTime(3);
                // The 24-hour and 3-hour calls produce two reminders before each booked visit.
                _selfService.checkServiceOrder4BookTime(24);
                _selfService.checkServiceOrder4BookTime(3);
                // The 30 and 60 arguments measure backwards from order creation, unlike the
                // forward-looking calls around them.
                _selfService.checkServiceOrder4NoBookTime(30);
                _selfService.checkServiceOrder4NoBookTime(60);

                // The 3, 2 and 1 calls select orders at three distances from their validity end,
                // so each order can get up to three countdown reminders.
                _selfService.checkServiceOrder4LeftExpirationTime(3);
                _selfService.checkServiceOrder4LeftExpirationTime(2);
                _selfService.checkServiceOrder4LeftExpirationTime(1);
                _selfService.checkServiceOrder4ExpirationTime();

            } catch (Exception e) {
                e.printStackTrace();
            }
            logger.info("ServiceOrderRemindLogicImpl remind : {}",TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
        }
    }
}
