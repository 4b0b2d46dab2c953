/*
 * Abstract base for app controllers that gathers the injected services and shared helpers. These
 * cover WeChat token lookup, building WeChat authorization redirects, getting the default SMS
 * sender, and rebooking a service order. The rebooking path checks the new time against a fixed
 * set of time and fee rules, then asks the global service whether the order can take that time. If
 * both pass, it writes the new booking, fires an asynchronous RPC notification and records a
 * modifyBookTime log entry. Failures return false and put the reason code and text into the
 * caller's MsgResponse.
 */
package com.obbedex.housekeeping.apps.common.controller;

import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.IUserDoLogsService;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppBaseController {
	protected static final Logger _baseLogger = LoggerFactory.getLogger(AppBaseController.class);
	
	@Inject
	protected IOrgUser4WeixinService _orgUser4WechatService;
	@Inject
	protected IWechatService  _wechatLogic;
	@Inject
	protected IOrgService _orgService;
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;
	@Inject
	protected IGlobalService _globalService;
	@Inject
	protected IProductService _productService;
	@Inject
    protected IUserDoLogsService _doLogService;
	@Inject
	protected IHouseServiceOrderService _houseServiceOrderService;
	@Inject
	protected ZerocCenterRPCClient _zerocCenterRPCService;
	
	
	/**
	 * 
	 * @param token
	 * @param msg msg不为null时，token无效则设置TOKEN_ERROR
	 * @return
	 */
	protected OrgUser4WechatEntity checkWechatUserToten(String token,MsgResponse msg){
		// If no user matches the token, null is returned whether or not msg is given. Only with a
		// non-null msg does the caller also get TOKEN_ERROR, so callers must check for null
		// themselves.
		OrgUser4WechatEntity orgUser =  _orgUser4WechatService.getOrgUserByToken(token);
		if(orgUser == null){
			if(msg != null){
				msg.setCode(AppConstant.TOKEN_ERROR);
				msg.setMsg("token error");
				return null;
			}
		}
		return orgUser;
	}
	
	
	protected URI getAuthorURLByCompnent(HttpRequest request,String componetAppId,String authAppId,
			 String host,String scope) throws Exception{
		URI requesturi = request.getUri().getRequestUri();
		if(StringUtils.isEmpty(host)){
			host = "auth.example";
		}
		host = StringUtils.trim(host);
		if(StringUtils.isEmpty(scope)){
			scope = "snsapi_base";
		}
		String requestStr =  requesturi.toString();
		// Swaps the host text in the incoming request URI for the given host, so the authorization
		// callback returns to this same path on that host.
		String newurl = requestStr.replace(requesturi.getHost(), host);
		return getAuthorURLByCompnent(newurl,componetAppId,authAppId,scope);
	}
	
	
	protected URI getAuthorURLByCompnent(String redirectUri,String componetAppId,String authAppId,
			String scope)throws Exception{
		_baseLogger.info("request url: {}", redirectUri);
		// The state parameter is always the literal "STATE". new URI throws URISyntaxException if
		// the returned text is not a valid URI.
		String authURL = 	_wechatLogic.getComponentProxy().component(componetAppId).getUserAuthorizationURL(authAppId,
				redirectUri,scope,"STATE");
		URI redirect = new URI(authURL);
		return redirect;
	}
	
	
	protected ISMS getSmsProcess() throws Exception{
		return _smsProcess.get("default_sms");
	}
	
	
	/**
	 * Runs its checks in order and stops at the first failure, setting msg. It writes to the
	 * database only when every check passes. Callers must pass a non-null msg.
	 */
	protected boolean rebookServiceOrder(OrgUserEntity orgUser,HouseServiceOrderEntity serviceOrderEntity,long newBookTime,String desc1,String userIp,MsgResponse msg) {
		// Booking values below 1000 ms count as no booking. This check also makes sure getBookTime
		// is non-null for the unboxing further down.
		if(serviceOrderEntity.getBookTime() == null || serviceOrderEntity.getBookTime() < 1000L){
			msg.setCode(-3);
			msg.setMsg("该订单没有预约");
			return false;
		}
		
		long timeNow = System.currentTimeMillis();
		if(newBookTime < timeNow){
			msg.setCode(-3);
			msg.setMsg("新选定预约时间不能早于当前时间");
			return false;
		}
		
		long bookDayTime = TimeUtils.getBeginOfDay(newBookTime);
		// A time at or before one hour past its day start, such as a bare date at 00:00, is
		// treated as no time chosen.
		if(newBookTime <= bookDayTime+TimeUnit.HOURS.toMillis(1)){
			msg.setCode(-1);
			msg.setMsg("请选择预约时间");
			return false;
		}
		
		// Expiration applies only when it is set above 10000 ms; a smaller or null value means the
		// order never expires here.
		if( (serviceOrderEntity.getGoodsExpirationTime() != null && (serviceOrderEntity.getGoodsExpirationTime() > 10000L) && timeNow > serviceOrderEntity.getGoodsExpirationTime())){
			msg.setCode(-111);
			msg.setMsg("已经超出服务订单有效期，无法预约！");
			return false;
		}
		
		long beginDayTime = TimeUtils.getBeginOfDay(timeNow);
		long beginDay4TTomorrow = TimeUtils.getBeginOfDay(timeNow+TimeUnit.DAYS.toMillis(1));
		int hourNowTime = TimeUtils.getHourTime(timeNow);
		int minNowTime = TimeUtils.getMinTime(timeNow);
		// Minutes since midnight; for example, 16:45 gives 16*60+45 = 1005.
		int minsNow = hourNowTime * 60 + minNowTime;
		
		Long bookSureTime =  serviceOrderEntity.getBookSureTime();
		boolean isBookTimeSure = (bookSureTime != null) && (bookSureTime >= 1000L);
		long oldBookTime = 0;
		if(serviceOrderEntity.getBookTime() != null){
			oldBookTime = serviceOrderEntity.getBookTime();
		}			
		long oldBeginBookDay = TimeUtils.getBeginOfDay(oldBookTime);
		int oldBookTimeHour = TimeUtils.getHourTime(oldBookTime);
		int oldBookTimeMin = TimeUtils.getMinTime(oldBookTime);
		int oldMins = oldBookTimeHour * 60 + oldBookTimeMin;
		
		long leftOldBookTime = serviceOrderEntity.getBookTime() - timeNow;
		_baseLogger.info("剩余预约时间 {}分钟",leftOldBookTime / TimeUnit.MINUTES.toMillis(1));

		//新预约时间须在24小时之后
		if((newBookTime - timeNow) < TimeUnit.HOURS.toMillis(1) * 24){
			msg.setMsg("请预约24小时之后的班次");
			msg.setCode(-100);
			return false;
		}else if(isBookTimeSure && ((oldBookTime - timeNow) < TimeUnit.HOURS.toMillis(1) * 24)){//旧预约已确认，且在24小时之内
			// Covers a confirmed old booking less than 2 h 1 min away, including one already in
			// the past, and asks for the insurance fee with code 999998.
			if((oldBookTime - timeNow) < TimeUnit.HOURS.toMillis(1) * 2+TimeUnit.MINUTES.toMillis(1)){
				msg.setMsg("预约时间2小时内或超出预约时间，须支付保单费100元方可重新预约");
				msg.setCode(999998);
				return false;
			}else{ //旧预约时间在2小时之外、24小时之内
				boolean needFee430 = true;
				// The fee is waived only if the old booking falls on tomorrow and now is at or
				// before 17:00 (1020 minutes). The -30 code is overwritten, so callers see 999999.
				if(beginDay4TTomorrow == oldBeginBookDay){
					if(minsNow <= (17*60)){ //旧预约为明天且今天17点前修改，无需支付30元
						 needFee430 = false;
					}
				}
				if(needFee430){
					msg.setCode(-30);
					msg.setMsg("修改预约时间必须前一日下午17：00前修改，若超出以上时间则需支付30元资源占用费");
					msg.setCode(999999);
					return false;
				}
			}
		}
		
		//检查订单是否可预约该时间
		ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity,newBookTime);
		// Any negative code from the global check is passed straight through to the caller,
		// together with its message.
		if(canBookMsg.getCode() < 0){
			msg.setMsg(canBookMsg.getMsg());
			msg.setCode(canBookMsg.getCode());
			return false;
		}
		
		String oldBookTimeStr = "";
		if(oldBookTime > 1000L){
			oldBookTimeStr =  TimeUtils.formatYMDHMSTime(oldBookTime);
		}
		String newBookTimeStr =  TimeUtils.formatYMDHMSTime(newBookTime);
		HouseServiceOrderEntity updatedOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
		updatedOrder.setBookTime(newBookTime);
		// The new booking counts as confirmed at once, so a later rebooking within 24 hours goes
		// through the fee rules above.
		updatedOrder.setBookSureTime(System.currentTimeMillis());
		updatedOrder.setBookFrom(PlatformTypeEnum.wechat.getIndex());
		updatedOrder.setDesc1(HomeKeepingUtils.trimString(desc1, 128));
		_houseServiceOrderService.updateToDb(updatedOrder);
		
		// Sent only after the database update, using the corp ID and code of the order as passed
		// in.
		_zerocCenterRPCService.getBookServicePrx().onBooked4ServiceOrderAsync(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());
		
		// The arguments follow the modifyBookTime placeholders. oldBookTimeStr stays empty if the
		// old time was not above 1000 ms.
		_doLogService.addDoLog(orgUser, userIp, AppLogReasons.ServiceOrderDoLog.modifyBookTime, new Object[]{serviceOrderEntity.getCode(),oldBookTimeStr,newBookTimeStr});
		return true;
	}
	
}
