/*
 * Sends reminder messages over WeChat template messages to customers of house-service orders that
 * are still at progress none. The constructor registers MyScheduleThread with the schedule
 * service, and each run between hours 7 and 20 calls the check methods in a fixed order. Each
 * check pages through orders whose booking, creation or expiration time falls in a one-hour
 * window, and it builds an opening and closing text for each order. It passes each order to
 * remindMsg, which queues remindByWechat on the global message dispatcher. That method finds the
 * customer's WeChat account and detail-page link, picks a template builder by message type and
 * sends through the global service.
 */
package com.obbedex.housekeeping.center.modules.remind.impl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderLogService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.center.modules.remind.IServiceOrderRemindLogic;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.obbedex.housekeeping.center.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.module.shorturl.IShortUrlService;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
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

/**
 * Holds the injected order, company, user, WeChat and template services that the check methods and
 * the queued send tasks share; no per-order state is kept between calls.
 */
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
    @Inject
    IOrgUser4TelService _orgUser4TelService;
    /**
     * Application-wide configuration; remindByWechat reads the order-detail URL format from it
     * under the key serviceOrder.details.url.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    /**
     * Named SMS resources; getSmsProcess picks the one registered as default_sms.
     */
    @Inject
    @ServiceSms()
    protected INameResourceService<ISMS> _smsProcess;//发送消息
    /**
     * Named Redis resources; getCacheClient resolves the group named by _cacheServiceName from
     * them.
     */
    @Inject
    @ServiceRedis()
    protected INameResourceService<IRedis> _cacheService;
    @Inject
    protected IShortUrlService _shortUrlService;
    @Inject
    IOrderLogService _orderLogService;
    /**
     * Guice injects the schedule service here, and the task is registered while the object is
     * being built. Its two timing arguments are 60000 ms (one minute) and 3600000 ms (one hour).
     * The task keeps this instance and calls check methods that use the injected fields.
     */
    @Inject
    public ServiceOrderRemindLogicImpl(IScheduleService scheduleService) {
        scheduleService.addFixedDelayTask(new MyScheduleThread(this),
                TimeUnit.MINUTES.toMillis(1), 1 * TimeUnit.HOURS.toMillis(1));
    }

    private static final int _CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String _cacheServiceName = "core_cache_group_entity_0";

    /**
     * Resolves the Redis client for the core_cache_group_entity_0 group through CacheUtils.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
    }

    /**
     * The template ID depends on both the tip type and the WeChat app id, so the same reminder
     * type can resolve to a different ID for each company account.
     */
    String getTmplId(String tipType, String weixinId) {
        String templateId = _tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
        return templateId;
    }

    /**
     * The cast narrows the resource returned by the named lookup; exceptions from the lookup
     * propagate to the caller.
     */
    protected ISMS getSmsProcess() throws Exception {
        return (ISMS) _smsProcess.get("default_sms");
    }


    /**
     * 提醒消息类型
     */

    static final int msg_tip_book = 0;
    static final int msg_tip_gohome = 1;
    static final int msg_tip_intentionTime = 2;
    static final int msg_tip_expirationTime = 3;

    /**
     * Returns at once, because the send runs later on the dispatcher. The check loops therefore
     * finish their paging without waiting for WeChat calls, and the totals they log count orders
     * queued, not messages delivered.
     */
    private void remindMsg(final HouseServiceOrderEntity serviceOrderEntity, final String headMsg,
                           final String tailMsg, final int msgType) {
        GlobalServiceImpl.getMsgDispatcher().put(new Runnable() {
            @Override
            public void run() {
                remindByWechat(serviceOrderEntity, headMsg, tailMsg, msgType);
            }
        });
    }

    /**
     * A null order returns silently. Exceptions from the lookups or the send are caught and logged
     * at the end, so a failure on one order does not escape this task.
     */
    private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity,
                                final String headMsg, final String tailMsg, final int msgType) {
        if (serviceOrderEntity == null) {
            return;
        }
        try {
            CorpInfoEntity corp = _corpInfoService.get(serviceOrderEntity.getCorpId());
            OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(),
                    serviceOrderEntity.getCustomerUserType());
            String weixinAppId = null, wechatOpenId = null;
            // A customer who signed in through WeChat already carries the app id and open id
            // needed to address the message.
            if (orgUser instanceof OrgUser4WechatEntity) {
                weixinAppId = ((OrgUser4WechatEntity) orgUser).getWeixinId();
                wechatOpenId = ((OrgUser4WechatEntity) orgUser).getOpenId();
            } else if (orgUser instanceof OrgUser4TelEntity) {
                // Phone customers are matched to WeChat accounts bound to the same number under
                // this order's company and that company's WeChat app id; when several match, the
                // first one is used.
                List<OrgUser4WechatEntity> linkUserList = _wechatUserService.getUserByBindTel(serviceOrderEntity.getCorpId(),
                        corp.getWechatAppId(), ((OrgUser4TelEntity) orgUser).getTel());
                // With no bound account, the reminder is handed to remindBySms and the WeChat path
                // ends here.
                if (linkUserList == null || linkUserList.size() < 1) {
                    logger.info("用户 id:{} - tel:{} 未绑定 微信", orgUser.getId(), ((OrgUser4TelEntity) orgUser).getTel());
                    remindBySms(serviceOrderEntity, msgType);
                    return;
                }
                weixinAppId = linkUserList.get(0).getWeixinId();
                wechatOpenId = linkUserList.get(0).getOpenId();
            } else {
                logger.info("订单:{} 不支持的用户: type:{} id:{}", JSONUtil.obj2Json(serviceOrderEntity),
                        UserTypeEnum.getUserType(orgUser), orgUser.getId());
                return;
            }
            // The format takes three values in order: the WeChat app id, the service order-type
            // index and the order id. The third argument supplies the fallback format.
            String orderDetailFormat = MapConfig.getString("serviceOrder.details.url", _conf,
                    "http://wechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");
            String orderDetailUrl = String.format(orderDetailFormat, weixinAppId, OrderTypeEnum.service.getIndex(),
                    serviceOrderEntity.getId());
            logger.info("orderDetailUrl:{}", orderDetailUrl);
            // All four message types look up their template under the same bookServiceRemind tip
            // type; only the builder for the message body differs by type.
            String remindType = WechatTipMsgTypeEnum.bookServiceRemind.getName();
            WechatTemplateMsg wechatMsg = null;
            // Booking and go-home reminders share builder 2, intention-time reminders use builder
            // 1, and the expiration reminders use builder 3.
            switch (msgType) {
                case msg_tip_book:
                case msg_tip_gohome: {
                    wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder2(orderDetailUrl,
                            serviceOrderEntity, headMsg, tailMsg);
                    break;
                }
                case msg_tip_intentionTime: {
                    wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder1(orderDetailUrl,
                            serviceOrderEntity, headMsg, tailMsg);
                    break;
                }
                case msg_tip_expirationTime: {
                    wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder3(orderDetailUrl,
                            serviceOrderEntity, headMsg, tailMsg);
                    break;
                }
                // An unknown msgType returns here, before any template lookup or send.
                default: {
                    logger.info("订单id：{} 无需提醒", serviceOrderEntity.getId());
                    return;
                }
            }

            // The template is looked up after the body is built; if this app has none, the method
            // logs an error and sends nothing.
            String templateId = getTmplId(remindType, weixinAppId);
            if (StringUtils.isEmpty(templateId)) {
                logger.error("{} {} 找不到模版消息ID", remindType, weixinAppId);
                return;
            }
            wechatMsg.setTemplateId(templateId);
            String msg = JSONUtil.obj2Json(wechatMsg);
            // The send result is only logged; a false result is not retried.
            boolean isok = _globalService.sendWechatTemplateMsg(weixinAppId, wechatOpenId, msg);
            logger.info("发送提醒消息,用户:{}  订单 id:{} code:{}, isok:{}", orgUser.getUserName(), serviceOrderEntity.getId(), serviceOrderEntity.getCode(), isok);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    boolean remindBySms(HouseServiceOrderEntity serviceOrder, int tipType) {
        return false;
    }

    /**
     * 意向时间提醒：意向时间落在 nextDay 天后的一小时窗口内且未预约时间的订单
     *
     * @param nextDay
     */
    private void checkServiceOrder4IntentionTime(int nextDay) {
        // The window is (now + nextDay days − 1 h, now + nextDay days), with both ends excluded by
        // gt and lt. Because the int nextDay is multiplied by a long, the product is long.
        // Example: at 10:00 with nextDay 1, intention times from 09:00 to 10:00 tomorrow are
        // selected.
        long timeNow = System.currentTimeMillis();
        long nextDayNow = timeNow + nextDay * TimeUnit.DAYS.toMillis(1);
        long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
        try {
            // Only orders still at progress none qualify. A bookTime that is null or below 100
            // counts as not yet booked, so these orders are the ones asked to book.
            Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("intentionTime", minTime).lt("intentionTime", nextDayNow);
            wheres = wheres.and(
                    Wheres.where().isNull("bookTime").orLt("bookTime", 100)
            );
            // Keeps only orders whose goods expiration is unset or later than now.
            wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orGt("goodsExpirationTime", timeNow));

            // Pages start at 0 and advance after each query, and the loop stops on an empty page
            // or one with fewer than 50 rows. Example: 120 matches give pages of 50, 50 and 20,
            // and the loop stops after the third.
            Integer pageNo = 0;
            final Integer pageSize = 50;
            List<HouseServiceOrderEntity> lists;
            int total = 0;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    // The company supplies the hotline used in the closing text; an order whose
                    // company is missing is logged and skipped without being counted.
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }
                    String headMsg = String.format("亲爱的%s，您好！本次服务的意向时间为:%s",
                            serviceOrder.getCustomerName(), TimeUtils.formatYMDHMTime(serviceOrder.getIntentionTime()));
                    headMsg += ",请点击下方详情，再点击 我要预约，可确认预约时间";
                    String tailMsg = "";
                    // Seven or more days ahead, the text asks the customer to confirm or rebook.
                    // Closer reminders urge doing so today and quote the company hotline.
                    if (nextDay >= 7) {
                        tailMsg = "点击详情，请您确认或重新预约上门服务。";
                    } else {
                        tailMsg = String.format("保证本次服务有效，请在今日内确认或重新预约服务时间。如有疑问请致电%s", corpInfo.getHotline());
                    }
                    remindMsg(serviceOrder,
                            headMsg, tailMsg, msg_tip_intentionTime);
                    total++;
                }
            } while (lists.size() >= pageSize);
            logger.info("检查提前{}天的意向时间的订单,数量:{}", nextDay, total);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void checkTomorrowOrder4BookTime() {
        logger.error("no checkTomorrowOrder4BookTime");
    }

    /**
     * 预约时间提醒：预约时间落在 nextHour 小时后的一小时窗口内的订单；
     * nextHour 不超过 3 时发送上门提醒
     *
     * @param nextHour
     */
    private void checkServiceOrder4BookTime(int nextHour) {
        // nextHour shifts the window on bookTime, with both ends excluded. At 10:00, nextHour 24
        // selects bookings between 09:00 and 10:00 tomorrow, and nextHour 3 selects those between
        // 12:00 and 13:00 today.
        long timeNow = System.currentTimeMillis();
        long nextDayNow = timeNow + nextHour * TimeUnit.HOURS.toMillis(1);
        long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
        try {
            Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("bookTime", minTime).lt("bookTime", nextDayNow);
            // Orders whose goods expiration is set and already past are excluded; a null
            // expiration passes.
            wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orGt("goodsExpirationTime", timeNow));

            Integer pageNo = 0;
            final Integer pageSize = 50;
            int total = 0;
            List<HouseServiceOrderEntity> lists;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);

                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }

                    String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！您预约的服务时间为:" +
                            TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()) + "";
                    String tailMsg = "";
                    int msgType = msg_tip_book;
                    // Three hours ahead or less switches to the go-home text and message type.
                    // That type uses the same template builder as a booking reminder but different
                    // wording.
                    if (nextHour <= 3) {
                        tailMsg = "服务人员即将上门为您服务，请家里留人并保持手机畅通，收敛好贵重物品；因天气、交通等因素服务人员可能会有30分钟偏差，请谅解。" +
                                "如需修改服务时间，请点击“服务订单短链接”付费进行修改。感谢您的支持，示例公司祝您生活愉快！";
                        msgType = msg_tip_gohome;
                    } else {
                        tailMsg =
                                "如需修改服务时间，请在今日17：00前点击下方 详情 免费进行修改。示例公司祝您生活愉快！";
                    }
                    // The count includes only orders that passed the company check, incremented
                    // just before they are queued.
                    ++total;

                    remindMsg(serviceOrder,
                            headMsg, tailMsg, msgType);
                }
            } while (lists.size() >= pageSize);

            logger.info("检查提前{}小时的预约时间的订单,数量:{}", nextHour, total);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * 没有意向时间、没有预约时间的订单提醒
     *
     * @param nextDay
     */
    private void checkServiceOrder4NoBookTime(int nextDay) {
        long timeNow = System.currentTimeMillis();
        // The window is on createTime: orders whose creation time falls in the hour ending at now
        // - nextDay days.
        long nextDayNow = timeNow - nextDay * TimeUnit.DAYS.toMillis(1);
        // Example: at 10:00 with nextDay 30, orders created between 09:00 and 10:00 thirty days
        // earlier match. Thirty days is 2,592,000,000 ms, more than an int can hold, and the long
        // product keeps it intact.
        long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
        try {
            // A goodsExpirationTime above 10000 excludes unset values, while the second bound keeps
            // only those later than now.
            Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("createTime", minTime).lt("createTime", nextDayNow)
                    .gt("goodsExpirationTime", 10000)
                    .gt("goodsExpirationTime", timeNow);
            // Both the booking time and the intention time must be null or below 100, the same
            // not-set test used for bookTime elsewhere.
            wheres = wheres.and(
                    Wheres.where().isNull("bookTime").orLt("bookTime", 100)
            );
            wheres = wheres.and(
                    Wheres.where().isNull("intentionTime").orLt("intentionTime", 100)
            );

            Integer pageNo = 0;
            final Integer pageSize = 50;
            int total = 0;
            List<HouseServiceOrderEntity> lists;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }
                    // Days left compare the start of the expiration day with the start of today,
                    // so the hours are ignored. Example: an order expiring three calendar days
                    // ahead at 15:00 gives 3, whether it is now 08:00 or 20:00.
                    Long leftDay = (TimeUtils.getBeginOfDay(serviceOrder.getGoodsExpirationTime())
                            - TimeUtils.getBeginOfDay(System.currentTimeMillis())) / TimeUnit.DAYS.toMillis(1);

                    String headMsg = String.format("亲爱的%s，您好！感谢购买%s服务," +
                                    "有效期为:%s ~ %s,剩余 %s天",
                            serviceOrder.getCustomerName(), serviceOrder.getGoodsName(),
                            TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()),
                            TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime()),
                            leftDay);
                    String tailMsg = "";

                    tailMsg = String.format("保证本次服务有效，请点击下方详情，再点击 我要预约，" +
                            "可确认预约时间。如有疑问请致电%s", corpInfo.getHotline());
                    // Uses the expiration builder, so the message shows the validity dates rather
                    // than a booking time.
                    remindMsg(serviceOrder,
                            headMsg, tailMsg, msg_tip_expirationTime);
                    total++;
                }
            } while (lists.size() >= pageSize);
            logger.info("检查提前{}天 没有意向时间，没有预约时间的订单,数量:{}", nextDay, total);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 有效期提醒：有效期在 nextDay 天后的一小时窗口内结束的订单
     */
    private void checkServiceOrder4LeftExpirationTime(int nextDay) {
        long timeNow = System.currentTimeMillis();
        // Here the window is shifted ahead of now: goodsExpirationTime must fall in (now +
        // nextDay days - 1 h, now + nextDay days).
        long nextDayNow = timeNow + nextDay * TimeUnit.DAYS.toMillis(1);
        long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
        try {
            // Unlike the no-booking check, booking and intention times are not filtered here. The
            // scheduler calls this method with 3, 2 and 1 days, and those windows sit on different
            // days, so an order matches at most one of them in a run.
            Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("goodsExpirationTime", minTime).lt("goodsExpirationTime", nextDayNow);

            Integer pageNo = 0;
            final Integer pageSize = 50;
            int total = 0;
            List<HouseServiceOrderEntity> lists;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }
                    // Example: at 07:30 with nextDay 3, expiries between 06:30 and 07:30 three
                    // days later give leftDay 3. Runs happen only from 07:00 to 20:59, so the
                    // window stays inside one calendar day.
                    Long leftDay = (TimeUtils.getBeginOfDay(serviceOrder.getGoodsExpirationTime())
                            - TimeUtils.getBeginOfDay(System.currentTimeMillis())) / TimeUnit.DAYS.toMillis(1);

                    String headMsg = String.format("亲爱的%s，您好！感谢购买%s服务," +
                                    "有效期为:%s ~ %s,剩余 %s天",
                            serviceOrder.getCustomerName(), serviceOrder.getGoodsName(),
                            TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()),
                            TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime()),
                            leftDay);
                    String tailMsg = "";

                    tailMsg = String.format("保证本次服务有效，请点击下方详情，再点击 我要预约，" +
                            "可确认预约时间。如有疑问请致电%s", corpInfo.getHotline());
                    // The count is incremented before the order is queued and includes only orders
                    // with a known company.
                    ++total;
                    remindMsg(serviceOrder,
                            headMsg, tailMsg, msg_tip_expirationTime);
                }
            } while (lists.size() >= pageSize);
            logger.info("检查有效期 即将到期的最后{}天的订单,数量:{}", nextDay, total);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * 过期提醒：有效期在接下来一小时内结束的订单
     */
    private void checkServiceOrder4ExpirationTime() {
        // Selects expiries in the coming hour, (now, now + 1 h), with both ends excluded. Unlike
        // the other checks, this one keeps no count and logs no total.
        long timeNow = System.currentTimeMillis();
        long nextDayNow = timeNow;
        long maxTime = nextDayNow + TimeUnit.HOURS.toMillis(1);

        try {
            Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
                    .gt("goodsExpirationTime", nextDayNow).lt("goodsExpirationTime", maxTime);

            Integer pageNo = 0;
            final Integer pageSize = 50;
            List<HouseServiceOrderEntity> lists;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {
                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        continue;
                    }

                    String headMsg = String.format("亲爱的%s，您好！感谢购买%s服务," +
                                    "有效期为:%s ~ %s,已过期",
                            serviceOrder.getCustomerName(), serviceOrder.getGoodsName(),
                            TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()),
                            TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime()));
                    String tailMsg = "";

                    tailMsg = String.format("很抱歉，您购买的服务在有效期内未预约服务时间。目前服务已经过期。" +
                            "如有疑问请致电%s", corpInfo.getHotline());
                    // Expired orders reuse the expiration builder; only the opening and closing
                    // texts differ from the days-left reminder.
                    remindMsg(serviceOrder,
                            headMsg, tailMsg, msg_tip_expirationTime);
                }
            } while (lists.size() >= pageSize);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * The scheduled task holds the service instance and calls its private check methods in order.
     * As a nested class, it can reach those methods directly.
     */
    private static class MyScheduleThread implements Runnable {
        ServiceOrderRemindLogicImpl _selfService;

        public MyScheduleThread(ServiceOrderRemindLogicImpl service) {
            _selfService = service;
        }

        @Override
        public void run() {
            try {
                // Runs whose hourTime falls outside 7 through 20 return early, which skips every
                // check and the completion log.
                long timeNow = System.currentTimeMillis();
                int hourTime = TimeUtils.getHourTime(timeNow);
                if (hourTime < 7) {
                    return;
                }
                if (hourTime >= 21) {
                    return;
                }

                // Bookings 24 hours ahead get the next-day reminder, and bookings 3 hours ahead
                // get the go-home reminder.
                _selfService.checkServiceOrder4BookTime(24);

                _selfService.checkServiceOrder4BookTime(3);

                // Sends reminders for orders created 30 and 60 days before now that have no
                // intention or booking time.
                _selfService.checkServiceOrder4NoBookTime(30);

                _selfService.checkServiceOrder4NoBookTime(60);

                // Three separate windows, 3, 2 and 1 days before expiry, send the same wording,
                // each with its own leftDay.
                _selfService.checkServiceOrder4LeftExpirationTime(3);
                _selfService.checkServiceOrder4LeftExpirationTime(2);
                _selfService.checkServiceOrder4LeftExpirationTime(1);

                // Runs last, for orders whose validity ends within the coming hour.
                _selfService.checkServiceOrder4ExpirationTime();
            } catch (Exception e) {
                // Each check catches its own exceptions, so this catch sees only failures from the
                // hour lookup or anything that escapes a check.
                e.printStackTrace();
            }

            // Logged after every run that passed the hour gate, including runs where a check
            // failed.
            logger.info("ServiceOrderRemindLogicImpl remind : {}",
                    TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
        }
    }
}
