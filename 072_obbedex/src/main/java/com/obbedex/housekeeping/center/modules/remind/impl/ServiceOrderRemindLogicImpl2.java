/*
 * Sends service-order reminders to customers as WeChat template messages. Two checks page through
 * orders whose progress is Order4ProgressEnum.none and whose goods expiration is null, below 10000
 * or still ahead. An hourly scheduled task picks orders booked two to three hours from now, and
 * checkTomorrowOrder4BookTime picks orders booked on the next calendar day. Each order whose corp
 * is found gets a greeting and tail text and is queued on the global message dispatcher. There,
 * remindByWechat resolves the customer's WeChat app and open id, builds the message with an
 * order-detail link and template id, and sends it.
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
 * 服务订单的消息提醒
 */
public class ServiceOrderRemindLogicImpl2 implements IServiceOrderRemindLogic {

	protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderRemindLogicImpl2.class);

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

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

	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;

	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;

    @Inject
    protected IShortUrlService _shortUrlService;

	@Inject
	IOrderLogService _orderLogService;

    private final String _cacheServiceName = "core_cache_group_entity_0";

    /**
     * Both message types build the same template message in remindByWechat; any other value is
     * logged and no message is sent.
     */
    static final int msg_tip_book = 0;
    static final int msg_tip_gohome = 1;

    /**
     * Registers the hourly check while the object is still being built. The task holds this
     * instance before Guice injects the fields, so the first run, one minute later, depends on
     * injection having finished by then; later runs follow one hour after the previous one ends.
     */
    @Inject
    public ServiceOrderRemindLogicImpl2(final IScheduleService scheduleService) {
        scheduleService.addFixedDelayTask(new MyScheduleThread(this), TimeUnit.MINUTES.toMillis(1), 1 * TimeUnit.HOURS.toMillis(1));
    }

    /**
     * Looks up the Redis client under the same group name as _cacheServiceName.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(_cacheService, "core_cache_group_entity_0");
    }

    /**
     * Template ids are kept per tip type and WeChat app, so each app needs its own entry for the
     * reminder type.
     */
    String getTmplId(String tipType, String weixinId) {
        String templateId = _tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
        return templateId;
    }

    protected ISMS getSmsProcess() throws Exception {
        return _smsProcess.get("default_sms");
    }

    /**
     * Hands the send to the dispatcher so the paging loop does not wait on user lookups or the
     * WeChat call; the final parameters are captured by the anonymous Runnable.
     */
    private void remindMsg(final HouseServiceOrderEntity serviceOrderEntity, final String headMsg, final String tailMsg, final int msgType) {
        GlobalServiceImpl.getMsgDispatcher().put(new Runnable() {
            @Override
            public void run() {
                remindByWechat(serviceOrderEntity, headMsg, tailMsg, msgType);
            }
        });
    }

    /**
     * Resolves the recipient by customer user type, builds the message and sends it; every
     * exception is caught and logged, so one failed order never reaches the dispatcher thread.
     */
    private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity, String headMsg, String tailMsg, int msgType) {
        if (serviceOrderEntity == null)
            return;
        try {

            CorpInfoEntity corp = _corpInfoService.get(serviceOrderEntity.getCorpId());
            OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());

            String weixinAppId = null;
            String wechatOpenId = null;

            // A WeChat customer already carries the app id and open id needed for sending.
            if (orgUser instanceof OrgUser4WechatEntity) {//微信用户
                weixinAppId = ((OrgUser4WechatEntity) orgUser).getWeixinId();
                wechatOpenId = ((OrgUser4WechatEntity) orgUser).getOpenId();
                Integer isTest = ((OrgUser4WechatEntity) orgUser).getIsTest();
                if (isTest != null && isTest == 1) {

                }


            } else if (orgUser instanceof OrgUser4TelEntity) {//手机用户
                //查找已经关联的微信用户
                List<OrgUser4WechatEntity> linkUserList = _wechatUserService.getUserByBindTel(serviceOrderEntity.getCorpId(), corp.getWechatAppId(), ((OrgUser4TelEntity) orgUser).getTel());
                // A phone customer with no WeChat account bound to the same tel under the corp's
                // WeChat app goes to the SMS path and gets no WeChat message; the corp looked up
                // above must be non-null here.
                if (linkUserList == null || linkUserList.size() < 1) {
                    remindBySms(serviceOrderEntity, msgType);
                    return;
                }
                // When several WeChat users are bound to the phone, only the first in the returned
                // list is messaged.
                weixinAppId = linkUserList.get(0).getWeixinId();
                wechatOpenId = linkUserList.get(0).getOpenId();

            } else {
                // Any other user type is logged with the whole order as JSON and skipped.
                logger.info("订单code:{} 内容:{} 不支持的用户: type:{} id:{}", serviceOrderEntity.getCode(), JSONUtil.obj2Json(serviceOrderEntity), UserTypeEnum.getUserType(orgUser), orgUser.getId());
                return;
            }

            // The configured format takes three %s values, filled in order with the WeChat app id,
            // the service order-type index and the order id.
            String orderDetailFormat = MapConfig.getString("serviceOrder.details.url", _conf, "http://hkwechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");
            String orderDetailUrl = String.format(orderDetailFormat, weixinAppId, OrderTypeEnum.service.getIndex(), serviceOrderEntity.getId());
            logger.info("orderDetailUrl:{}", orderDetailUrl);

            // Both message types share the booking-reminder tip type, so they look up the same
            // template.
            String remindType = WechatTipMsgTypeEnum.bookServiceRemind.getName();
            WechatTemplateMsg wechatMsg = null;

            if (msgType == msg_tip_book || msgType == msg_tip_gohome) {
                wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder2(orderDetailUrl, serviceOrderEntity, headMsg, tailMsg);
            } else {
                logger.info("订单code：{} 无需提醒", serviceOrderEntity.getCode());
                return;
            }

            // Without a template id for this tip type and app nothing is sent and an error is
            // logged.
            String templateId = getTmplId(remindType, weixinAppId);
            if (StringUtils.isEmpty(templateId)) {
                logger.error("订单编号:{} 提醒类型{} weixinAppId:{} 找不到模版消息ID", serviceOrderEntity.getCode(), remindType, weixinAppId);
                return;
            }
            wechatMsg.setTemplateId(templateId);
            String msg = JSONUtil.obj2Json(wechatMsg);
            // The result is only logged; a failed send is not retried.
            boolean isok = _globalService.sendWechatTemplateMsg(weixinAppId, wechatOpenId, msg);

            logger.info("发送微信提醒消息,用户:{}  订单 id:{} code:{}, isok:{}", orgUser.getUserName(), serviceOrderEntity.getId(), serviceOrderEntity.getCode(), isok);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    boolean remindBySms(final HouseServiceOrderEntity serviceOrder, int tipType) {
        return false;
    }

    /**
     * Looks for orders booked between nextHour and nextHour+1 hours from now. With nextHour 2 and
     * now at 10:00, nextDayNow is 13:00 and minTime 12:00, so bookTime must lie strictly between
     * 12:00 and 13:00.
     */
    private void checkServiceOrder4BookTime(int nextHour) {
        long timeNow = System.currentTimeMillis();

        long nextDayNow = timeNow + (nextHour + 1) * TimeUnit.HOURS.toMillis(1);
        long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
        try {
            // Both bookTime bounds are strict, and the expiration test is ANDed on as a three-way
            // OR.
            Wheres wheres =
                    Wheres.where().equal("orderProgress",
                            Order4ProgressEnum.none.getIndex()).gt("bookTime", minTime)
                            .lt("bookTime", nextDayNow);

            // 商品无有效期或尚未过期
            wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orLt("goodsExpirationTime", 10000).orGt("goodsExpirationTime", timeNow));

            Integer pageNo = 0;
            Integer pageSize = 50;
            List<HouseServiceOrderEntity> lists;
            int total = 0;
            // Pages of 50 are read from page 0 until a page comes back empty or shorter than 50; a
            // run with exactly 50 matches makes one more query that returns nothing.
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {

                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    //检测不能为空，可以打印日志
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
                        // A missing corp skips only this order; the remaining orders are still
                        // reminded.
                        continue;
                    }
                    String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好";
                    int msgType = msg_tip_book;
                    String tailMsg = "服务人员即将上门为您服务，请家里留人并保持手机畅通，收敛好贵重物品；因天气、交通等因素服务人员可能会有30分钟偏差，请谅解。如需修改服务时间，请点击“服务订单短链接”付费进行修改。感谢您的支持，禾安服务祝您生活愉快！";
                    // msgType ends up as the go-home type, and the tail text is the fixed arrival
                    // notice with no booking time.
                    msgType = msg_tip_gohome;

                    total++;
                    remindMsg(serviceOrder, headMsg, tailMsg, msgType);
                }
            } while (lists.size() >= pageSize);
            // The total counts queued reminders, not successful sends, because sending happens
            // later on the dispatcher.
            logger.info("检查提前{}小时的预约时间的订单,数量:{}", nextHour, total);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void checkTomorrowOrder4BookTime(){
        long timeNow = System.currentTimeMillis();

        // Shifts now by exactly 24 hours and takes the start and end of that day as TimeUtils
        // computes them, giving a calendar-day window rather than a rolling one.
        long nextDayBegin = TimeUtils.getTodayBegin(timeNow + TimeUnit.DAYS.toMillis(1));
        long nextDayEnd = TimeUtils.getTodayEnd(timeNow + TimeUnit.DAYS.toMillis(1));
        try {
            // Same filters as the hourly check, with strict bounds at the day's start and end.
            Wheres wheres =
                    Wheres.where().equal("orderProgress",
                            Order4ProgressEnum.none.getIndex()).gt("bookTime", nextDayBegin)
                            .lt("bookTime", nextDayEnd);

            // 商品无有效期或尚未过期
            wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orLt("goodsExpirationTime", 10000).orGt("goodsExpirationTime", timeNow));

            Integer pageNo = 0;
            Integer pageSize = 50;
            List<HouseServiceOrderEntity> lists;
            int total = 0;
            do {
                lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (HouseServiceOrderEntity serviceOrder : lists) {

                    CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
                    //检测不能为空，可以打印日志
                    if (corpInfo == null) {
                        logger.error("没有企业信息; 订单code:{},ID:{}", serviceOrder.getCode(), serviceOrder.getId());
                        // As in the hourly check, a missing corp skips only this order.
                        continue;
                    }
                    String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好";
                    int msgType = msg_tip_book;
                    // The booking time is formatted into the tail text so the customer sees the
                    // exact visit time.
                    String bookTimeStr = TimeUtils.formatYMDHMTime(serviceOrder.getBookTime());
                    String tailMsg = "我们将于“" + bookTimeStr + "”上门为您服务，如需修改服务时间，请在今日17：00前点击下方 详情 免费进行修改。禾安服务祝您生活愉快！";
                    msgType = msg_tip_book;

                    total++;
                    // Each order in the next-day window is queued once per call of this method;
                    // repeated calls queue it again.
                    remindMsg(serviceOrder, headMsg, tailMsg, msgType);
                }
            } while (lists.size() >= pageSize);
            logger.info("检查明天的所有订单,数量:{}", total);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * Scheduled body that runs only the two-hour-ahead check.
     */
    private static class MyScheduleThread implements Runnable {

        ServiceOrderRemindLogicImpl2 _selfService;

        public MyScheduleThread(ServiceOrderRemindLogicImpl2 service) {
            _selfService = service;
        }

        @Override
        public void run() {
            // Anything thrown is printed, so the completion time below is still logged on each
            // run.
            try {
                _selfService.checkServiceOrder4BookTime(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            logger.info("ServiceOrderRemindLogicImpl2 remind : {}", TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
        }
    }
}
