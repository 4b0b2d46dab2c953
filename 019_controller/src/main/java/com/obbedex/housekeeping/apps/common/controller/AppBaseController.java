/*
 * Abstract base for app controllers that gives subclasses injected services and shared helpers:
 * resolving a WeChat user from a token, building a WeChat component authorization URI from the
 * current request, fetching the default SMS sender, and rescheduling a service order. The token
 * and rebooking helpers report failure by writing a code and text into a caller-supplied
 * MsgResponse and returning null or false, so callers must check the return value before using the
 * response. Rebooking runs its checks in a fixed order, and only after all of them pass does it
 * write the new time, notify the booking RPC service and record a user log.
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
    protected IWechatService _wechatLogic;
    @Inject
    protected IOrgService _orgService;

    /**
     * Injected with the ServiceSms qualifier; getSmsProcess looks up its named entry.
     */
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
     * Returns whatever the token lookup gives. The error code is written only when the lookup
     * fails and msg is non-null, so passing a null msg still yields null for an unknown token,
     * just without a message.
     */
    protected OrgUser4WechatEntity checkWechatUserToten(String token, MsgResponse msg){
        OrgUser4WechatEntity orgUser = _orgUser4WechatService.getOrgUserByToken(token);
        if(orgUser ==null && msg != null){
            msg.setCode(AppConstant.TOKEN_ERROR);
            msg.setMsg("token error");
            return null;
        }
        return orgUser;
    }

    /**
     * Builds the OAuth redirect from the incoming request URI with its host swapped. Host and
     * scope fall back to defaults when empty, and the host is trimmed afterwards.
     */
    protected URI getAuthorURLByCompnent(HttpRequest request, String componetAppId, String authAppId, String host, String scope) throws Exception{

        URI requesturi = request.getUri().getRequestUri();
        if(StringUtils.isEmpty(host)){
            host = "openwechat.example";
        }
        host = StringUtils.trim(host);
        if(StringUtils.isEmpty(scope)){
            scope = "snsapi_base";
        }

        String requestStr = requesturi.toString();
        // String.replace swaps every occurrence of the original host text, including any copy in
        // the path or query, not only the authority part.
        String newurl = requestStr.replace(requesturi.getHost(),host);
        return getAuthorURLByCompnent(newurl, componetAppId, authAppId, scope);
    }


    /**
     * Asks the WeChat component proxy for the user authorization URL, passing the fixed state
     * value "STATE". The new URI constructor throws if the returned text is not a valid URI.
     */
    protected URI getAuthorURLByCompnent(String redirectUri, String componetAppId, String authAppId, String scope) throws Exception{

        _baseLogger.info("request url: {}", redirectUri);
        String authURL = _wechatLogic.getComponentProxy().component(componetAppId).getUserAuthorizationURL(authAppId,redirectUri, scope,"STATE");
        URI redirect = new URI(authURL);

        return redirect;
    }

    protected ISMS getSmsProcess() throws Exception {
        return _smsProcess.get("default_sms");
    }


    /**
     * 区分阶段的重新预约服务
     */
    protected boolean rebookServiceOrder(OrgUserEntity orgUser, HouseServiceOrderEntity serviceOrderEntity, long newBookTime, String desc, String userIp, MsgResponse msg){
        // Rejects orders that have no usable existing booking time; values under 1000 ms are
        // treated as unset.
        if(serviceOrderEntity.getBookTime() == null || serviceOrderEntity.getBookTime() < 1000){
            msg.setCode(-3);
            msg.setMsg("该订单没有预约");
            return false;
        }
        //修改时间是否正确
        long timeNow = System.currentTimeMillis();
        if(newBookTime < timeNow){
            msg.setCode(-3);
            msg.setMsg("新选定预约时间不能晚于当前时间");
            return false;
        }
        long bookDayTime = TimeUtils.getBeginOfDay(newBookTime);
        // A new time within the first hour of its day (at or before 01:00) is rejected as not
        // chosen.
        if(newBookTime <= (bookDayTime + TimeUnit.HOURS.toMillis(1))){
            msg.setCode(-1);
            msg.setMsg("请选择预约时间");
            return false;
        }

        //检测阶段 和 操作

        long beginDay4Today = TimeUtils.getBeginOfDay(timeNow);
        long beginDay4TTomorrow = TimeUtils.getBeginOfDay(timeNow + TimeUnit.DAYS.toMillis(1));

        // 当前时间
        int hourNowTime = TimeUtils.getHourTime(timeNow);
        int minNowTime = TimeUtils.getMinTime(timeNow);
        int minsNow = hourNowTime*60 + minNowTime;

        long oldBookTime = 0;
        if(serviceOrderEntity.getBookTime() != null){
            oldBookTime = serviceOrderEntity.getBookTime();
        }
        long oldBeginBookDay = TimeUtils.getBeginOfDay(oldBookTime);

        int oldBookTimeHour = TimeUtils.getHourTime(oldBookTime);
        int oldBookTimeMin = TimeUtils.getMinTime(oldBookTime);
        int oldMins = oldBookTimeHour*60 + oldBookTimeMin;

        // Unboxing is safe here because a null book time has already returned above.
        long leftOldBookTime = serviceOrderEntity.getBookTime() - timeNow;
        _baseLogger.info("剩余预约时间 {}分钟", leftOldBookTime / TimeUnit.MINUTES.toMillis(1));


        // Limits apply only when the new time is less than 24 hours after the old one. A move to
        // an earlier time gives a negative difference, so it always lands in the first branch.
        // Example: old 10:00 and new 11:30 give 90 minutes, which is under 121, so the result is
        // 999998.
        if( newBookTime - oldBookTime < TimeUnit.HOURS.toMillis(1) * 24 ){
            if( newBookTime - oldBookTime < (TimeUnit.HOURS.toMillis(1) *2 + TimeUnit.MINUTES.toMillis(1))){
                msg.setMsg("预约时间2小时内或超出预约时间，需支付100元保单费方可重新预约");
                msg.setCode(999998);
                return false;
            }else if(beginDay4TTomorrow == oldBeginBookDay && minsNow > 17 * 60) {
                msg.setCode(-30);
                msg.setMsg("修改预约时间必须前一日下午17：00前修改，若超出以上时间则需支付30元资源占用费");
                msg.setCode(999999);
                return false;
            }
        }

        // The remaining availability checks are delegated to the global service, and any negative
        // code and its message are passed back to the caller unchanged.
        ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity, newBookTime);

        if(canBookMsg.getCode() < 0){
            msg.setMsg(canBookMsg.getMsg());
            msg.setCode(canBookMsg.getCode());
            return false;
        }

        //执行更改时间
        String oldBookTimeStr = "";
        if(oldBookTime > 1000) {
            oldBookTimeStr = TimeUtils.formatHMSTime(oldBookTime);
        }
        String newBookTimeStr = TimeUtils.formatHMSTime(newBookTime);

        // The update is written from a copy produced by cloneEntityOnlyId that carries only the
        // new time, the WeChat booking source and the trimmed description.
        HouseServiceOrderEntity updatedOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
        updatedOrder.setBookTime(newBookTime);
        updatedOrder.setBookFrom(PlatformTypeEnum.wechat.getIndex());
        updatedOrder.setDesc1(HomeKeepingUtils.trimString(desc,128));
        _houseServiceOrderService.updateToDb(updatedOrder);

        // Notifies the booking service asynchronously by corp id and order code after the database
        // write, then logs the order code with the old and new times.
        _zerocCenterRPCService.getBookServicePrx().onBooked4ServiceOrderAsync(serviceOrderEntity.getCorpId(), serviceOrderEntity.getCode());
        _doLogService.addDoLog(orgUser, userIp, AppLogReasons.ServiceOrderDoLog.modifyBookTime, new Object[]{serviceOrderEntity.getCode(),oldBookTimeStr,newBookTimeStr});

        return true;
    }
}
