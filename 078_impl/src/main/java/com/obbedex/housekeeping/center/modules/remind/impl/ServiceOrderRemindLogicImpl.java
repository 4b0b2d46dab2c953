/*
 * Sends WeChat template-message reminders for pending home-service orders whose intention time or
 * booked time is close. The constructor registers a scheduled task that runs four window checks
 * each time it fires: intention time 7 and 3 days ahead, then booked time 24 and 2 hours ahead.
 * Each check pages through matching orders 50 at a time, builds head and tail text for each order,
 * and queues the order on the global message dispatcher. The queued job finds the customer's
 * WeChat app id and open id, picks a template layout, looks up the template id and sends the
 * message as JSON.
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

public class ServiceOrderRemindLogicImpl implements IServiceOrderRemindLogic
{
	protected static final Logger logger=LoggerFactory.getLogger(ServiceOrderRemindLogicImpl.class);
	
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
	 * Global application config; its "serviceOrder.details.url" entry, if present, replaces the
	 * default order-detail URL format.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String,String> _conf;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;
	
	private static final int _CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String _cacheServiceName="core_cache_group_entity_0";
	
	@Inject
	public ServiceOrderRemindLogicImpl(IScheduleService scheduleService)
	{
		// first check one minute after start, then once an hour
		scheduleService.addFixedDelayTask(new MyScheduleThread(this), TimeUnit.MINUTES.toMillis(1),1 * TimeUnit.HOURS.toMillis(1));
	}
	
	/**
	 * Returns the Redis client for the cache group named by _cacheServiceName, resolved through
	 * CacheUtils.
	 */
	protected IRedis getCacheClient()
	{
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}
	
	/**
	 * An empty result makes remindByWechat log an error and drop the reminder.
	 */
	String getTmplId(String tipType,String weixinId)
	{
		final String templateId=_tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
		return templateId;
	}
	
	/**
	 * The send runs later on the dispatcher, not on the scheduler thread. The entity and texts are
	 * final so the anonymous Runnable can capture them, and remindByWechat catches its own
	 * exceptions.
	 */
	private void remindMsg(final HouseServiceOrderEntity serviceOrderEntity,final String headMsg,final String tailMsg)
	{
		GlobalServiceImpl.getMsgDispatcher().put(new Runnable()
		{
			@Override
			public void run()
			{
				remindByWechat(serviceOrderEntity, headMsg, tailMsg);
			}
		});
	}
	
	private void remindByWechat(final HouseServiceOrderEntity serviceOrderEntity,final String headMsg,final String tailMsg)
	{
		if (serviceOrderEntity == null)
		{
			return;
		}
		
		try
		{
			logger.info("提醒订单id:{}", serviceOrderEntity.getId());
			
			final OrgUserEntity orgUser=_userService.getOrgUser(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());

			String weixinAppId=null;
			String wechatOpenId=null;
			// WeChat users carry their app id and open id directly. Phone users are matched to
			// WeChat accounts linked to the same phone within the order's corp, and the first
			// match is used. Any other user type is logged and skipped.
			if (orgUser instanceof OrgUser4WechatEntity)
			{
				weixinAppId=((OrgUser4WechatEntity)orgUser).getWeixinId();
				wechatOpenId=((OrgUser4WechatEntity)orgUser).getOpenId();
			}
			else if(orgUser instanceof OrgUser4TelEntity)
			{
				final List<OrgUser4WechatEntity> linkUserList=_wechatUserService.getUserByLinkTel(serviceOrderEntity.getCorpId(), ((OrgUser4TelEntity)orgUser).getTel());
				if (linkUserList == null || linkUserList.size() < 1) 
				{
					logger.info("用户 id:{} - tel:{} 未绑定 微信", orgUser.getId(),((OrgUser4TelEntity)orgUser).getTel());
					return;
				}
				
				weixinAppId=linkUserList.get(0).getWeixinId();
				wechatOpenId = linkUserList.get(0).getOpenId();
			}
			else
			{
				logger.info("不支持的用户: type:{} id:{}",UserTypeEnum.getUserType(orgUser),orgUser.getId());
				return ;
			}
			
			// The two %s slots take the service order type index and the order id; for order id
			// 123 the URL ends in "_123/index".
			String orderDetailFormat=MapConfig.getString("serviceOrder.details.url", _conf, "http://shop.example/wechateshop/eshop/WECHAT_APP_ID/serviceOrder_%s_%s/index");
			String orderDetailUrl=String.format(orderDetailFormat, OrderTypeEnum.service.getIndex(),serviceOrderEntity.getId());
			logger.info("orderDetailUrl:{}",orderDetailUrl);
			
			final String remindType=WechatTipMsgTypeEnum.bookServiceRemind.getName();
			final WechatTemplateMsg wechatMsg;
			
			// Values of 1000 or less count as unset. Intention time takes precedence over book
			// time, and each uses its own template builder; an order with neither gets no message.
			if (serviceOrderEntity.getIntentionTime() != null && serviceOrderEntity.getIntentionTime() > 1000)
			{
				wechatMsg=WechatTmplMsgCreator.createRemindMsg4ServicOrder1(orderDetailUrl, serviceOrderEntity, headMsg, tailMsg);
			}
			else if(serviceOrderEntity.getBookTime() != null && serviceOrderEntity.getBookTime() > 1000)
			{
				wechatMsg=WechatTmplMsgCreator.createRemindMsg4ServicOrder2(orderDetailUrl, serviceOrderEntity, headMsg, tailMsg);
			}
			else
			{
				logger.info("订单id：{} 无需提醒",serviceOrderEntity.getId());
				return ;
			}

			// The template id is looked up per reminder type and per WeChat app, after the message
			// body is built.
			final String templateId = getTmplId(remindType, weixinAppId);
			if (StringUtils.isEmpty(templateId))
			{
				logger.error("{} {} 找不到模版消息ID", remindType, weixinAppId);
				return;
			}
			wechatMsg.setTemplateId(templateId);

			final String msg=JSONUtil.obj2Json(wechatMsg);
			
			_globalService.sendWechatTemplateMsg(weixinAppId, wechatOpenId, msg);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	} 
	
	/**
	 * Matches unconfirmed orders from org WeChat customers whose intention time lies in the hour
	 * ending nextDay days from now and which have no real book time. For example, with nextDay=3
	 * at time T the window is (T+71h, T+72h), so an hourly run reaches each order in roughly one
	 * pass.
	 */
	private void checkServiceOrder4IntentionTime(final int nextDay)
	{
		long timeNow=System.currentTimeMillis();
		// nextDay is an int, but multiplying by the long millisecond count promotes the product to
		// long, so it does not overflow.
		long nextDayNow=timeNow+ nextDay * TimeUnit.DAYS.toMillis(1L);
		long minTime=nextDayNow - TimeUnit.HOURS.toMillis(1L);
		
		try
		{
			Wheres wheres=Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.equal("customerUserType", UserTypeEnum.wechatUser4Org.getIndex())
					.gt("intentionTime", minTime)
					.lt("intentionTime", nextDayNow);
		    // Orders whose bookTime is null or below 100 count as not yet booked; booked orders
		    // are reminded by checkServiceOrder4BookTime instead.
		    wheres=wheres.and(Wheres.where().isNull("bookTime").orLt("bookTime",100) );

			// pageNo starts at 0 and advances after each query. A null or empty page ends the
			// method, and a page shorter than 50 ends the loop after that page is processed.
			Integer pageNo=0;
			final Integer pageSize=50;
			List<HouseServiceOrderEntity> lists;
			do
			{
				lists=_houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
				
				if (lists == null || lists.isEmpty()) 
				{
					return;
				}

				for (HouseServiceOrderEntity serviceOrder : lists) 
				{
					// Corp info supplies the hotline used in the 3-day text, so orders without a
					// corp record are skipped.
					final CorpInfoEntity corpInfo=_corpInfoService.get(serviceOrder.getCorpId());
					if (corpInfo == null) {
						logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
						continue;
					}
					
					final String headMsg="亲爱的用户，您好！本次服务的意向时间为:"+TimeUtils.formatYMDHMTime(serviceOrder.getIntentionTime());
					String tailMsg="";
					
					// The 7-day call asks the customer to confirm or rebook. Shorter lead times,
					// which in practice means the 3-day call, ask for confirmation today and add
					// the corp hotline.
					if (nextDay >= 7)
					{
						tailMsg="点击详情，请您确认或重新预约上门服务。";
					}
					else
					{
						tailMsg="保证本次服务有效，请在今日内确认或重新预约服务。如有疑问请致电" + corpInfo.getHotline();
					}
					
					remindMsg(serviceOrder, headMsg, tailMsg);
				}
			}while (lists.size() >= pageSize);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Same paging scheme as the intention check, but the window is the hour ending nextHour hours
	 * from now on bookTime; with nextHour=2 at T it is (T+1h, T+2h).
	 */
	private void checkServiceOrder4BookTime(final int nextHour)
	{
		long timeNow=System.currentTimeMillis();
		long nextDayNow=timeNow+ nextHour * TimeUnit.HOURS.toMillis(1L);
		long minTime=nextDayNow - TimeUnit.HOURS.toMillis(1L);
		
		try
		{
			Wheres wheres=Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.equal("customerUserType", UserTypeEnum.wechatUser4Org.getIndex())
					.gt("bookTime", minTime)
					.lt("bookTime", nextDayNow);

			Integer pageNo=0;
			final Integer pageSize=50;
			List<HouseServiceOrderEntity> lists;
			do
			{
				lists=_houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
				
				if (lists == null || lists.isEmpty()) 
				{
					return;
				}

				for (HouseServiceOrderEntity serviceOrder : lists) 
				{
					final CorpInfoEntity corpInfo=_corpInfoService.get(serviceOrder.getCorpId());
					if (corpInfo == null) {
						logger.error("没有企业信息; 订单ID:{}", serviceOrder.getId());
						continue;
					}
					
					final String headMsg="亲爱的用户，您好！您预约的服务时间为::"+TimeUtils.formatYMDHMTime(serviceOrder.getBookTime());
					String tailMsg="";
					
					// The 24-hour call asks the customer to have someone home and secure
					// valuables. Shorter calls, meaning the 2-hour one, say the visit is in two
					// hours and that the service counts as done if nobody is home.
					if (nextHour >= 20)
					{
						tailMsg="我们上门为您服务，请家里留人，请收敛好贵重物品。";
					}
					else
					{
						tailMsg="两小时后我们上门服务，请家里留人，否则视本次服务已完成。";
					}
					
					remindMsg(serviceOrder, headMsg, tailMsg);
				}
			}while (lists.size() >= pageSize);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Runs the four checks in a fixed order. Each check catches its own exceptions, so one failure
	 * does not stop the later checks, and the closing log line is written after every run.
	 */
	private static class MyScheduleThread implements Runnable
	{
		ServiceOrderRemindLogicImpl _selfService;
		public MyScheduleThread(ServiceOrderRemindLogicImpl service)
		{
			_selfService=service;
		}
		
		@Override
		public void run() 
		{
			try {
				_selfService.checkServiceOrder4IntentionTime(7);
				_selfService.checkServiceOrder4IntentionTime(3);
				
				_selfService.checkServiceOrder4BookTime(24);
				_selfService.checkServiceOrder4BookTime(2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			logger.info("ServiceOrderRemindLogicImpl remind : {}",TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
		}
	}
}
