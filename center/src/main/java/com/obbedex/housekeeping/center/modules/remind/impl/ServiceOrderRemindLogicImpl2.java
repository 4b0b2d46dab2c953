/*
 * Sends customer reminders for house-service orders and contracts, by WeChat template message or
 * by SMS. The constructor registers an hourly task that runs two scans: orders booked two to three
 * hours ahead, and unconfirmed bookings 72 to 73 hours ahead. Those reminders are queued on the
 * global message dispatcher. The interface methods scan orders booked for tomorrow, orders whose
 * goods expire a given number of days ahead, and contracts ending that day, and they send in the
 * calling thread. Each scan pages through matching rows 50 at a time, builds a greeting, tail text
 * and SMS text, and passes them to remindMsg, which works out the customer's WeChat identity or
 * falls back to SMS.
 */
package com.obbedex.housekeeping.center.modules.remind.impl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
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
	 * Global configuration map. This class reads serviceOrder.details.url, the WeChat detail link
	 * format (a built-in default applies when it is absent), and tips.sms.serviceTime.url, without
	 * which order SMS reminders are not sent.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String,String> _conf;
	
	@Inject @ServiceSms 
	protected INameResourceService<ISMS> _smsProcess;

	@Inject @ServiceRedis 
	protected INameResourceService<IRedis> _cacheService;
	@Inject
	protected IShortUrlService _shortUrlService;

	@Inject
	IOrderLogService _orderLogService;
	@Inject
	IContractInfoService _contractInfoService;
	@Inject
	public ServiceOrderRemindLogicImpl2(IScheduleService scheduleService) {
		// Registers MyScheduleThread with the schedule service, passing one minute (60 000 ms) and
		// one hour (3 600 000 ms). Because this runs inside the constructor, the task holds a
		// reference to this instance from construction on.
		scheduleService.addFixedDelayTask(new MyScheduleThread(this), TimeUnit.MINUTES.toMillis(1), 
				1*TimeUnit.HOURS.toMillis(1));
	}
	private final String _cacheServiceName = "core_cache_group_entity_0";
	/**
	 * Resolves the Redis client named by _cacheServiceName through CacheUtils from the injected
	 * named-resource service.
	 */
	protected IRedis getCacheClient(){
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}
	/**
	 * Template ids are looked up per reminder type and per WeChat app, so each public account
	 * needs its own mapping. An empty result makes both remindByWechat overloads stop without
	 * sending.
	 */
	String getTmplId(String tipType,String weixinId){
		String templateId=_tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
		return templateId;
	}
	
	/**
	 * 获取调用短信的服务的实例
	 */
	protected ISMS getSmsProcess() throws Exception {
		return this._smsProcess.get("default_sms");
	}

	/**
	 * Wraps remindMsg in a Runnable on the global message dispatcher so the hourly scans do not
	 * wait on network sends. Exceptions inside the task are only logged, so a failed reminder is
	 * neither retried nor reported to the scanning loop.
	 */
	private void remindMsg4Aync(final HouseServiceOrderEntity serviceOrderEntity,
			final String headMsg,final String tailMsg,final int msgType,final String smsContent,
			 final boolean checkSureTim,final String remindType){
		GlobalServiceImpl.getMsgDispatcher().put(new Runnable(){

			@Override
			public void run() {
				try {
					remindMsg(serviceOrderEntity, headMsg, tailMsg, msgType, smsContent, checkSureTim, remindType);
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
				}
			}});
	}
	/**
	 * Chooses the channel for an order reminder. A WeChat customer gets a template message to
	 * their own app and open id. A phone customer gets WeChat only if a WeChat user in the corp's
	 * app is bound to the same phone number, and SMS otherwise. Any other user type, or a missing
	 * user, gets nothing. The callers skip orders without a corp row, so corp is non-null when the
	 * phone branch reads its WeChat app id.
	 */
	void remindMsg(HouseServiceOrderEntity serviceOrderEntity,
			String headMsg,String tailMsg,int msgType,String smsTip,
			 boolean checkSureTim,String remindType)throws Exception{		
		CorpInfoEntity corp = (CorpInfoEntity)_corpInfoService.get(serviceOrderEntity.getCorpId());
		OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());
		String weixinAppId = null;
		String wechatOpenId = null;
		if(orgUser instanceof OrgUser4WechatEntity){
			weixinAppId = ((OrgUser4WechatEntity)orgUser).getWeixinId();
			wechatOpenId = ((OrgUser4WechatEntity)orgUser).getOpenId();
			//测试数据
			Integer isTest = ((OrgUser4WechatEntity)orgUser).getIsTest();
			if(isTest != null && isTest == 1){
			}
		}else if(orgUser instanceof OrgUser4TelEntity){
			//判断是否是绑定到微信了
			List<OrgUser4WechatEntity> linkUserList = _wechatUserService.getUserByBindTel(serviceOrderEntity.getCorpId(), 
					corp.getWechatAppId(), ((OrgUser4TelEntity)orgUser).getTel());
			// A null or empty list means the phone number is bound to no WeChat user, so the SMS
			// text is used instead and the WeChat step is skipped.
			if(linkUserList == null || linkUserList.size() < 1){
				remindBySms(serviceOrderEntity,smsTip,msgType,checkSureTim);
				return ;
			}
			
			// When several WeChat users share the phone number, only the first one in the returned
			// list is messaged.
			weixinAppId = linkUserList.get(0).getWeixinId();
			wechatOpenId = linkUserList.get(0).getOpenId();
		}else{
			// Users that are neither WeChat nor phone users, or no longer exist, get nothing.
			logger.info("订单code:{} 内容:{} 不支持的用户: type:{} id:{}", serviceOrderEntity.getCode(),JSONUtil.obj2Json(serviceOrderEntity),
					UserTypeEnum.getUserType(orgUser),orgUser == null ? null : orgUser.getId());
			return ;
		}
		this.remindByWechat(serviceOrderEntity,weixinAppId,wechatOpenId,headMsg,tailMsg,msgType,checkSureTim,remindType);
	}
	
	
	/**
	 * Contract counterpart of the order routing above. It resolves the user from the contract's
	 * userId and userType and falls back to the contract SMS when the phone user has no bound
	 * WeChat account. It has no confirmation check, because contracts carry no booking time.
	 */
	void remindMsg(ContractInfoEntity contractInfo,
			String headMsg,String tailMsg,String smsTip,String remindType)throws Exception{		
		CorpInfoEntity corp = (CorpInfoEntity)_corpInfoService.get(contractInfo.getCorpId());
		OrgUserEntity orgUser = _userService.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType());
		String weixinAppId = null;
		String wechatOpenId = null;
		if(orgUser instanceof OrgUser4WechatEntity){
			weixinAppId = ((OrgUser4WechatEntity)orgUser).getWeixinId();
			wechatOpenId = ((OrgUser4WechatEntity)orgUser).getOpenId();
			//测试数据
			Integer isTest = ((OrgUser4WechatEntity)orgUser).getIsTest();
			if(isTest != null && isTest == 1){
			}
		}else if(orgUser instanceof OrgUser4TelEntity){
			//判断是否是绑定到微信了
			List<OrgUser4WechatEntity> linkUserList = _wechatUserService.getUserByBindTel(contractInfo.getCorpId(), 
					corp.getWechatAppId(), ((OrgUser4TelEntity)orgUser).getTel());
			if(linkUserList == null || linkUserList.size() < 1){
				remindBySms(contractInfo,smsTip);
				return ;
			}
			
			weixinAppId = linkUserList.get(0).getWeixinId();
			wechatOpenId = linkUserList.get(0).getOpenId();
		}else{
			logger.info("合同code:{} 内容:{} 不支持的用户: type:{} id:{}", contractInfo.getCode(),JSONUtil.obj2Json(contractInfo),
					UserTypeEnum.getUserType(orgUser),orgUser.getId());
			return ;
		}
		this.remindByWechat(contractInfo,weixinAppId,wechatOpenId,headMsg,tailMsg,remindType);
	}

	/**
	 * Builds and sends one order template message and never throws: a null order returns at once,
	 * and any exception is logged. Order of steps: optional confirmation check, detail URL,
	 * message body, template id, send.
	 */
	private void remindByWechat(HouseServiceOrderEntity serviceOrderEntity, 
			String weixinAppId,String wechatOpenId,
			final String headMsg,final String tailMsg,final int msgType,
			 final boolean checkSureTim,final String remindType){
		if(serviceOrderEntity == null){
			return ;
		}
		try{
			if(checkSureTim){
				// A bookSureTime that is null or below 100 counts as unconfirmed. With
				// checkSureTim true, such an order gets no WeChat reminder and an error is logged
				// with its booking time.
				if(serviceOrderEntity.getBookSureTime() == null || serviceOrderEntity.getBookSureTime() < 100){
					logger.error("微信提醒 订单:{} 预约时间:{} 没有确认", serviceOrderEntity.getCode(),
							TimeUtils.formatYMDHMTime(serviceOrderEntity.getBookTime()));
					return ;
				}
			}

			OrgUserEntity orgUser = _userService.getOrgUser(serviceOrderEntity.getCustomerUserId(), serviceOrderEntity.getCustomerUserType());
			String orderDetailFormat = MapConfig.getString("serviceOrder.details.url",_conf, "http://wechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");
			
			// The format takes three values in order: the WeChat app id, the service order type
			// index and the order id. For example, app id wxA and order id 42 give
			// .../eshop/wxA/serviceOrder_<index>_42/index under the default format.
			String orderDetailUrl = String.format(orderDetailFormat,weixinAppId,OrderTypeEnum.service.getIndex(),serviceOrderEntity.getId());

			logger.info("orderDetailUrl:{}",orderDetailUrl);
			WechatTemplateMsg wechatMsg = null;
			String remindTime=TimeUtils.formatYMDHMTime(serviceOrderEntity.getBookTime());
			// By default the message shows the booking time. For the expireTimeRemind type it is
			// rebuilt with a different creator and shows the goods expiration time instead, so the
			// first message object is discarded in that case.
			wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder2(orderDetailUrl, serviceOrderEntity, remindTime, headMsg, tailMsg);
			if(remindType.equalsIgnoreCase(WechatTipMsgTypeEnum.expireTimeRemind.getName())){
				remindTime=TimeUtils.formatYMDHMTime(serviceOrderEntity.getGoodsExpirationTime());
				wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder21(orderDetailUrl, serviceOrderEntity, remindTime, headMsg, tailMsg);
			}
			String templateId = getTmplId(remindType,weixinAppId);
			if(StringUtils.isEmpty(templateId)){
				logger.error("订单编号:{} 提醒类型{} weixinAppId:{} 找不到模版消息ID",serviceOrderEntity.getCode(),remindType,weixinAppId);
				return ;
			}
			wechatMsg.setTemplateId(templateId);
			String msg = JSONUtil.obj2Json(wechatMsg);
			// The send result is only logged. A false result does not change control flow and is
			// not reported to the caller.
			boolean isok = this._globalService.sendWechatTemplateMsg(weixinAppId, wechatOpenId, msg);
			logger.info("发送微信提醒消息,用户:{}  订单 id:{} code:{}, isok:{}",
					orgUser.getUserName(),serviceOrderEntity.getId(),serviceOrderEntity.getCode(),isok);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
	}
	
	
	
	/**
	 * Sends one contract template message. It uses the same template-id lookup and logging as the
	 * order variant, but has no confirmation check and catches every exception itself.
	 */
	private void remindByWechat(ContractInfoEntity contractInfo, 
			String weixinAppId,String wechatOpenId,
			final String headMsg,final String tailMsg,String remindType){
		if(contractInfo == null){
			return ;
		}
		try{
			OrgUserEntity orgUser = _userService.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType());
			String orderDetailFormat = MapConfig.getString("serviceOrder.details.url",_conf, "http://wechat.example/wechateshop/eshop/%s/serviceOrder_%s_%s/index");
			
			String orderDetailUrl = String.format(orderDetailFormat,weixinAppId,OrderTypeEnum.service.getIndex(),contractInfo.getId());

			logger.info("orderDetailUrl:{}",orderDetailUrl);
			//合同到期提醒的模板消息不带详情跳转链接
			WechatTemplateMsg wechatMsg = null;
			// The user fetched above is passed to the message creator, so a missing user can fail
			// here and end in the catch block below.
			wechatMsg = WechatTmplMsgCreator.createRemindMsg4ServicOrder4(null, contractInfo, orgUser, headMsg, tailMsg);
			String templateId = getTmplId(remindType,weixinAppId);
			if(StringUtils.isEmpty(templateId)){
				logger.error("合同编号:{} 提醒类型{} weixinAppId:{} 找不到模版消息ID",contractInfo.getCode(),remindType,weixinAppId);
				return ;
			}
			wechatMsg.setTemplateId(templateId);
			
			String msg = JSONUtil.obj2Json(wechatMsg);
			boolean isok = this._globalService.sendWechatTemplateMsg(weixinAppId, wechatOpenId, msg);
			logger.info("发送微信提醒消息,用户:{} 合同 id:{} code:{}, isok:{}",
					orgUser.getUserName(),contractInfo.getId(),contractInfo.getCode(),isok);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
	}
	
	
	/**
	 * 发送短信提醒订单的预约日期
	 * checkSureTime 为 true 时要求预约时间已确认
	 * @param serviceOrder
	 */
	boolean remindBySms(HouseServiceOrderEntity serviceOrder,String smsContent,final int tipType,
			 boolean checkSureTime){
		// Returns true only when the SMS was accepted and the order log row was written. Every
		// early exit, including an exception, returns false, and the async wrapper ignores that
		// value.
		try{
			if(checkSureTime ){
				// Uses the same confirmation rule as the WeChat path (bookSureTime at least 100)
				// when checkSureTime is true.
				if(serviceOrder.getBookSureTime() == null || serviceOrder.getBookSureTime() < 100){
					logger.error("短信提醒订单:{} 预约时间:{} 没有确认", serviceOrder.getCode(),
							TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()));
					return false;
				}
			}

			// Only phone-number customers of an org are texted. Any other customer type returns
			// false without sending.
			if(serviceOrder.getCustomerUserType() != UserTypeEnum.telUser4Org.getIndex()){
				return false;
			}
			CorpInfoEntity  corp = (CorpInfoEntity)_corpInfoService.get(serviceOrder.getCorpId());
			OrgUser4TelEntity orgUser = (OrgUser4TelEntity)this._orgUser4TelService.get(serviceOrder.getCustomerUserId());
			
			ISMS isms = getSmsProcess();
			String weburl=_conf.get("tips.sms.serviceTime.url");
			// If the configured link for changing the service time is empty, nothing is sent and
			// an administrator is asked to set it in the error log.
			if(StringUtils.isEmpty(weburl)){
				logger.error("烦请通知系统管理员设置修改预约时间的链接地址");
				return false;
			}
			// The message goes to the telephone stored on the order, not to the number on the
			// phone user record.
			boolean isok = isms.sendMsg(serviceOrder.getCustomerTelephone(), smsContent, null);
			if(isok == false){
				logger.error("短信发送失败,内容:{}", smsContent);
				return false;
			}
			logger.info("发送短信内容:{}", smsContent);
			//记录至记录日志中
			OrderLogEntity orderLog = new OrderLogEntity();
			// The log row is written as the system user: id -1, the sys user type, and a loopback
			// IP. Its order type is service.
			orderLog.setDoUserId(-1L);
			orderLog.setDoUserType(UserTypeEnum.sys.getIndex());
			orderLog.setDoUserName("系统");
			orderLog.setDoUserIp("127.0.0.1");
			orderLog.setLogclass(LogCommonReasons.OrderLogReason.serviceTimeTip4ServicOrder.getClass().getSimpleName());
			orderLog.setLogText(smsContent);
			orderLog.setLogTime(System.currentTimeMillis());
			orderLog.setOrderId(serviceOrder.getId());
			orderLog.setOrderType(OrderTypeEnum.service.getIndex());
			this._orderLogService.add(orderLog);
			return true;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return false;
		}
	}
	
	/**
	 * Contract SMS. It requires the contract user to be a phone user of the org, texts that user's
	 * stored number, and then records the text as a contract-type log row.
	 */
	boolean remindBySms(ContractInfoEntity contractInfo,String smsContent){
		try{
			if(contractInfo.getUserType() != UserTypeEnum.telUser4Org.getIndex()){
				return false;
			}
			//userId 对应电话用户的Id
			OrgUser4TelEntity orgUser = (OrgUser4TelEntity)this._orgUser4TelService.get(contractInfo.getUserId());
			
			ISMS isms = getSmsProcess();
			// The number comes from the phone user record loaded by the contract's userId. If that
			// record is missing, the exception is caught below and false is returned.
			boolean isok = isms.sendMsg(orgUser.getTel(), smsContent, null);
			if(isok == false){
				logger.error("短信发送失败,内容:{}", smsContent);
				return false;
			}
			logger.info("发送短信内容:{}", smsContent);
			//记录至记录日志中
			OrderLogEntity orderLog = new OrderLogEntity();
			orderLog.setDoUserId(-1L);
			orderLog.setDoUserType(UserTypeEnum.sys.getIndex());
			orderLog.setDoUserName("系统");
			orderLog.setDoUserIp("127.0.0.1");
			orderLog.setLogclass(LogCommonReasons.OrderLogReason.serviceTimeTip4Contract.getClass().getSimpleName());
			orderLog.setLogText(smsContent);
			orderLog.setLogTime(System.currentTimeMillis());
			orderLog.setOrderId(contractInfo.getId());
			orderLog.setOrderType(OrderTypeEnum.contract.getIndex());
			this._orderLogService.add(orderLog);
			return true;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return false;
		}
	}
	
	/**
	 * Scheduled body. It keeps a back reference to the service so the static nested class can call
	 * its package-private scans.
	 */
	private static class MyScheduleThread implements Runnable{
		ServiceOrderRemindLogicImpl2 _selfService;
		public MyScheduleThread(ServiceOrderRemindLogicImpl2 service){
			this._selfService=service;
		}

		
		@Override
		public void run() {
			try {
				// Runs the 2-hour booking scan first, then the 72-hour unconfirmed scan. Both
				// catch their own exceptions, and the run time is logged after them in every case.
				this._selfService.checkServiceOrder4BookTime(2);
				this._selfService.checkUnSureOrder4BookTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			logger.info("ServiceOrderRemindLogicImpl2 remind : {}",TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
		}
		
	}

	/**
	 * Selects orders still in the none progress state whose booking falls in the one-hour band
	 * that starts nextHour hours from now. Each match is queued for an asynchronous reminder that
	 * requires a confirmed booking.
	 */
	private void checkServiceOrder4BookTime(int nextHour){
		long timeNow = System.currentTimeMillis();
		// With nextHour 2 and now at 10:00, nextDayNow is 13:00 and minTime is 12:00. The strict
		// gt and lt bounds then match bookings after 12:00 and before 13:00, so a booking at
		// exactly 12:00 falls outside this band and the previous one.
		long nextDayNow = timeNow + (nextHour+1) * TimeUnit.HOURS.toMillis(1);
		long minTime =  nextDayNow - TimeUnit.HOURS.toMillis(1);
		
		try{
			// The expiration clause keeps orders with no expiration time, with a value below 10000
			// (treated as unset), or with one still in the future.
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
						.gt("bookTime", minTime).lt("bookTime", nextDayNow);
			// 散单商品过期时间已过，则不进行提醒
			wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime")
					.orLt("goodsExpirationTime", 10000)
					.orGt("goodsExpirationTime", timeNow));

			// Paging starts at page 0 and increments after each fetch. The loop continues only
			// while a full page of 50 comes back. For example, 120 matches take pages of 50, 50
			// and 20, and 100 matches end on an empty third page.
			Integer pageNo =0;
			Integer pageSize=50;
			int total = 0;
			List<HouseServiceOrderEntity> lists;
			do{
				lists=this._houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
				if(lists == null || lists.isEmpty()){
					break;
				}
				for(HouseServiceOrderEntity serviceOrder:lists){
					CorpInfoEntity corpInfo = (CorpInfoEntity)this._corpInfoService.get(serviceOrder.getCorpId());
					if(corpInfo == null){
						logger.error("没有企业信息; 订单ID:{}",serviceOrder.getId());
						// An order without a corp row is skipped; later orders in this run are
						// still reminded. checkTomorrowOrder4BookTime uses continue at the same point too.
						continue;
					}
					
					// The greeting is built from the customer name on the order. msgType stays 0
					// for every reminder sent from this class.
					String headMsg = "亲爱的"+ serviceOrder.getCustomerName() +"，您好";
					int msgType = 0;
					String tailMsg = "服务人员即将上门为您服务，请家里留人并保持手机畅通，收敛好贵重物品；因天气、交通等因素服务人员可能会有30分钟偏差，请谅解。如需修改服务时间，请点击下方 详情 进行修改。感谢您的支持，示例公司祝您生活愉快！";
					String smsTemplate = "尊敬的{0}您好！您购买的{1}的服务时间为 {2}。我们将上门为您服务，请家里留人、保持通讯畅通，收敛好贵重物品；因天气、交通等因素服务人员可能会有30分钟偏差，请谅解。因客户原因导致服务人员上门无法服务将视为本次服务完成，如需修改服务时间，请关注示例公司微信公众号进行付费修改或付费保留本次服务。感谢您的支持，示例公司祝您生活愉快！";
					// MessageFormat fills {0} with the customer name, {1} with the goods name and
					// {2} with the formatted booking time.
					final String smsContent= MessageFormat.format(smsTemplate, 
							serviceOrder.getCustomerName(),
							serviceOrder.getGoodsName(),
							TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()));

					// total counts reminders queued, not reminders delivered; delivery happens
					// later on the dispatcher.
					total++;
					this.remindMsg4Aync(serviceOrder, headMsg, tailMsg, msgType, smsContent,true,
							WechatTipMsgTypeEnum.bookServiceRemind.getName());
				}
			}while(lists.size() >= pageSize);
			
			logger.info("检查提前{}小时的预约时间的订单,数量:{}",nextHour,total);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
	}
	
	/**
	 * 检查明天的服务订单的上门时间
	 * 商品过期时间已过的订单不提醒
	 */
	@Override
	public void checkTomorrowOrder4BookTime(){
		// Selects unprogressed orders booked for the calendar day containing now plus 24 hours,
		// using the day bounds from TimeUtils, and sends each reminder in this thread. An
		// exception thrown by remindMsg ends the whole scan through the outer catch.
		long timeNow=System.currentTimeMillis();
		long nextDayBegin = TimeUtils.getTodayBegin(timeNow+TimeUnit.DAYS.toMillis(1));
		long nextDayEnd = TimeUtils.getTodayEnd(timeNow+TimeUnit.DAYS.toMillis(1));
		try{
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
						.gt("bookTime", nextDayBegin).lt("bookTime", nextDayEnd);
			// 散单商品过期时间已过，则不进行提醒
			wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime")
					.orLt("goodsExpirationTime", 10000)
					.orGt("goodsExpirationTime", timeNow));

			Integer pageNo =0;
			Integer pageSize=50;
			int total = 0;
			List<HouseServiceOrderEntity> lists;
			do{
				lists=this._houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
				if(lists == null || lists.isEmpty()){
					break;
				}
				for(HouseServiceOrderEntity serviceOrder:lists){
					CorpInfoEntity corpInfo = (CorpInfoEntity)this._corpInfoService.get(serviceOrder.getCorpId());
					if(corpInfo == null){
						logger.error("没有企业信息; 订单code:{},ID:{}",serviceOrder.getCode(),serviceOrder.getId());
						continue;
					}
					
					//如果存在合同信息，则判断合同是否过期
					if(StringUtils.isNotEmpty(serviceOrder.getContractNo())){
						// An order that names a contract is reminded only if that contract exists
						// and has not ended. An end time of 1000 or less counts as unset, so it
						// does not block the reminder.
						ContractInfoEntity contractInfoEntity=this._contractInfoService.getByCode(serviceOrder.getCorpId(), serviceOrder.getContractNo());
						if(contractInfoEntity==null){
							logger.error("订单:{} 有合同号，但没有合同实体",serviceOrder.getContractNo());
							continue;
						}
						else{
							if(contractInfoEntity.getEndTime()!=null&&
									contractInfoEntity.getEndTime()>1000
										&&contractInfoEntity.getEndTime()<timeNow){
								logger.error("订单:{} 的合同 已经过期",serviceOrder.getContractNo());
								continue;
							}
						}
					}
					String headMsg = "亲爱的"+ serviceOrder.getCustomerName() +"，您好";
					int msgType = 0;
					String bookTimeStr = TimeUtils.formatYMDHMTime(serviceOrder.getBookTime());
					// The tail embeds the booking time, so the WeChat text differs per order. The
					// SMS below carries the same time through MessageFormat.
					String tailMsg = "我们将于“" + bookTimeStr + "”上门为您服务，如需修改服务时间，请在今日17：00前点击下方 详情 免费进行修改。示例公司祝您生活愉快！";
					
					String smsTemplate = "尊敬的{0}您好！您购买的{1}预约的服务时间为 {2}。我们将在该时间上门为您服务，如需修改服务时间，请关注示例公司微信公众号，今日17：00前可免费进行修改。"
							+ "示例公司祝您生活愉快！";
					String smsContent= MessageFormat.format(smsTemplate, 
							serviceOrder.getCustomerName(),
							serviceOrder.getGoodsName(),
							TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()));
				
					total++;
					// Passes true, so the order is dropped by both the WeChat and SMS paths unless
					// its booking time is confirmed.
					this.remindMsg(serviceOrder, headMsg, tailMsg, msgType, smsContent,true,
							WechatTipMsgTypeEnum.bookServiceRemind.getName());
				}
			}while(lists.size() >= pageSize);
			
			logger.info("检查明天的所有订单,数量:{}",total);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
	}
	
	/**
	 * 检查72小时后预约时间未确认的订单并提醒
	 */
	void checkUnSureOrder4BookTime(){
		// Finds bookings 72 to 73 hours ahead that are still unconfirmed (bookSureTime below
		// 10000) and asks the customer to confirm them. The window uses the same arithmetic as the
		// 2-hour scan, here from now+72h to now+73h.
		int nextHour=72;
		long timeNow = System.currentTimeMillis();
		long nextDayNow = timeNow + (nextHour+1) * TimeUnit.HOURS.toMillis(1);
		long minTime =  nextDayNow - TimeUnit.HOURS.toMillis(1);
		
		try{
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
						.gt("bookTime", minTime).lt("bookTime", nextDayNow).lt("bookSureTime",10000);
			// 散单商品过期时间已过，则不进行提醒
			wheres = wheres.and(Wheres.where().isNull("goodsExpirationTime")
					.orLt("goodsExpirationTime", 10000)
					.orGt("goodsExpirationTime", timeNow));

			Integer pageNo =0;
			Integer pageSize=50;
			int total = 0;
			List<HouseServiceOrderEntity> lists;
			do{
				lists=this._houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
				if(lists == null || lists.isEmpty()){
					break;
				}
				for(HouseServiceOrderEntity serviceOrder:lists){
					CorpInfoEntity corpInfo = (CorpInfoEntity)this._corpInfoService.get(serviceOrder.getCorpId());
					if(corpInfo == null){
						logger.error("没有企业信息; 订单ID:{}",serviceOrder.getId());
						// As in the 2-hour check, a missing corp skips only this order.
						continue;
					}
					// The text explains that an intended time is not dispatched until the customer
					// confirms it, so it must reach unconfirmed customers.
					String headMsg = "亲爱的"+ serviceOrder.getCustomerName() +"，您好";
					int msgType = 0;
					String bookTimeStr = TimeUtils.formatYMDHMTime(serviceOrder.getBookTime());
					String tailMsg = "系统为您设置的意向服务时间为“"+ bookTimeStr +"“，点击下方详情,自行免费修改意向时间为预约时间，系统会根据您修改后的预约时间进行派单，意向时间系统不会派单。示例公司祝您生活愉快！";
					
					String smsTemplate = "尊敬的{0}您好！系统为您设置的意向服务时间为{1}，请在服务有效期内将意向时间确认为预约时间，系统会根据您修改后的预约时间进行派单，意向时间系统不会派单。为更好的为您服务，请关注示例公司微信公众号进行订单查询、服务预约、修改预约时间，示例公司祝您生活愉快！";
					
					final String smsContent= MessageFormat.format(smsTemplate, 
							serviceOrder.getCustomerName(),
							TimeUtils.formatYMDHMTime(serviceOrder.getBookTime()));

					total++;
					// Passes false for the confirmation check. The query has already restricted
					// the scan to unconfirmed orders, and requiring confirmation here would block
					// every one of these reminders.
					this.remindMsg4Aync(serviceOrder, headMsg, tailMsg, msgType, smsContent,false,
							WechatTipMsgTypeEnum.bookServiceRemind.getName());
				}
			}while(lists.size() >= pageSize);
			
			logger.info("检查提前{}小时的预约时间的订单,数量:{}",nextHour,total);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
	}
	
	
	/**
	 * Reminds customers whose executing contracts end on the calendar day days ahead. The factor
	 * days*DAYS.toMillis(1) is computed as a long, so days 3 adds 259 200 000 ms to now before the
	 * day bounds are taken.
	 */
	@Override
	public void checkExpire4Contract(int days) {
		long timeNow=System.currentTimeMillis();
		long nextDayBegin = TimeUtils.getTodayBegin(timeNow+days*TimeUnit.DAYS.toMillis(1));
		long nextDayEnd = TimeUtils.getTodayEnd(timeNow+days*TimeUnit.DAYS.toMillis(1));
		try{
			Wheres wheres = Wheres.where().equal("contractState", ContractStateEnum.execute.getIndex())
						.gt("endTime", nextDayBegin).lt("endTime", nextDayEnd);

			Integer pageNo =0;
			Integer pageSize=50;
			int total = 0;
			List<ContractInfoEntity> lists;
			do{
				lists=this._contractInfoService.findBySql(wheres, pageNo++, pageSize);
				if(lists == null || lists.isEmpty()){
					break;
				}
				for(ContractInfoEntity contractInfo:lists){
					CorpInfoEntity corpInfo = (CorpInfoEntity)this._corpInfoService.get(contractInfo.getCorpId());
					if(corpInfo == null){
						logger.error("没有企业信息; 合同code:{},ID:{}",contractInfo.getCode(),contractInfo.getId());
						continue;
					}
					// The inner try keeps one bad contract from stopping the scan. A missing user
					// (clientUser used for the greeting) or a failed send is logged, and the loop
					// moves on to the next contract.
					try{
						OrgUserEntity clientUser= this._userService.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType());
					
					String smsTemplate = "尊敬的客户您好，您的家政服务合同还有{0}日到期，为避免服务过期作废，请尽快完成剩余服务；目前我们已开通微信商城，如您需要订购家政服务或修改服务时间请关注微信公众号：示例公司。感谢您的理解与支持，祝生活愉快！示例公司服务电话4000000000";
					// The SMS states only the number of days left, such as 3, without the
					// contract's own end time. The WeChat tail below carries the exact end time.
					final String smsContent= MessageFormat.format(smsTemplate,days);
					String headMsg = "亲爱的"+ clientUser.getUserName() +"，您好";
					String endTimeStr = TimeUtils.formatYMDHMTime(contractInfo.getEndTime());
					String tailMsg = "您的家政服务合同在“"+ endTimeStr +"”到期。为避免服务过期作废，请尽快完成剩余服务；";
						// total is incremented only after the greeting and tail were built, so
						// contracts that failed before that point are not counted.
						total++;
						this.remindMsg(contractInfo, headMsg, tailMsg,smsContent, 
								WechatTipMsgTypeEnum.expireTimeRemind4Contract.getName());
					}
					catch(Exception e){
						logger.error(e.getMessage(),e);
					}
				}
			}while(lists.size() >= pageSize);
			
			logger.info("合同到期{}日到期提醒,数量:{}",days,total);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
	}
	/**
	 * Reminds customers whose unprogressed orders have goods expiring on the calendar day days
	 * ahead. The expireTimeRemind type makes the WeChat message show the expiration time rather
	 * than the booking time.
	 */
	@Override
	public void checkExpire4ServiceOrder(int days) {
		long timeNow=System.currentTimeMillis();
		long nextDayBegin = TimeUtils.getTodayBegin(timeNow+days*TimeUnit.DAYS.toMillis(1));
		long nextDayEnd = TimeUtils.getTodayEnd(timeNow+days*TimeUnit.DAYS.toMillis(1));
		try{
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
						.gt("goodsExpirationTime", nextDayBegin).lt("goodsExpirationTime", nextDayEnd);

			Integer pageNo =0;
			Integer pageSize=50;
			int total = 0;
			List<HouseServiceOrderEntity> lists;
			do{
				lists=this._houseServiceOrderService.findOrdersBySql(wheres, pageNo++, pageSize);
				if(lists == null || lists.isEmpty()){
					break;
				}
				for(HouseServiceOrderEntity serviceOrder:lists){
					CorpInfoEntity corpInfo = (CorpInfoEntity)this._corpInfoService.get(serviceOrder.getCorpId());
					if(corpInfo == null){
						logger.error("没有企业信息; 订单code:{},ID:{}",serviceOrder.getCode(),serviceOrder.getId());
						continue;
					}
					
					String headMsg = "亲爱的"+ serviceOrder.getCustomerName() +"，您好";
					int msgType = 0;
					// The variable name says book time, but it holds the formatted goods
					// expiration time that the tail text reports.
					String bookTimeStr = TimeUtils.formatYMDHMTime(serviceOrder.getGoodsExpirationTime());
					String tailMsg = "您的家政服务订单在“"+ bookTimeStr +"”日到期，为避免服务过期作废，请尽快完成服务。示例公司祝您生活愉快！";
					
					String smsTemplate = "尊敬的客户您好，您的家政服务订单还有{0}日到期，为避免服务过期作废，请尽快完成服务；目前我们已开通微信商城，如您需要订购家政服务或修改服务时间请关注微信公众号：示例公司。感谢您的理解与支持，祝生活愉快！示例公司服务电话4000000000";
					final String smsContent= MessageFormat.format(smsTemplate,days);
					total++;
					// The confirmation check is off, because an order nearing expiry may never
					// have had its booking confirmed.
					this.remindMsg(serviceOrder, headMsg, tailMsg, msgType, smsContent,false,
							WechatTipMsgTypeEnum.expireTimeRemind.getName());
				}
			}while(lists.size() >= pageSize);
			
			logger.info("散单服务订单/电商服务订单{}日到期提醒,数量:{}",days,total);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}	
	}
	
	
}
