/*
 * Sends WeChat template reminders for service orders whose intention time or booking time is
 * getting close. The constructor registers an hourly task that queries unstarted orders of WeChat
 * org users in one-hour windows, 7 and 3 days ahead by intention time and 24 and 2 hours ahead by
 * booking time, reading 50 orders per page. Each matching order is handed to the global message
 * dispatcher. On the dispatcher, the code resolves the corp, the customer's WeChat app id, the
 * detail URL and the template id, then serializes the message and sends it through the global
 * service. Each lookup that comes back empty logs and skips only that order.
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

/**
 * 服务订单提醒
 *
 */
public class ServiceOrderRemindLogicImpl implements IServiceOrderRemindLogic {
	protected static final Logger logger = LoggerFactory
			.getLogger(ServiceOrderRemindLogicImpl.class);

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

	@Inject
	private WechatProxyService _wechatProxyService;// 中心服务

	@Inject
	IWechatTipTmplMsgLinkService _tipWechatMsgLinkLogic;// 消息模板业务

	@Inject
	IGlobalService _globalService;

	@Inject
	ICorpInfoService _corpInfoService;

	@Inject
	IUserService _userService;

	@Inject
	IOrgUser4WeixinService _wechatUserService;

	/**
	 * Global configuration map; the order detail URL format is read from it under
	 * "serviceOrder.details.url".
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;

	/**
	 * Scheduling happens at construction, so every instance built by the injector registers its
	 * own recurring reminder task.
	 */
	@Inject
	public ServiceOrderRemindLogicImpl(IScheduleService scheduleService) {
		// First run after 1 minute, then with a 1-hour delay between the end of one run and the
		// start of the next.
		scheduleService.addFixedDelayTask(new MyScheduleThread(this),
				TimeUnit.MINUTES.toMillis(1),
				1*TimeUnit.HOURS.toMillis(1));
	}

	/**
	 * Resolves the Redis client of the "core_cache_group_entity_0" group through the injected
	 * named-resource service.
	 */
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(this._cacheService,
				"core_cache_group_entity_0");
	}

	/** 缓存时间，秒 */
	private final static int _CACHE_TIME = TimeUtils.DAY_SECONDS;
	private final String _cacheServiceName = "core_cache_group_entity_0";

	/**
	 * Looks up the template id configured for this tip type and WeChat app; callers treat an empty
	 * result as "not configured".
	 */
	String getTmplId(String tipType, String weixinId) {
		String templateId = _tipWechatMsgLinkLogic.getTemplateId(
					tipType, weixinId);
		return templateId;
	}

	/**
	 * Sending happens on the dispatcher's thread, so the query loops never wait on lookups or
	 * WeChat calls. The order entity is captured as it was loaded when queued.
	 */
	private void remindMsg(final HouseServiceOrderEntity serviceOrderEntity) {
		GlobalServiceImpl.getMsgDispatcher().put(new Runnable() {
			@Override
			public void run() {
				remindByWechat(serviceOrderEntity);
			}
		});
	}

	private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity) {
		if (serviceOrderEntity == null) {
			return;
		}
		try {
			logger.info("提醒订单id:{}", serviceOrderEntity.getId());
			CorpInfoEntity corpInfo = (CorpInfoEntity) this._corpInfoService
					.get(serviceOrderEntity.getCorpId());
			if (corpInfo == null) {
				logger.error("没有企业信息; 订单ID:{}", serviceOrderEntity.getId());
				return;
			}
			OrgUserEntity orgUser = this._userService.getOrgUser(
					serviceOrderEntity.getCustomerUserId(),
					serviceOrderEntity.getCustomerUserType());
			// Only customers linked to a WeChat app can be reached; their app id selects the
			// template below.
			String weixinAppId = null;
			if(orgUser instanceof OrgUser4WechatEntity){
				weixinAppId = ((OrgUser4WechatEntity) orgUser)
						.getWeixinId();
			}else{
				logger.info("不支持的用户: type:{} id:{}",
						UserTypeEnum.getUserType(orgUser), orgUser.getId());
				return;
			}
			
			// The format needs two %s slots, filled with the order type and the order id.
			String orderDetailFormat = MapConfig.getString(
					"serviceOrder.details.url",
					this._conf,
					"http://shop.example/wechateshop/eshop/WECHAT_APP_ID/serviceOrder_%s_%s/index");
			String orderDetailUrl = String.format(orderDetailFormat,
					OrderTypeEnum.service, serviceOrderEntity.getId());
			logger.info("orderDetailUrl:{}", orderDetailUrl);

			
			// Both message variants below share this tip type, so one template id serves both.
			String remindType = WechatTipMsgTypeEnum.bookServiceRemind
					.getName();
			WechatTemplateMsg wechatMsg = null;
			// A booking time above 1000 takes precedence, and its message also carries the corp
			// hotline. The intention-time message is used only when no such booking time exists. A
			// value of 1000 or less is treated as unset.
			if(serviceOrderEntity.getIntentionTime()!=null && serviceOrderEntity.getIntentionTime()>1000
					&& (serviceOrderEntity.getBookTime()==null || serviceOrderEntity.getBookTime()<=1000)){
				wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder1(orderDetailUrl,
						serviceOrderEntity);
			}else if(serviceOrderEntity.getBookTime()!=null && serviceOrderEntity.getBookTime()>1000){
				wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder2(orderDetailUrl,
						corpInfo.getHotline(), serviceOrderEntity);
			}else{
				logger.info("订单id：{} 无需提醒", serviceOrderEntity.getId());
				return;
			}

			// The template id is checked only after a message is built, so orders needing no
			// reminder never trigger a template lookup.
			String templateId = getTmplId(remindType, weixinAppId);
			if (StringUtils.isEmpty(templateId)) {
				logger.error("{} {} 找不到模版消息ID", remindType, weixinAppId);
				return;
			}
			wechatMsg.setTemplateId(templateId);

			String msg = JSONUtil.obj2Json(wechatMsg);
			// Catching every exception keeps one bad order from escaping into the dispatcher; it
			// is only logged.
			this._globalService.sendWechatTemplateMsg("", "", msg);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 检查意向时间临近的订单
	 */
	private void checkServiceOrder4IntentionTime(int nextDay) {
		// Builds a one-hour window ending nextDay days from now, with both bounds exclusive. For
		// example, nextDay 3 gives intentionTime strictly between now+71h and now+72h. With hourly
		// runs, each order is usually picked up by roughly one run per offset.
		long timeNow = System.currentTimeMillis();
		long nextDayNow = timeNow + nextDay * TimeUnit.DAYS.toMillis(1);
		long minTime = nextDayNow-TimeUnit.HOURS.toMillis(1);
		
		try {
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.equal("customerUserType", UserTypeEnum.wechatUser4Org.getIndex())
					.gt("intentionTime", minTime)
					.lt("intentionTime", nextDayNow);
			// Restricts this check to orders without a usable booking time, so they are not also
			// reminded by the booking-time check.
			wheres = wheres.and(Wheres.where().isNull("bookTime").orLt("bookTime", 100));//无预约时间
			// Pages start at 0. The post-increment moves to the next page for each query.
			Integer pageNo = 0;
			Integer pageSize = 50;
			while (true) {
				List<HouseServiceOrderEntity> lists = this._houseServiceOrderService
						.findOrdersBySql(wheres, pageNo++, pageSize);
				if (lists == null || lists.isEmpty()) {
					return;
				}
				for (HouseServiceOrderEntity serviceOrder : lists) {
					remindMsg(serviceOrder);
				}
				// A short page means the last page was read, which saves one empty query.
				if (lists.size() < pageSize) {
					return;
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	/**
	 * Same one-hour window scheme as the intention check, but with hour offsets on bookTime. For
	 * example, nextHoure 2 gives bookTime strictly between now+1h and now+2h.
	 */
	private void checkServiceOrder4BookTime(int nextHoure) {
		long timeNow = System.currentTimeMillis();
		long nextDayNow = timeNow + nextHoure * TimeUnit.HOURS.toMillis(1);
		long minTime = nextDayNow-TimeUnit.HOURS.toMillis(1);
		
		try {
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.equal("customerUserType", UserTypeEnum.wechatUser4Org.getIndex())
					.gt("bookTime", minTime)
					.lt("bookTime", nextDayNow);
			Integer pageNo = 0;
			Integer pageSize = 50;
			while (true) {
				List<HouseServiceOrderEntity> lists = this._houseServiceOrderService
						.findOrdersBySql(wheres, pageNo++, pageSize);
				if (lists == null || lists.isEmpty()) {
					return;
				}
				for (HouseServiceOrderEntity serviceOrder : lists) {
					remindMsg(serviceOrder);
				}
				if (lists.size() < pageSize) {
					return;
				}
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Static runner that holds the service instance so the scheduler can call its private check
	 * methods.
	 */
	private static class MyScheduleThread implements Runnable {
		ServiceOrderRemindLogicImpl _selfService;

		public MyScheduleThread(ServiceOrderRemindLogicImpl service) {
			this._selfService = service;
		}

		@Override
		public void run() {
			// Each check catches its own exceptions, so a failing check does not stop the later
			// ones. This outer catch still lets the completion log line run.
			try {
				this._selfService.checkServiceOrder4IntentionTime(7);
				this._selfService.checkServiceOrder4IntentionTime(3);
				this._selfService.checkServiceOrder4BookTime(24);
				this._selfService.checkServiceOrder4BookTime(2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			logger.info("ServiceOrderRemindLogicImpl remind");
		}
	}
}
