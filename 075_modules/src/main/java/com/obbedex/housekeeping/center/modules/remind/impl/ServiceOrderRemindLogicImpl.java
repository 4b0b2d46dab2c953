/*
 * Sends scheduled reminders to customers of house-service orders still at the none progress stage:
 * intention time, book time, no booking at all, and goods expiration that is near or has been
 * reached. The constructor registers MyScheduleThread with the schedule service. Each run calls
 * the check methods, which page through matching orders fifty at a time and pass each one to
 * remindMsg. remindMsg queues the work on the global message dispatcher, so sending happens off
 * the scheduler thread in remindByWechat. That method resolves the customer's WeChat identity and
 * sends a template message. It falls back to remindBySms for phone users with no bound WeChat
 * account, and remindBySms writes an order log entry after each successful SMS.
 */
package com.obbedex.housekeeping.center.modules.remind.impl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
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

import java.text.MessageFormat;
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
	@Inject
	IOrgUser4TelService _orgUser4TelService;
	/**
	 * Application config map. It supplies serviceOrder.details.url for the WeChat detail link and
	 * tips.sms.serviceTime.url for the SMS link, and both are read on every send.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;

	/**
	 * SMS senders looked up by name; getSmsProcess asks for the one registered as default_sms.
	 */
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

	/**
	 * The reminder task is registered inside the constructor and keeps a reference to this
	 * instance. Guice fills the injected fields only after the constructor returns, so the task
	 * must not run during construction. Its first run comes after a one-minute delay.
	 */
	@Inject
	public ServiceOrderRemindLogicImpl(IScheduleService scheduleService) {
		// The first run comes after one minute. After that, one hour passes between the end of one
		// run and the start of the next. Every check window below is one hour wide to match this
		// period.
		scheduleService.addFixedDelayTask(new MyScheduleThread(this), TimeUnit.MINUTES.toMillis(1),
				1 * TimeUnit.HOURS.toMillis(1));
	}

	private static final int _CACHE_TIME = TimeUtils.DAY_SECONDS;

	private final String _cacheServiceName = "core_cache_group_entity_0";

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}

	/**
	 * Looks up the WeChat template ID for a tip type and WeChat app. An empty result makes
	 * remindByWechat stop without sending.
	 */
	String getTmplId(String tipType, String weixinId) {
		String templateId = _tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
		return templateId;
	}

	protected ISMS getSmsProcess() throws Exception {
		return _smsProcess.get("default_sms");
	}

	/**
	 * Reminder kinds passed through remindMsg. They select the WeChat template builder in
	 * remindByWechat and the SMS text in remindBySms. remindBySms has no text for
	 * msg_tip_expirationTime and returns false for it.
	 */
	static final int msg_tip_book = 0;
	static final int msg_tip_gohome = 1;
	static final int msg_tip_intentionTime = 2;
	static final int msg_tip_expirationTime = 3;

	/**
	 * Wraps the send in a Runnable on the global message dispatcher, so the check loops return
	 * without waiting for WeChat, SMS or short-URL calls. remindByWechat catches and logs its own
	 * failures, so they never reach the check loop.
	 */
	private void remindMsg(HouseServiceOrderEntity serviceOrderEntity, String headMsg, String tailMsg, int msgType) {
		GlobalServiceImpl.getMsgDispatcher().put(new Runnable() {
			@Override
			public void run() {
				remindByWechat(serviceOrderEntity, headMsg, tailMsg, msgType);
			};
		});
	}

	/**
	 * A null order is ignored. Any exception during lookup or sending is logged and swallowed, so
	 * one bad order does not break the dispatcher task.
	 */
	private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity, String headMsg, String tailMsg,
			int msgType) {
		if (serviceOrderEntity == null)
			return;
		try {

			// tel user remind and wechat user remind ....
			CorpInfoEntity corp = (CorpInfoEntity) _corpInfoService.get(serviceOrderEntity.getCorpId());
			// The customer's user type decides where the WeChat app ID and open ID come from in
			// the branches below.
			OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(),
					serviceOrderEntity.getCustomerUserType());
			String weixinAppId = null;
			String wechatOpenId = null;
			if (orgUser instanceof OrgUser4WechatEntity) {
				weixinAppId = ((OrgUser4WechatEntity) orgUser).getWeixinId();
				wechatOpenId = ((OrgUser4WechatEntity) orgUser).getOpenId();
			} else if (orgUser instanceof OrgUser4TelEntity) {
				// check tel user has been bind weixin user?
				List<OrgUser4WechatEntity> linkUserList = _wechatUserService
						.getUserByBindTel(serviceOrderEntity.getCorpId(), corp.getWechatAppId(),
								((OrgUser4TelEntity) orgUser).getTel());
				// When no WeChat account is bound to the phone number under the corp's app, the
				// reminder goes by SMS instead. remindBySms's boolean result is not used here, and
				// the method returns.
				if (linkUserList == null || linkUserList.size() < 1) {
					logger.info("用户 id:{} - tel:{} 未绑定 微信", orgUser.getId(), ((OrgUser4TelEntity) orgUser).getTel());
					remindBySms(serviceOrderEntity, msgType);
					return;
				}
				// When several WeChat users are bound to the same phone, only the first one in the
				// returned list gets the message.
				weixinAppId = linkUserList.get(0).getWeixinId();
				wechatOpenId = linkUserList.get(0).getOpenId();
			} else {
				// Customers who are neither WeChat users nor phone users get no reminder, only
				// this log line.
				logger.info("订单:{} 不支持的用户: type:{} id:{}", JSONUtil.obj2Json(serviceOrderEntity),
						UserTypeEnum.getUserType(orgUser), orgUser.getId());
				return;
			}

			// get by config
			String orderDetailFormat = MapConfig.getString("serviceOrder.details.url", _conf,
					"http://hkwechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");

			// The detail format is filled with the WeChat app ID, the service order type index and
			// the order ID, in that order. A configured format therefore takes up to three %s
			// placeholders, filled in that sequence.
			String orderDetailUrl = String.format(orderDetailFormat, weixinAppId, OrderTypeEnum.service.getIndex(),
					serviceOrderEntity.getId());
			logger.info("orderDetailUrl:{}", orderDetailUrl);
			// The tip type used to find the template ID is the same for every msgType. Only the
			// message body differs by branch.
			String remindType = WechatTipMsgTypeEnum.bookServiceRemind.getName();
			WechatTemplateMsg wechatMsg = null;
			// Book-time and go-home reminders share one builder, while intention-time and
			// expiration reminders each have their own. Any other msgType sends nothing.
			if (msgType == msg_tip_book || msgType == msg_tip_gohome) {
				wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder2(orderDetailUrl, serviceOrderEntity,
						headMsg, tailMsg);
			} else if (msgType == msg_tip_intentionTime) {
				wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder1(orderDetailUrl, serviceOrderEntity,
						headMsg, tailMsg);
			} else if (msgType == msg_tip_expirationTime) {
				wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder3(orderDetailUrl, serviceOrderEntity,
						headMsg, tailMsg);
			} else {
				logger.info("订单id：{} 无需提醒", serviceOrderEntity.getId());
				return;
			}
			// create tmpl msg...
			String templateId = getTmplId(remindType, weixinAppId);
			if (StringUtils.isEmpty(templateId)) {
				logger.error("{} {} 找不到模版消息ID", remindType, weixinAppId);
				return;
			}
			wechatMsg.setTemplateId(templateId);
			String msg = JSONUtil.obj2Json(wechatMsg);
			// isok is only logged. A failed WeChat send is not retried and does not fall back to
			// SMS.
			boolean isok = _globalService.sendWechatTemplateMsg(weixinAppId, wechatOpenId, msg);
			logger.info("发送提醒消息,用户:{}  订单 id:{} code:{}, isok:{}", orgUser.getUserName(), serviceOrderEntity.getId(),
					serviceOrderEntity.getCode(), isok);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns true only when the SMS is sent and the order log is written. It returns false for a
	 * non-phone customer, a missing SMS link setting, an unsupported tipType, a missing intention
	 * time, a failed send or any exception.
	 */
	boolean remindBySms(HouseServiceOrderEntity serviceOrder, int tipType) {
		try {
			if (serviceOrder.getCustomerUserType().intValue() != UserTypeEnum.telUser4Org.getIndex()) {
				return false;
			}
			// The customer record is loaded by ID from the phone-user service. The SMS itself goes
			// to the order's customer telephone, not to a number taken from this record.
			OrgUser4TelEntity orgUser = (OrgUser4TelEntity) _orgUser4TelService.get(serviceOrder.getCustomerUserId());
			ISMS isms = getSmsProcess();
			String weburl = _conf.get("tips.sms.serviceTime.url");
			if (StringUtils.isEmpty(weburl)) {
				logger.error("烦请通知系统管理员设置修改预约时间的链接地址");
				return false;
			}
			// Reuses the user's stored token, or generates one when none exists, so the link
			// always carries a token for this user.
			String token = _orgUser4TelService.getOrgUserToken(orgUser.getId());
			if (StringUtils.isEmpty(token)) {
				token = _orgUser4TelService.genUserToken(orgUser);
			}
			CorpInfoEntity corp = _corpInfoService.get(serviceOrder.getCorpId());
			String wechatAppId = corp.getWechatAppId();
			// For an order with code C and token T, the link is
			// weburl/C?usetel=1&token=T&serviceCode=C. The corp's app ID is appended as &weixinId=
			// when the corp has one.
			String tipUrl = weburl + "/" + serviceOrder.getCode() + "?usetel=1&token=" + token + "&serviceCode="
					+ serviceOrder.getCode();
			if (StringUtils.isNotEmpty(wechatAppId)) {
				tipUrl += "&weixinId=" + wechatAppId;
			}
			String shortUrl = _shortUrlService.getShortUrl(tipUrl);
			// intention-time orders may have no book time
			long leftTime = (serviceOrder.getBookTime() == null ? 0L : serviceOrder.getBookTime())
					- System.currentTimeMillis();
			String leftTimeTip = "";
			// Shows the remaining time in whole days when at least one day is left, otherwise in
			// whole hours. Both are truncated: 36 hours left gives 1天, and 5.5 hours gives 5小时.
			if (leftTime >= TimeUnit.DAYS.toMillis(1)) {
				leftTime = leftTime / TimeUnit.DAYS.toMillis(1);
				leftTimeTip = leftTime + "天";
			} else {
				leftTime = leftTime / TimeUnit.HOURS.toMillis(1);
				leftTimeTip = leftTime + "小时";
			}
			String smsContent = "";
			// Book reminders include the short link for changing the service time. Go-home
			// reminders leave it out and warn that nobody being home counts as completed service.
			if (tipType == msg_tip_book) {
				String smsTemplate = "亲爱的”{0}”您好！您购买的”{1}”的服务时间为“{2}”。还有{3}我们将上门为您服务，如需修改服务时间，请点击”{4}”进行修改。示例公司祝您生活愉快！";
				smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(), serviceOrder.getGoodsName(),
						TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()), leftTimeTip, shortUrl);
			} else if (tipType == msg_tip_gohome) {
				String smsTemplate = "亲爱的”{0}”您好！您购买的”{1}”的服务时间为”{2}”。还有{3}我们将上门为您服务。请家里留人，否则视本次服务已完成。示例公司祝您生活愉快！";
				smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(), serviceOrder.getGoodsName(),
						TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()), leftTimeTip);
			} else if (tipType == msg_tip_intentionTime) {
				// An intention time below 1000 ms counts as unset, the same as null.
				if (serviceOrder.getIntentionTime() == null || serviceOrder.getIntentionTime().longValue() < 1000) {
					logger.error("短信提醒，意向时间提醒。但订单{} 没有意向时间", serviceOrder.getCode());
					return false;
				}
				String smsTemplate = "亲爱的”{0}”您好！您购买的”{1}”的意向服务时间为”{2}”，请点击”{3}”确认服务时间。示例公司祝您生活愉快！";
				smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(), serviceOrder.getGoodsName(),
						TimeUtils.formatYMDHMTime(serviceOrder.getIntentionTime()), shortUrl);
			} else {
				return false;
			}

			// The third argument is passed as null. The order log below is written only when the
			// send reports success.
			boolean isok = isms.sendMsg(serviceOrder.getCustomerTelephone(), smsContent, null);
			if (!isok) {
				logger.error("短信发送失败");
				return false;
			}
			logger.info("发送短信内容:{}", smsContent);
			OrderLogEntity orderLog = new OrderLogEntity();
			// The log entry is attributed to the system user: ID -1, the sys user type, a fixed
			// name and the loopback address.
			orderLog.setDoUserId(-1l);
			orderLog.setDoUserType(UserTypeEnum.sys.getIndex());
			orderLog.setDoUserName("系统");
			orderLog.setDoUserIp("127.0.0.1");
			// logclass stores the simple class name of the serviceTimeTip4ServicOrder reason
			// constant, not the name of the constant itself.
			orderLog.setLogclass(
					LogCommonReasons.OrderLogReason.serviceTimeTip4ServicOrder.getClass().getSimpleName());
			orderLog.setLogText(smsContent);
			orderLog.setLogTime(System.currentTimeMillis());
			orderLog.setOrderId(serviceOrder.getId());
			orderLog.setOrderType(OrderTypeEnum.service.getIndex());
			_orderLogService.add(orderLog);
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;

	}

	/**
	 * 提醒客户在服务有效期内及时确认意向服务时间。
	 * 
	 * @param nextDay
	 */
	private void checkServiceOrder4IntentionTime(int nextDay) {
		// Worked window for nextDay=7: intention times after now+7d-1h and before now+7d. The run
		// an hour later moves the window forward by that hour.
		long timeNow = System.currentTimeMillis();
		long nextDayNow = timeNow + nextDay * TimeUnit.DAYS.toMillis(1);
		long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
		try {
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.gt("intentionTime", minTime).lt("intentionTime", nextDayNow);
			// Only orders without a book time qualify, where a bookTime below 100 counts as unset.
			// Orders whose goods have already expired are left out.
			wheres = wheres.and(Wheres.where().isNull("bookTime").orLt("bookTime", 100)); // 创建订单，第一次预约，服务时间
			wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orGt("goodsExpirationTime", timeNow));
			List<HouseServiceOrderEntity> lists = null;
			// Pages are requested from 0 upward, 50 at a time. The loop stops on an empty page or
			// on a page shorter than pageSize.
			Integer pageNo = 0;
			Integer pageSize = 50;
			int total = 0;
			do {
				lists = _houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
				if (lists == null || lists.isEmpty()) {
					break;
				}
				for (HouseServiceOrderEntity serviceOrder : lists) {
					CorpInfoEntity corpInfo = _corpInfoService.get(serviceOrder.getCorpId());
					// An order whose corp cannot be loaded is skipped with an error log. total
					// counts only orders that actually had a reminder queued.
					if (corpInfo == null) {
						logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
						continue;
					}
					String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！本次服务的意向时间为:"
							+ TimeUtils.formatYMDHMTime(serviceOrder.getIntentionTime()) + ",请点击下方详情，再点击 我要预约，可确认预约时间";
					String tailMsg = "";
					// The 7-day run sends a plain request to confirm or rebook. Shorter lead
					// times, such as the 3-day run, ask for confirmation today and add the corp
					// hotline.
					if (nextDay >= 7) {
						tailMsg = "点击详情，请您确认或重新预约上门服务。";
					} else {
						tailMsg = "保证本次服务有效，请在今日内确认或重新预约服务时间。如有疑问请致电" + corpInfo.getHotline();
					}
					remindMsg(serviceOrder, headMsg, tailMsg, msg_tip_intentionTime);
					// total counts reminders queued on the dispatcher, not messages actually
					// delivered.
					total++;
				}
			} while (lists.size() >= pageSize);
			logger.info("检查提前{}天的意向时间的订单,数量:{}", nextDay, total);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * type:service_book # 预约时间提醒
	 * 
	 * @param nextHour
	 */
	private void checkServiceOrder4BookTime(int nextHour) {
		long timeNow = System.currentTimeMillis();
		// nextHour is measured in hours. For 24, the window is bookTime after now+23h and before
		// now+24h. For 3, it is after now+2h and before now+3h.
		long nextDayNow = timeNow + (nextHour + 0) * TimeUnit.HOURS.toMillis(1);
		long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
		try {
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.gt("bookTime", minTime).lt("bookTime", nextDayNow);
			// Unlike the intention-time check, there is no condition on intentionTime here, only
			// that the goods have not expired.
			wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orGt("goodsExpirationTime", timeNow));
			List<HouseServiceOrderEntity> lists = null;
			Integer pageNo = 0;
			Integer pageSize = 50;
			int total = 0;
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

					String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！您预约的服务时间为:"
							+ TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()) + "";
					String tailMsg = "";
					int msgType = 0;
					// Runs with nextHour up to 3 send msg_tip_gohome, whose SMS warns that nobody
					// being home counts as completed service. Longer lead times send msg_tip_book,
					// which carries the change-time link.
					if (nextHour <= 3) {
						tailMsg = "两小时后我们上门服务，请家里留人，否则视本次服务已完成。";
						msgType = msg_tip_gohome;
					} else {
						tailMsg = "我们上门为您服务，请家里留人，并收敛好贵重物品。";
						msgType = msg_tip_book;
					}
					total++;
					remindMsg(serviceOrder, headMsg, tailMsg, msgType);
				}
			} while (lists.size() >= pageSize);
			logger.info("检查提前{}小时的预约时间的订单,数量:{}", nextHour, total);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * 提醒有效期内， 没有确认意向时间，没有预约时间的内容。
	 * 
	 * @param nextDay
	 */
	private void checkServiceOrder4NoBookTime(int nextDay) {
		long timeNow = System.currentTimeMillis();
		// For nextDay=30, the window runs from 30 days ahead minus one hour up to 30 days ahead.
		// As a result, the 30-day and 60-day runs reach the same order about a month apart.
		long nextDayNow = timeNow + nextDay * TimeUnit.DAYS.toMillis(1);
		long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
		try {
			// Orders are matched by goodsExpirationTime in the window nextDay days ahead minus one hour.
			// goodsExpirationTime must be greater than 10000, meaning it is set, and greater than
			// now. Book time and intention time must both be unset, that is, null or below 100.
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.gt("goodsExpirationTime", minTime).lt("goodsExpirationTime", nextDayNow)
					.gt("goodsExpirationTime", 10000) // exists
					.gt("goodsExpirationTime", timeNow);
			wheres = wheres.and(Wheres.where().isNull("bookTime").orLt("bookTime", 100)); // 创建订单，第一次预约，服务时间
			// intentionTime follows the same below-100 rule as bookTime. Orders with either time
			// set are left to the intention-time and book-time checks.
			wheres = wheres.and(Wheres.where().isNull("intentionTime").orLt("intentionTime", 100));
			List<HouseServiceOrderEntity> lists = null;
			Integer pageNo = 0;
			Integer pageSize = 50;
			int total = 0;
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
					// leftDay is the gap between the getBeginOfDay values of the expiration time
					// and the current time, integer-divided by one day's milliseconds. It is the
					// day count shown in the message text.
					Long leftDay = (TimeUtils.getBeginOfDay(serviceOrder.getGoodsExpirationTime())
							- TimeUtils.getBeginOfDay(System.currentTimeMillis())) / TimeUnit.DAYS.toMillis(1);
					String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！感谢购买"
							+ serviceOrder.getGoodsName() + "服务,有效期为:"
							+ TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()) + " ~ "
							+ TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime()) + ",剩余 " + leftDay
							+ "天";
					String tailMsg = "";
					tailMsg = "保证本次服务有效，请点击下方详情，再点击 我要预约，可确认预约时间。如有疑问请致电" + corpInfo.getHotline();
					// Sent as an expiration reminder. For a phone user with no bound WeChat
					// account, remindBySms has no text for this type, so nothing is sent.
					remindMsg(serviceOrder, headMsg, tailMsg, msg_tip_expirationTime);
					total++;
				}
			} while (lists.size() >= pageSize);
			logger.info("检查提前{}天 没有意向时间，没有预约时间的订单,数量:{}", nextDay, total);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 检查有效期 即将到期的最后几天的订单, 提醒。
	 * 
	 * @param nextDay
	 */
	private void checkServiceOrder4LeftExpirationTime(int nextDay) {
		long timeNow = System.currentTimeMillis();
		// The window is nextDay days after now. Worked numbers for nextDay=3: this matches
		// expiration times between now+3d-1h and now+3d.
		long nextDayNow = timeNow + nextDay * TimeUnit.DAYS.toMillis(1);
		long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
		try {
			// There are no booking or intention filters here. Any order still at the none progress
			// stage whose goods expire in the window gets a reminder, even one that already has a
			// book time.
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.gt("goodsExpirationTime", minTime).lt("goodsExpirationTime", nextDayNow);
			List<HouseServiceOrderEntity> lists = null;
			Integer pageNo = 0;
			Integer pageSize = 50;
			int total = 0;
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
					// Counted the same way as leftDay in checkServiceOrder4NoBookTime.
					Long leftDay = (TimeUtils.getBeginOfDay(serviceOrder.getGoodsExpirationTime())
							- TimeUtils.getBeginOfDay(System.currentTimeMillis())) / TimeUnit.DAYS.toMillis(1);
					String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！感谢购买"
							+ serviceOrder.getGoodsName() + "服务,有效期为:"
							+ TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()) + " ~ "
							+ TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime()) + ",剩余 " + leftDay
							+ "天";
					String tailMsg = "";
					tailMsg = "保证本次服务有效，请点击下方详情，再点击 我要预约，可确认预约时间。如有疑问请致电" + corpInfo.getHotline();
					total++;
					remindMsg(serviceOrder, headMsg, tailMsg, msg_tip_expirationTime);
				}
			} while (lists.size() >= pageSize);
			logger.info("检查有效期 即将到期的最后{}天的订单,数量:{}", nextDay, total);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 发送失效提醒
	 */
	private void checkServiceOrder4ExpirationTime() {
		long timeNow = System.currentTimeMillis();
		// Matches goods whose expiration falls between now and one hour from now. The message text
		// already describes them as expired.
		long nextDayNow = timeNow;
		long maxTime = nextDayNow + TimeUnit.HOURS.toMillis(1);
		try {
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.gt("goodsExpirationTime", nextDayNow).lt("goodsExpirationTime", maxTime);
			List<HouseServiceOrderEntity> lists = null;
			Integer pageNo = 0;
			Integer pageSize = 50;
			// No count is kept or logged for this check.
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
					String headMsg = "亲爱的" + serviceOrder.getCustomerName() + "，您好！感谢购买"
							+ serviceOrder.getGoodsName() + "服务,有效期为:"
							+ TimeUtils.formatYMDHMTime(serviceOrder.getCreateTime()) + " ~ "
							+ TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime()) + ",已过期";
					String tailMsg = "很抱歉，您购买的服务在有效期内未预约服务时间。目前服务已经过期。如有疑问请致电" + corpInfo.getHotline();
					remindMsg(serviceOrder, headMsg, tailMsg, msg_tip_expirationTime);
				}
			} while (lists.size() >= pageSize);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Static nested task that reaches the private check methods through the instance it was given.
	 * The schedule service runs it repeatedly.
	 */
	private static class MyScheduleThread implements Runnable {
		ServiceOrderRemindLogicImpl _selfService;

		public MyScheduleThread(ServiceOrderRemindLogicImpl service) {
			_selfService = service;
		}

		@Override
		public void run() {
			// Checks run one after another in this order. Each check catches and logs its own
			// exceptions, so a failing check does not skip the rest. The outer catch only covers
			// anything thrown outside them.
			try {
				_selfService.checkServiceOrder4IntentionTime(7); // 提前7天提醒意向时间确认
				_selfService.checkServiceOrder4IntentionTime(3); // 提前3天提醒意向时间确认
				_selfService.checkServiceOrder4BookTime(24); // 提前1天提醒，预约时间
				_selfService.checkServiceOrder4BookTime(3); // 提前3小时提醒预约时间
				_selfService.checkServiceOrder4NoBookTime(30); // 意向时间和预约时间都无，提前30天提醒
				_selfService.checkServiceOrder4NoBookTime(60); // 意向时间和预约时间都无，提前60天提醒
				_selfService.checkServiceOrder4LeftExpirationTime(3); // 提前3天提醒过期提醒
				_selfService.checkServiceOrder4LeftExpirationTime(2); // 提前2天提醒过期提醒
				_selfService.checkServiceOrder4LeftExpirationTime(1); // 提前1天提醒过期提醒
				_selfService.checkServiceOrder4ExpirationTime(); // 服务过期提醒
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Logged after every run, including a run that ended in the outer catch.
			logger.info("ServiceOrderRemindLogicImpl remind : {}", TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
		}
	}
}
