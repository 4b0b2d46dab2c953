/*
 * Sends service-order reminders to customers, by WeChat template message when a WeChat account is
 * known and by SMS otherwise. The constructor registers a scheduled task that runs two scans:
 * orders booked two to three hours ahead, and orders whose unconfirmed intended time is about
 * three days ahead. A third scan, checkTomorrowOrder4BookTime, covers all of the next calendar
 * day. Each scan pages through matching orders 50 at a time and hands each one to remindMsg, which
 * picks the channel from the customer's user type and delegates to remindByWechat or remindBySms.
 * Both senders share the msg_tip_* type codes, and the SMS path records each text it sends in the
 * order log.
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

public class ServiceOrderRemindLogicImpl2 implements IServiceOrderRemindLogic {
	protected static final Logger logger = LoggerFactory.getLogger(ServiceOrderRemindLogicImpl2.class);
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
	/**
	 * Global configuration map; serviceOrder.details.url and tips.sms.serviceTime.url are read
	 * from it.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;
	
	
	/**
	 * Named SMS resources; getSmsProcess takes the one registered as default_sms.
	 */
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;
	/**
	 * Redis group name that getCacheClient resolves through CacheUtils.
	 */
	private final String _cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	protected IShortUrlService _shortUrlService;
	
	@Inject
	IOrderLogService _orderLogService;
	/**
	 * Registers MyScheduleThread with the scheduler, passing one minute and one hour as its
	 * delays, so the reminder scans start shortly after construction and then repeat hourly.
	 */
	@Inject
	public ServiceOrderRemindLogicImpl2(
			IScheduleService scheduleService) {
		
		scheduleService.addFixedDelayTask(new MyScheduleThread(this),
			        TimeUnit.MINUTES.toMillis(1),
			        1 * TimeUnit.HOURS.toMillis(1));
	}

	
	protected IRedis getCacheClient() {
		IRedis c = CacheUtils.getRedisCacheClient(_cacheService,
				_cacheServiceName);
		return c;
	}
	
	/**
	 * Looks up the template ID for a reminder type within one WeChat app; an empty result makes
	 * remindByWechat stop without sending.
	 */
	String getTmplId(String tipType,String weixinId){
		
		String templateId= this._tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
		
		return templateId;
		
	}
	/**
	 * Declared to throw; remindBySms's catch turns any failure here into a false result.
	 */
	protected ISMS getSmsProcess() throws Exception {
		ISMS sms = _smsProcess.get("default_sms");
		return sms;
	}
	
	/**
	 * Reminder type codes shared by both channels: remindBySms picks its SMS text by these values,
	 * and remindByWechat sends only for these three.
	 */
	static final int msg_tip_book = 0;//预约通知
	static final int msg_tip_gohome = 1;//上门通知
	static final int msg_tip_unsureBookTime = 2;//确认预约通知
	

	/**
	 * Queues the reminder on the global message dispatcher so the scanning loop does not wait for
	 * lookups and sending; exceptions are logged inside the Runnable, so one failing order does
	 * not affect the others.
	 */
	private void remindMsg4Aync(final HouseServiceOrderEntity serviceOrderEntity,final String headMsg,final String tailMsg,final int msgType,
			final boolean checkSureTim
			) {
		GlobalServiceImpl.getMsgDispatcher().put(new Runnable(){
			public void run(){
				try {
					remindMsg(serviceOrderEntity, headMsg, tailMsg,msgType,checkSureTim);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		});
	}
	
	/**
	 * Chooses the channel from the customer's user record and passes on the head and tail texts,
	 * type and confirmation flag unchanged; it returns without sending when the user type is
	 * neither WeChat nor phone.
	 */
	void remindMsg(HouseServiceOrderEntity serviceOrderEntity,String headMsg,String tailMsg,int msgType,
			boolean checkSureTim) throws Exception
	{
		CorpInfoEntity corp = (CorpInfoEntity)(_corpInfoService.get(serviceOrderEntity.getCorpId()));
		OrgUserEntity orgUser = _userService.getOrgUser(
				serviceOrderEntity.getCustomerUserId(),
				serviceOrderEntity.getCustomerUserType());
		
		String weixinAppId = null;
		String wechatOpenId = null;
		
		// A WeChat user already carries the app ID and open ID needed to send, so no further
		// lookup is made.
		if(orgUser instanceof OrgUser4WechatEntity){
			// 给微信用户发送 微信语言文本
			weixinAppId = ((OrgUser4WechatEntity)orgUser).getWeixinId();
			wechatOpenId = ((OrgUser4WechatEntity)orgUser).getOpenId();
			Integer isTest = ((OrgUser4WechatEntity)orgUser).getIsTest();
			
			if(isTest != null && isTest == 1){
				//测试用户目前也照常发送
			}
			
		}else if( orgUser instanceof OrgUser4TelEntity){
			
			//有绑定微信用户时发微信，否则发送短信
			List<OrgUser4WechatEntity> linkUserList = _wechatUserService.getUserByBindTel(serviceOrderEntity.getCorpId(), corp.getWechatAppId(), ((OrgUser4TelEntity) orgUser).getTel()); 
		
			// A phone user with no WeChat account bound to that number under the corporation's app
			// falls back to SMS, which builds its own text and ignores headMsg and tailMsg.
			if(linkUserList == null || linkUserList.size() < 1){
				//没有关联微信用户
				remindBySms(serviceOrderEntity,msgType,checkSureTim) ;
				return;
			}else{
				// When several WeChat accounts share the number, only the first one returned is
				// messaged.
				weixinAppId =  linkUserList.get(0).getWeixinId();
				wechatOpenId = linkUserList.get(0).getOpenId();
			}
			
		}else{
			//不能发送消息
			logger.info("订单code:{} 内容:{} 不支持的用户: type:{} id:{}",serviceOrderEntity.getCode(),JSONUtil.obj2Json(serviceOrderEntity),orgUser == null ? null : UserTypeEnum.getUserType(orgUser),orgUser == null ? null : orgUser.getId());
			// Any other user type, or a user not found, is only logged with the order's JSON.
			return;
		}
		
		remindByWechat(serviceOrderEntity, weixinAppId, wechatOpenId, headMsg, tailMsg,msgType,checkSureTim);
	}
	/**
	 * Builds and sends one template message; every failure, including exceptions, ends in a log
	 * entry and nothing is returned to the caller.
	 */
	private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity, String weixinAppId, String wechatOpenId,String headMsg,String tailMsg,int msgType,boolean checkSureTim) {
		if(serviceOrderEntity == null){
			return ;
		}
		try {
			if(checkSureTim){
			// A bookSureTime that is null or below 100 counts as unconfirmed, so a zero value is
			// treated like a missing one.
			if(serviceOrderEntity.getBookSureTime() == null || serviceOrderEntity.getBookSureTime() < 100){
				logger.error("微信提醒 订单:{} 预约时间:{} 没有确认",serviceOrderEntity.getCode(),TimeUtils.formatYMDHMTime(serviceOrderEntity.getBookTime().longValue()));
				return;
			}
			}
			
			OrgUserEntity orgUser = _userService.getOrgUser(
					serviceOrderEntity.getCustomerUserId(),
					serviceOrderEntity.getCustomerUserType());
	
			// The format takes three %s values in order: the WeChat app ID, the service order type
			// index and the order ID; the built-in default applies when the key is missing from
			// the config.
			String orderDetailFormat = MapConfig.getString("serviceOrder.details.url", _conf, "http://wechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");
			String orderDetailUrl = String.format(orderDetailFormat,weixinAppId,
					OrderTypeEnum.service.getIndex(), serviceOrderEntity
							.getId());
			 	
			logger.info("orderDetailUrl:{}",orderDetailUrl);
			
			String remindType = WechatTipMsgTypeEnum.bookServiceRemind.getName();
			
			WechatTemplateMsg wechatMsg = null;
			// Book, go-home and unconfirmed-time reminders share the WeChat template; any other
			// type is only logged.
			if(msgType == msg_tip_book || msgType == msg_tip_gohome || msgType == msg_tip_unsureBookTime){
				wechatMsg = WechatTmplMsgCreator
						.createRemindMsg4ServicOrder2(orderDetailUrl,serviceOrderEntity,headMsg,tailMsg);
			}else{
				logger.info("订单code：{} 无需提醒",serviceOrderEntity.getCode());
				return;
			}
			
			// All three reminder types use the bookServiceRemind template, looked up per WeChat
			// app.
			String templateId = this.getTmplId(remindType, weixinAppId);
			
			if(StringUtils.isEmpty(templateId)){
				logger.error("订单编号:{} 提醒类型{} weixinAppId:{} 找不到模版消息ID",serviceOrderEntity.getCode(),remindType,weixinAppId);
				return;
			} 
			
			wechatMsg.setTemplateId(templateId);

			String msg = JSONUtil.obj2Json(wechatMsg);
			// The result is only logged; a false isok does not trigger an SMS fallback.
			boolean isok = _globalService.sendWechatTemplateMsg(weixinAppId,wechatOpenId, msg);
			logger.info("发送微信提醒消息,用户:{}  订单 id:{} code:{}, isok:{}", orgUser.getUserName(),  serviceOrderEntity.getId(), serviceOrderEntity.getCode(),isok);
			return ;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return ;
	}
	
	/**
	 * Returns true only when an SMS was sent and its order log entry added; every early exit and
	 * any exception return false.
	 */
	boolean remindBySms(HouseServiceOrderEntity serviceOrder,int tipType,boolean checkSureTime){
	
		try{
		
		//判断时间
		if(checkSureTime){
		if(serviceOrder.getBookSureTime() == null || serviceOrder.getBookSureTime() < 100){
			logger.error("短信提醒订单:{} 预约时间:{} 没有确认",serviceOrder.getCode(),TimeUtils.formatYMDHMTime(serviceOrder.getBookTime().longValue()));
			return false;
		}
		}
		
		// Only customers of type telUser4Org get SMS; others return false before any lookup.
		if (serviceOrder.getCustomerUserType().intValue() != UserTypeEnum.telUser4Org.getIndex()){
			return false;
		}
		
		CorpInfoEntity corp = (CorpInfoEntity)(_corpInfoService.get(serviceOrder.getCorpId()));
		OrgUser4TelEntity orgUser = (OrgUser4TelEntity)_orgUser4TelService.get(serviceOrder.getCustomerUserId());
		ISMS isms = this.getSmsProcess();
		
		// Base URL for the page where the customer changes the service time; without it no SMS can
		// carry a link, so the method stops.
		String weburl = _conf.get("tips.sms.serviceTime.url");
	
		if(StringUtils.isEmpty(weburl)){
			
			logger.error("烦请通知系统管理员设置修改预约时间的链接地址");
			return false;
		}
		
		// Reuses the customer's stored token and generates one only when none exists, so repeated
		// reminders share one link token.
		String token = _orgUser4TelService.getOrgUserToken(orgUser.getId());
		
		if(StringUtils.isEmpty(token)){
			token = _orgUser4TelService.genUserToken(orgUser);
		}
		
		String wechatAppId = corp.getWechatAppId();

		// Example: order code S1, token T and base B give B/S1?usetel=1&token=T&serviceCode=S1,
		// then &weixinId=<app id> when the corporation has a WeChat app.
		String tipUrl = weburl + "/" + serviceOrder.getCode() + "?usetel=1&token="+token+"&serviceCode="+serviceOrder.getCode();
				
		if(StringUtils.isNotEmpty(wechatAppId)){
			tipUrl += "&weixinId="+wechatAppId;
		}
		// The short form is what goes into the text, keeping the message length down.
		String shortUrl = this._shortUrlService.getShortUrl(tipUrl);
		
		String smsContent = "";
		// Book and go-home texts fill four MessageFormat slots (customer name, goods name,
		// formatted book time, short URL); the unconfirmed-time text fills three, with no goods
		// name.
		if(tipType == msg_tip_book)
		{
		    String smsTemplate = "尊敬的“{0}“您好！您购买的“{1}”预约的服务时间为 “{2}”。我们将在该时间上门为您服务，如需修改服务时间，请在今日17：00前点击“{3}”免费进行修改。为更好的为您服务，请关注示例服务微信公众号，示例服务祝您生活愉快！";
			smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(),serviceOrder.getGoodsName(),TimeUtils.formatYMDHMTime(serviceOrder.getBookTime().longValue()),shortUrl);
		}else if(tipType == msg_tip_gohome){
			String smsTemplate = "尊敬的“{0}“您好！您购买的“{1}”的服务时间为 “{2}”。我们将上门为您服务，请家里留人、保持通讯畅通，收敛好贵重物品；因天气、交通等因素服务人员可能会有30分钟偏差，请谅解。如需修改服务时间，请点击“{3}”付费进行修改。为更好的为您服务，请关注示例服务微信公众号，感谢您的支持，示例服务祝您生活愉快！";
			smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(),serviceOrder.getGoodsName(),TimeUtils.formatYMDHMTime(serviceOrder.getBookTime().longValue()),shortUrl);
		}else if(tipType == msg_tip_unsureBookTime){
			String smsTemplate = "尊敬的“{0}“您好！系统为您设置的意向服务时间为“{1}”，请在服务有效期内点击“{2}”自行免费修改意向时间为预约时间，系统会根据您修改后的预约时间进行派单，意向时间系统不会派单。为更好的为您服务，请关注示例服务微信公众号进行订单查询及预约，示例服务祝您生活愉快！";
			smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(),TimeUtils.formatYMDHMTime(serviceOrder.getBookTime().longValue()),shortUrl);
		}else{
			return false;
		}
		
		// Sent to the order's customer telephone, not to the tel user's own record.
		boolean isok =  isms.sendMsg(serviceOrder.getCustomerTelephone(), smsContent, null);
		if(!isok){
			logger.error("短信发送失败,内容:{}",smsContent);
			return false;
		}
		logger.info("发送短信内容:{}",smsContent);
		
		// The log entry is written only after a successful send, attributed to the system user
		// with ID -1 and the loopback address, with the full SMS text as its content.
		OrderLogEntity orderLog = new OrderLogEntity();
		orderLog.setDoUserId(-1L);
		orderLog.setDoUserType(UserTypeEnum.sys.getIndex());
		orderLog.setDoUserName("系统");
		orderLog.setDoUserIp("127.0.0.1");
		// Stores the simple name of the reason value's class as the log class.
		orderLog.setLogclass(LogCommonReasons.OrderLogReason.serviceTimeTip4ServicOrder.getClass().getSimpleName());
		orderLog.setLogText(smsContent);
		orderLog.setLogTime(System.currentTimeMillis());
		orderLog.setOrderId(serviceOrder.getId());
		orderLog.setOrderType(OrderTypeEnum.service.getIndex());
		 
	    _orderLogService.add(orderLog);
		
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Scans orders booked between nextHour and nextHour+1 hours from now and queues a go-home
	 * reminder for each; with nextHour 2 and now 10:00 the window is 12:00 to 13:00, both ends
	 * exclusive.
	 */
	private void checkServiceOrder4BookTime(int nextHour){
		long timeNow = System.currentTimeMillis();
		//提前nextHour小时的订单
		long nextDayNow = timeNow + (nextHour + 1) * TimeUnit.HOURS.toMillis(1);
		// The lower bound is one hour below nextDayNow, so the window is exactly one hour wide.
		long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
		
		try{
			// Only orders still at progress none qualify; goods count as unexpired when
			// goodsExpirationTime is null, below 10000, or later than now.
			Wheres wheres = Wheres.where()
					.equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.gt("bookTime", minTime)
					//sql 里面最小的一个小时
					.lt("bookTime", nextDayNow);
			//商品未过期的订单
			wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orLt("goodsExpirationTime", 10000).orGt("goodsExpirationTime", timeNow));
			
			List<HouseServiceOrderEntity> lists;
			Integer pageNo = 0;
			Integer pageSize = 50;
			int total = 0;
			// Pages start at 0 and stop on an empty page or one shorter than 50; 120 matches read
			// pages of 50, 50 and 20.
			do {
				lists = _houseServiceOrderService
						.findOrdersBySql(wheres, pageNo++, pageSize);
				if(lists == null || lists.isEmpty()){
					break;
				}
				
				for (HouseServiceOrderEntity serviceOrder : lists) {
					
					CorpInfoEntity corpInfo = (CorpInfoEntity)(_corpInfoService.get(serviceOrder.getCorpId()));
					if(corpInfo == null){
						logger.error("没有企业信息; 订单ID:{}",serviceOrder.getId());
						// Only this order is skipped; the orders after it are still checked.
						continue;
					}
					String headMsg = "亲爱的"+serviceOrder.getCustomerName()+"，您好";
					int msgType = msg_tip_book;
					
					//这个里面区分了微信提醒，短信提醒
					String tailMsg = "服务人员即将上门为您服务，请家里留人并保持手机畅通，收敛好贵重物品；因天气、交通等因素服务人员可能会有30分钟偏差，请谅解。如需修改服务时间，请点击下方 详情 进行修改。感谢您的支持，示例服务祝您生活愉快！";
					msgType = msg_tip_gohome;
					total++;
					// Confirmation is required here, so orders with no confirmed book time are
					// dropped inside the senders after being counted in total.
					remindMsg4Aync(serviceOrder,headMsg,tailMsg,msgType,true);
						 
				}
			} while (lists.size() >= pageSize);
			
			
			logger.info("检查提前{}小时的预约时间的订单,数量:{}",nextHour,total);
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Covers the whole next calendar day, from TimeUtils' day start to its day end for now plus 24
	 * hours, and sends book reminders.
	 */
	@Override
	public void checkTomorrowOrder4BookTime(){
		
		long timeNow = System.currentTimeMillis();
		
		long nextDayBegin = TimeUtils.getTodayBegin(timeNow + TimeUnit.DAYS.toMillis(1));
		long nextDayEnd = TimeUtils.getTodayEnd(timeNow + TimeUnit.DAYS.toMillis(1));
		
		try{
			
			
			Wheres wheres = Wheres.where()
					.equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.gt("bookTime", nextDayBegin)
					.lt("bookTime", nextDayEnd);
			//商品未过期的订单
			wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orLt("goodsExpirationTime", 10000).orGt("goodsExpirationTime", timeNow));			
			
			List<HouseServiceOrderEntity> lists;
			Integer pageNo = 0;
			Integer pageSize = 50;
			int total = 0;
			do {
				lists = _houseServiceOrderService
						.findOrdersBySql(wheres, pageNo++, pageSize);
				if(lists == null || lists.isEmpty()){
					break;
				}
				
				for (HouseServiceOrderEntity serviceOrder : lists) {
					
					CorpInfoEntity corpInfo = (CorpInfoEntity)(_corpInfoService.get(serviceOrder.getCorpId()));
					if(corpInfo == null){
						logger.error("没有企业信息; 订单code:{},ID:{}",serviceOrder.getCode(),serviceOrder.getId());
						// Only this order is skipped, as in the other checks.
						continue;
					}
					String headMsg = "亲爱的"+serviceOrder.getCustomerName()+"，您好";
					int msgType = msg_tip_book;
					
					String bookTimeStr = TimeUtils.formatYMDHMTime(serviceOrder.getBookTime());
					//这个里面区分了微信提醒，短信提醒
					String tailMsg = "我们将于“"+bookTimeStr+"”上门为您服务，如需修改服务时间，请在今日17：00前点击下方 详情 免费进行修改。示例服务祝您生活愉快！";
					
					msgType = msg_tip_book;
					total++;
					
					// Unlike the other scans, this calls remindMsg directly, so sending happens in
					// this thread; an exception from it ends the whole scan, because the catch is
					// outside the loop.
					remindMsg(serviceOrder,headMsg,tailMsg,msgType,true);
						 
				}
			} while (lists.size() >= pageSize);
			
			
			logger.info("检查明天的所有订单,数量:{}",total);
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Finds orders whose book time lies 72 to 73 hours ahead and whose bookSureTime is below 1000,
	 * and asks the customer to turn the intended time into a booked time.
	 */
	void checkUnSureOrder4BookTime(){
		int nextHour =72;// 3天
		long timeNow = System.currentTimeMillis();
		// With the one-hour window the scan matches an order roughly once as hourly runs pass.
		long nextDayNow = timeNow + (nextHour + 1) * TimeUnit.HOURS.toMillis(1);
		long minTime = nextDayNow - TimeUnit.HOURS.toMillis(1);
		
		try{
			
			
			
			Wheres wheres = Wheres.where()
					.equal("orderProgress", Order4ProgressEnum.none.getIndex())
					.gt("bookTime", minTime)
					//sql 里面最小的一个小时
					.lt("bookTime", nextDayNow)
					.lt("bookSureTime", 1000);
			
			wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime").orLt("goodsExpirationTime", 10000).orGt("goodsExpirationTime", timeNow));
			
			List<HouseServiceOrderEntity> lists;
			Integer pageNo = 0;
			Integer pageSize = 50;
			int total = 0;
			do {
				lists = _houseServiceOrderService
						.findOrdersBySql(wheres, pageNo++, pageSize);
				if(lists == null || lists.isEmpty()){
					break;
				}
				
				for (HouseServiceOrderEntity serviceOrder : lists) {
					
					CorpInfoEntity corpInfo = (CorpInfoEntity)(_corpInfoService.get(serviceOrder.getCorpId()));
					if(corpInfo == null){
						logger.error("没有企业信息; 订单ID:{}",serviceOrder.getId());
						continue;
					}
					String headMsg = "亲爱的"+serviceOrder.getCustomerName()+"，您好";
					int msgType = msg_tip_book;
					String bookTimeStr = TimeUtils.formatYMDHMTime(serviceOrder.getBookTime());
					//这个里面区分了微信提醒，短信提醒
					String tailMsg = "系统为您设置的意向服务时间为“"+bookTimeStr+"“，点击下方详情,自行免费修改意向时间为预约时间，系统会根据您修改后的预约时间进行派单，意向时间系统不会派单。示例服务祝您生活愉快！";
					
					msgType = msg_tip_unsureBookTime;
					total++;
					
					// Passes false for the confirmation check, because these orders are
					// unconfirmed by selection and would otherwise be dropped.
					remindMsg4Aync(serviceOrder,headMsg,tailMsg,msgType,false);
						 
				}
			} while (lists.size() >= pageSize);
			
			
			logger.info("检查提前{}小时的预约时间的订单,数量:{}",nextHour,total);
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Scheduled task body; holds the service so it can call its package-private scan methods.
	 */
	private static class MyScheduleThread implements Runnable {
		ServiceOrderRemindLogicImpl2 _selfService;
		public MyScheduleThread(ServiceOrderRemindLogicImpl2 service){
			this._selfService = service;
		}
		
        @Override
        public void run() {
        	
        	try {
        		// Runs the two-hour go-home scan first, then the three-day unconfirmed-time scan;
        		// both catch their own exceptions, and the run time is logged after each pass.
        		_selfService.checkServiceOrder4BookTime(2);
        		_selfService.checkUnSureOrder4BookTime();
        	} catch (Exception e) {
        		e.printStackTrace();
			}
            logger.info("ServiceOrderRemindLogicImpl2 remind : {}", TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
        }
    }
}
