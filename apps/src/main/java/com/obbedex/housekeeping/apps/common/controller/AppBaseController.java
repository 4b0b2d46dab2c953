/*
 * Shared base for app controllers: it holds injected services and offers helpers that resolve a
 * WeChat user from a token, build WeChat component OAuth redirect URIs, fetch the default SMS
 * sender and reschedule a service order. Helpers report failure by setting a code and message on
 * the caller's MsgResponse and returning null or false. rebookServiceOrder runs its time-window
 * checks first, then the global bookability check, and only then writes the order, notifies the
 * booking service and records a do-log entry.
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
	protected static final Logger _baseLogger = LoggerFactory
			.getLogger(AppBaseController.class);

	/**
	 * All dependencies are field-injected by Guice, so subclasses must be obtained from the
	 * injector; a directly constructed instance leaves these fields null.
	 */
	@Inject
	protected IOrgUser4WeixinService _orgUser4WechatService;
	
	@Inject
	protected IWechatService _wechatLogic;
	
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
	 * Looks up the user bound to the token; on a miss with a non-null msg it writes TOKEN_ERROR
	 * and returns null, and with a null msg it still returns null without touching any response.
	 */
	protected OrgUser4WechatEntity checkWechatUserToten(String token,MsgResponse msg){
		OrgUser4WechatEntity orgUser=_orgUser4WechatService.getOrgUserByToken(token);
		if(orgUser==null&&msg!=null){
			msg.setCode(AppConstant.TOKEN_ERROR);
			msg.setMsg("token error");
			return null;
		}
		return orgUser;
	}

	
	/**
	 * Rebuilds the current request URL under the given host so the OAuth redirect returns to that
	 * host; an empty host or scope falls back to the defaults set below.
	 */
	protected URI getAuthorURLByCompnent(HttpRequest request,String componetAppId,
			String authAppId,String host,String scope)throws Exception{
		URI requesturi=request.getUri().getRequestUri();
	
		if(StringUtils.isEmpty(host)){
			host="openwechat.service.example";
		}
		host=StringUtils.trim(host);
		if(StringUtils.isEmpty(scope)){
			scope="snsapi_base";
		}
		String requestStr=requesturi.toString();
		// String.replace swaps every occurrence of the original host text, so a host string that
		// also appears in the path or query is replaced there too.
		String newurl=requestStr.replace(requesturi.getHost(), host);

		return getAuthorURLByCompnent(newurl, componetAppId, authAppId, scope);
	}
	
	/**
	 * Asks the component proxy for the user authorization URL with the fixed state value "STATE";
	 * a malformed result makes the URI constructor throw URISyntaxException, which propagates to
	 * the caller.
	 */
	protected URI getAuthorURLByCompnent(String redirectUri,String componetAppId,
			String authAppId,String scope)throws Exception{
		_baseLogger.info("request url: {}",redirectUri);
		String authURL=_wechatLogic.getComponentProxy().component(componetAppId)
				.getUserAuthorizationURL(authAppId, redirectUri, scope, "STATE");
		URI redirect = new URI(authURL);
		return redirect;
	}

	/**
	 * Resolves the SMS implementation registered under the name "default_sms" in the injected
	 * named-resource service.
	 */
	protected ISMS getSmsProcess()throws Exception{
		return _smsProcess.get("default_sms");
	}


	/**
	 * Returns true only after the order is updated, the booking service notified and the change
	 * logged; every other path returns false with code and message set on msg, which therefore
	 * must be non-null. An order whose book time is null or below 1000 ms is treated as having no
	 * booking.
	 */
	protected boolean rebookServiceOrder(OrgUserEntity orgUser, HouseServiceOrderEntity serviceOrderEntity, long newBookTime, String desc1, String userIp, MsgResponse msg) {
		if(serviceOrderEntity.getBookTime()!=null&&serviceOrderEntity.getBookTime()>=1000){
			long timeNow=System.currentTimeMillis();
			long beginDayTimeNow=TimeUtils.getBeginOfDay(timeNow);
			// Start of the day after today; used below to detect bookings scheduled for tomorrow.
			long beginDay4Yestoday=TimeUtils.getBeginOfDay(timeNow+TimeUnit.DAYS.toMillis(1));
			int hourNowTime=TimeUtils.getHourTime(timeNow);
			int minNowTime=TimeUtils.getMinTime(timeNow);
			// Minutes since midnight, e.g. 10:05 gives 605; the window checks below compare these
			// values.
			int minsNow=hourNowTime*60+minNowTime;

			long oldBeginBookDay=TimeUtils.getBeginOfDay(serviceOrderEntity.getBookTime());
			int oldBookTimeHour=TimeUtils.getHourTime(serviceOrderEntity.getBookTime());
			int oldBookTimeMin=TimeUtils.getMinTime(serviceOrderEntity.getBookTime());
			int oldMins=oldBookTimeHour*60+oldBookTimeMin;

			if(newBookTime<timeNow){
				msg.setCode(-3L);
				msg.setMsg("新选定预约时间不能晚于当前时间");
				return false;
			}

			// 距原预约时间的剩余分钟数
			long leftOldBookTime=(serviceOrderEntity.getBookTime()-timeNow)/TimeUnit.MINUTES.toMillis(1);
			//同一天
			if(beginDayTimeNow==oldBeginBookDay){
				//预约时间在13:30之前的订单，不支持当天修改
				if(oldMins<13*60+30){
					// A same-day change of a booking before 13:30 (oldMins below 810, e.g. 11:00
					// gives 660) is rejected.
					msg.setCode(-3L);
					msg.setMsg("预约时间在13:30之后的订单，不支持当天修改");
                    // When more than 120 minutes remain before the old booking the code becomes
                    // 999999 instead of -3; e.g. booked 15:00 and now 12:30 leaves 150 minutes.
                    // The same override repeats in the next two rejections.
                    if(leftOldBookTime>120){
                        msg.setCode(999999L);
                    }
                    return false;
				}
				// 现在时间已经超过10:00,但是进行的是13:30-18:00的修改
				if(minsNow>10*60) {
					// Reached only for same-day bookings at 13:30 or later; any change after 10:00
					// (minsNow above 600, e.g. 10:05 gives 605) is rejected.
					msg.setCode(-3L);
					msg.setMsg("预约时间在13:30-18:00的订单，须在当日10:00前修改操作");
                    if(leftOldBookTime>120){
                        msg.setCode(999999L);
                    }
                    return false;
				}

			}
			// 修改隔天的日期
			if(beginDay4Yestoday==oldBeginBookDay){
				//预约时间在12:00之前 的修改
				if(oldMins<=12*60&&minsNow>17*60+30){
					// A booking tomorrow at or before 12:00 (oldMins up to 720) cannot be changed
					// after 17:30 today; e.g. now 18:00 gives 1080, which exceeds 1050.
					msg.setCode(-3L);
					msg.setMsg("预约时间在明天12:00之前的订单，可以在今天17:30之前进行修改操作");
                    if(leftOldBookTime>120){
                        msg.setCode(999999L);
                    }
                    return false;
				}
			}


			
			// Rejects a new time within the first hour of its day, inclusive: 00:30 or exactly
			// 01:00 fails, 01:01 passes.
			long bookDayTime=TimeUtils.getBeginOfDay(newBookTime);
			if(newBookTime<=bookDayTime+TimeUnit.HOURS.toMillis(1)){
				msg.setCode(-1L);
				msg.setMsg("请选择预约时间");
				return false;
			}

			// Delegates remaining bookability rules to the global service; any negative code is
			// copied into msg unchanged along with its message.
			ObjMsgResponse canBookMsg=_globalService.checkOrderCanBook(orgUser,
					serviceOrderEntity,newBookTime);
			if(canBookMsg.getCode()<0){
				msg.setMsg(canBookMsg.getMsg());
				msg.setCode(canBookMsg.getCode());
				return false;
			}
			Long oldBookTime=serviceOrderEntity.getBookTime();
			String oldBookTimeStr="";
			if(oldBookTime!=null&&oldBookTime>1000){
				oldBookTimeStr=TimeUtils.formatHMSTime(oldBookTime);
			}
			String newBookTimeStr=TimeUtils.formatHMSTime(newBookTime);
			// The update entity comes from cloneEntityOnlyId and only the fields set below are
			// filled, so updateToDb receives the new book time, the wechat platform index and
			// desc1 trimmed to 128.
			HouseServiceOrderEntity order=(HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
			order.setBookTime(newBookTime);
			order.setBookFrom(PlatformTypeEnum.wechat.getIndex());
			order.setDesc1(HomeKeepingUtils.trimString(desc1,
					128));
			_houseServiceOrderService.updateToDb(order);
			
			
			// Runs after the database write so the booking service is told about the order,
			// identified by corp id and code, once the new time is stored; this is the async
			// variant and its result is not awaited.
			_zerocCenterRPCService.getBookServicePrx().onBooked4ServiceOrderAsync(
					serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());
			// Logs with modifyBookTime, its placeholders filled by the order code and the old and
			// new times as formatted by formatHMSTime.
			_doLogService.addDoLog(orgUser,userIp, AppLogReasons.ServiceOrderDoLog.modifyBookTime,
					serviceOrderEntity.getCode(),oldBookTimeStr,newBookTimeStr);
			return true;
		}else{
			msg.setCode(-3L);
			msg.setMsg("该订单没有预约");
			return false;
		}
	}

}
