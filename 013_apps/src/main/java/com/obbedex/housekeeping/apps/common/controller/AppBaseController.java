/*
 * Provides the shared helpers that app controllers extend: token lookup of a wechat user, building
 * a wechat component authorization redirect, fetching the default SMS sender, and rescheduling a
 * service order's booking time. The injected services are protected so subclasses use the same
 * instances. The two authorization methods chain, with the request-based overload rewriting the
 * host and defaults before delegating to the string-based one. rebookServiceOrder validates in a
 * fixed order (existing booking, new time not past, same-day and next-day cutoffs, hour floor,
 * global availability) and only writes to the database, notifies over RPC and logs after every
 * check passes.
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
    /**
     * Static logger shared by this class and every subclass that does not declare its own.
     */
    protected final static Logger _baseLogger = LoggerFactory.getLogger(AppBaseController.class);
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
     * Returns the user bound to the token, or null; on a miss the error code is set only when msg
     * is non-null, and a null msg still yields null with no signal.
     */
    protected OrgUser4WechatEntity checkWechatUserToten(String token,MsgResponse msg)
    {
        OrgUser4WechatEntity orgUser = _orgUser4WechatService.getOrgUserByToken(token);
        if (orgUser == null&&msg!=null){
            msg.setCode(AppConstant.TOKEN_ERROR);
            msg.setMsg("token error");
            return null;
        }
        return orgUser;
    }
    /**
     * Builds a redirect back to the current request but served from another host; an empty host or
     * scope falls back to the defaults, and the host is trimmed after the default is applied.
     */
    protected URI getAuthorURLByCompnent(HttpRequest request, String componetAppId, String authAppId, String host, String scope)throws Exception
    {
        URI requesturi = request.getUri().getRequestUri();
        if (StringUtils.isEmpty(host)){
            host = "openwechat.service.example";
        }
        host = StringUtils.trim(host);
        if (StringUtils.isEmpty(scope)){
            scope = "snsapi_base";
        }
        String requestStr = requesturi.toString();
        // String.replace swaps every occurrence of the original host text in the full URI,
        // including any in the path or query.
        String newurl = requestStr.replace(requesturi.getHost(),host);
        return getAuthorURLByCompnent(newurl,componetAppId,authAppId,scope);

    }

    /**
     * Asks the wechat component proxy for this app's user authorization URL with a fixed state
     * value; a malformed result makes the URI constructor throw.
     */
    protected URI getAuthorURLByCompnent(String redirectUri, String componetAppId, String authAppId, String scope)throws Exception
    {
        _baseLogger.info("request url: {}",redirectUri);
        // 构造授权链接
        String authURL = _wechatLogic.getComponentProxy().component(componetAppId).getUserAuthorizationURL(authAppId, redirectUri, scope, "STATE");

        // 重定向到授权链接
        URI redirect = new URI(authURL);

        return redirect;
    }
    protected ISMS getSmsProcess() throws Exception {
        // Looks up the resource registered under "default_sms" and casts it; a lookup returning
        // another type fails with ClassCastException.
        return (ISMS) _smsProcess.get("default_sms");
    }
    /**
     * Returns true after persisting the new booking time; on any rejection returns false with code
     * and message set on msg, which must therefore be non-null.
     */
    protected boolean rebookServiceOrder(OrgUserEntity orgUser, HouseServiceOrderEntity serviceOrderEntity, long newBookTime,String desc1,String userIp,MsgResponse msg)
    {
        // A missing or tiny (under 1000 ms) book time counts as "no booking", so there is nothing
        // to reschedule.
        if (serviceOrderEntity.getBookTime()==null||serviceOrderEntity.getBookTime()<1000)
        {
            msg.setCode(-3);
            msg.setMsg("该订单没有预约");
            return false;
        }
        long timeNow = System.currentTimeMillis();
        long beginDayTimeNow = TimeUtils.getBeginOfDay(timeNow);
        // Start of the day after today, used to detect bookings for tomorrow.
        long beginDay4Yestoday = TimeUtils.getBeginOfDay(timeNow+TimeUnit.DAYS.toMillis(1));

        int hourNowTime = TimeUtils.getHourTime(timeNow);
        int minNowTime = TimeUtils.getMinTime(timeNow);
        // Current wall-clock time as minutes since midnight, compared against cutoffs like 600
        // (10:00) and 1050 (17:30).
        int minsNow = hourNowTime*60+minNowTime;

        long oldBeginBookDay = TimeUtils.getBeginOfDay(serviceOrderEntity.getBookTime());
        int oldBookTimeHour = TimeUtils.getHourTime(serviceOrderEntity.getBookTime());
        int oldBookTimeMin = TimeUtils.getMinTime(serviceOrderEntity.getBookTime());
        int oldMins = oldBookTimeHour*60+oldBookTimeMin;
        if (newBookTime<timeNow)
        {
            msg.setCode(-3);
            msg.setMsg("新选定预约时间不能晚于当前时间");
            return false;
        }
        // remaining minutes until the old booking time
        long leftOldBookTime = (serviceOrderEntity.getBookTime()-timeNow)/TimeUnit.MINUTES.toMillis(1);
        _baseLogger.info("剩余预约时间 {}分钟",leftOldBookTime);
        if (beginDayTimeNow==oldBeginBookDay)//当天
        {
            // For a booking today before minute 810, e.g. 09:00 (540), the change is refused with
            // -20; if now is 06:00, 180 minutes remain, which exceeds 120, so the code becomes
            // 999999.
            if (oldMins<810){//13:30
                msg.setCode(-20);
                msg.setMsg("预约时间在13:30之后的订单，不支持当天修改");
                if (leftOldBookTime>120){
                    msg.setCode(999999);
                }
                return false;
            }
            // Same-day bookings at or after 13:30 can only be changed while the current time is at
            // or before 10:00.
            if (minsNow>600){//10:00
                msg.setCode(-10);
                msg.setMsg("预约时间在13:30-18:00的订单，须在当日10:00前修改操作");
                if (leftOldBookTime>120){
                    msg.setCode(999999);
                }
                return false;
            }
        }else if (beginDay4Yestoday==oldBeginBookDay&&oldMins<=720&&minsNow>1050)
        {
            msg.setCode(-30);
            msg.setMsg("预约时间在明天12:00之前的订单，可以在今天17:30之前进行修改操作");
            if (leftOldBookTime>120){
                msg.setCode(999999);
            }
            return false;
        }

        long bookDayTime = TimeUtils.getBeginOfDay(newBookTime);
        // The new time must fall more than one hour after the start of its own day; anything from
        // midnight to 01:00 is treated as no time chosen.
        if (newBookTime<=bookDayTime+ TimeUnit.HOURS.toMillis(1)){
            msg.setCode(-1);
            msg.setMsg("请选择预约时间");
            return false;
        }
        // Availability is delegated to the global service; any negative code is copied onto msg
        // unchanged.
        ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity,newBookTime);
        if (canBookMsg.getCode()<0){
            msg.setMsg(canBookMsg.getMsg());
            msg.setCode(canBookMsg.getCode());
            return false;
        }
        Long oldBookTime = serviceOrderEntity.getBookTime();
        String oldBookTimeStr = "";
        if (oldBookTime!=null&&oldBookTime>1000){
            oldBookTimeStr = TimeUtils.formatHMSTime(oldBookTime);
        }
        String newBookTimeStr = TimeUtils.formatHMSTime(newBookTime);

        // Updates an id-only clone so that only the booking fields set below are written, leaving
        // the caller's entity untouched.
        HouseServiceOrderEntity order = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
        order.setBookTime(newBookTime);
        order.setBookFrom(PlatformTypeEnum.wechat.getIndex());
        order.setDesc1(HomeKeepingUtils.trimString(desc1,128));
        _houseServiceOrderService.updateToDb(order);

        // Notification is asynchronous and sent only after the database update.
        _zerocCenterRPCService.getBookServicePrx().onBooked4ServiceOrderAsync(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());
        _doLogService.addDoLog(orgUser,userIp, AppLogReasons.ServiceOrderDoLog.modifyBookTime,
                new Object[]{serviceOrderEntity.getCode(),oldBookTimeStr,newBookTimeStr});

        return true;
    }
}
