/*
 * Sends SMS reminders to a service order's customer on behalf of a logged-in platform user, and
 * records each attempt in the order log. Both POST endpoints follow the same path: resolve the
 * caller from the Authorization header and look up the order by code under the caller's corp. A
 * chain of checks follows, each returning code -10 with a message. Then the code builds a link
 * that carries the customer's token, shortens it, formats the text and sends it. One endpoint
 * reminds the customer about the booked service time before the service; the other asks for a
 * review once the order is finished. Both share the injected config map, the short-URL service and
 * the user, corp and order-log logic.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.commonservice.module.shorturl.IShortUrlService;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderLogLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both endpoints answer JSON under this base path and require the same permission. Code 0 means
 * sent, -10 a rejected check, -1 a failed send, and the system-error constant any exception.
 */
@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/business")
@Produces(MediaType.APPLICATION_JSON)
public class HouseserviceOrder4SmsController extends ApiBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(HouseserviceOrder4SmsController.class);
	/**
	 * Turns the long tip URL, which carries the customer's token, into the short link placed in
	 * the SMS text.
	 */
	@Inject
	protected IShortUrlService _shortUrlService;
	
	/**
	 * Global application settings. The endpoints read their base link addresses from the keys
	 * tips.sms.serviceTime.url and tips.sms.comment.url, and refuse to send when the value is
	 * missing or empty.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;
	
	/**
	 * Loads the phone-based customer record, then reads or creates that customer's access token
	 * for the link.
	 */
	@Inject
	IOrgUser4TelLogic _orgUser4TelLogic;
	@Inject
	ICorpInfoLogic _corpLogic;
	@Inject
	IOrderLogLogic _orderLogLogic;
	
	
	
	@POST
	@Path("tips/sms/serviceTime")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = {"org.houseservice.order.tips.sms"})
	@PermissionName("服务订单-短信提醒")
	public MsgResponse tipServiceTimeBySms(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
        try{
           PlatformUserEntity platformUser = getUserByToken(cookie);
           // When the token resolves to no valid login, returns the response as checkLogin left
           // it, before the body is parsed.
           if(!checkLogin(platformUser, msg)) return msg;
           String userIp = IpAddressUtil.getIpAddr(request);
           //请求参数: code, tipType(0可修改时间提醒   1上门留人提醒   2意向时间确认), 默认0
           JSONObject queryObj = JSONObject.parseObject(queryString);
           String code = queryObj.getString("code");
           Integer tipType = queryObj.getInteger("tipType");
           if(tipType == null) {
        	   tipType = 0;
           }
           
           HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), code, false);
           // The checks below run in order and the first one that fails decides the message. Every
           // failure uses code -10 and sends nothing.
           if(serviceOrderEntity == null) {
        	   msg.setCode(-10);
       		   msg.setMsg("服务订单不存在");
       		   return msg;
           }
           // Only orders whose progress is still in the none state may get a time reminder; any
           // later progress is refused.
           if(serviceOrderEntity.getOrderProgress()!=Order4ProgressEnum.none.getIndex()) {
        	   msg.setCode(-10);
       		   msg.setMsg("基于订单状态考虑，建议不要短信提醒用户");
       		   return msg;
           }
           // The phone check comes before the user-type check, so a non-mobile number is reported,
           // with the number itself, whatever the customer's user type.
           if(!HomeKeepingUtils.isMobilePhone(serviceOrderEntity.getCustomerTelephone())) {
        	   msg.setCode(-10);
       		   msg.setMsg("客户的电话不是手机号码，无法发送短信.电话号码为:"+serviceOrderEntity.getCustomerTelephone());
       		   return msg;
           }
           // The customer id is looked up next as a phone user, so customers of any other user
           // type are refused here.
           if(serviceOrderEntity.getCustomerUserType() != UserTypeEnum.telUser4Org.getIndex()) {
        	   msg.setCode(-10);
      		   msg.setMsg("客户不是电话用户，无法发送短信");
      		   return msg;
           }
           OrgUser4TelEntity orgUser = _orgUser4TelLogic.get(serviceOrderEntity.getCustomerUserId());
           if(orgUser == null) {
        	   msg.setCode(-10);
      		   msg.setMsg("客户不存在，无法发送短信");
      		   return msg;
           }
           long timeNow = System.currentTimeMillis();
           // A booking strictly earlier than now is refused; a booking at exactly the current
           // millisecond passes.
           if(serviceOrderEntity.getBookTime()< timeNow) {
        	   msg.setCode(-10);
      		   msg.setMsg("预约时间以过期，建议不发短信提醒");
      		   return msg;
           }
           String weburl = _conf.get("tips.sms.serviceTime.url");
           if(StringUtils.isEmpty(weburl)) {
        	   msg.setCode(-10);
      		   msg.setMsg("烦请通知系统管理员设置修改预约时间的链接地址");
      		   return msg;
           }
           // A stored token is reused, and a new one is generated only when none is stored, so
           // repeated reminders reuse the same token.
           String token = _orgUser4TelLogic.getOrgUserToken(orgUser.getId());
           if(StringUtils.isEmpty(token)) {
        	   token = _orgUser4TelLogic.genUserToken(orgUser);
           }
           // The corp comes from the order's corp id. A non-empty WeChat app id is appended to the
           // link as weixinId.
           CorpInfoEntity corp = _corpLogic.get(serviceOrderEntity.getCorpId());
           String wechatAppId = corp.getWechatAppId();
           ISMS isms = this.getSmsProcess();
           // With base W, order code C and token T, the link is
           // W/C?usetel=1&token=T&serviceCode=C, plus &weixinId=A when the corp has app id A. The
           // order code appears both in the path and as a parameter.
           String tipUrl = weburl+"/"+serviceOrderEntity.getCode()+"?usetel=1&token="+token+"&serviceCode="+serviceOrderEntity.getCode();
           if(StringUtils.isNotEmpty(wechatAppId)) {
        	   tipUrl += "&weixinId="+wechatAppId;
           }
           String shortUrl = _shortUrlService.getShortUrl(tipUrl);
           // Time left is recomputed after the token and short-URL calls and truncated by integer
           // division. For example, 30 hours gives 1天, exactly 24 hours is not more than a day and
           // gives 24小时, and 40 minutes gives 0小时.
           long leftTime = serviceOrderEntity.getBookTime() -System.currentTimeMillis();
           String leftTimeTip = "";
           if(leftTime > TimeUnit.DAYS.toMillis(1)) {
        	   leftTime = leftTime/TimeUnit.DAYS.toMillis(1);
        	   leftTimeTip = leftTime+"天";
           }else {
        	   leftTime = leftTime / TimeUnit.HOURS.toMillis(1);
        	   leftTimeTip = leftTime+"小时";
           }
           String smsContent = "";
           // Values other than 0, 1 or 2 match no branch, so smsContent stays empty. Type 1 uses
           // no link, so the short URL built above does not appear in its text.
           if(tipType == 0) {
        	   String smsTemplate = "亲爱的”{0}”您好！您购买的”{1}”的服务时间为“{2}”。还有{3}我们将上门为您服务，如需修改服务时间，请点击”{4}”进行修改。好邻居服务祝您生活愉快！";
        	   smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(),serviceOrderEntity.getGoodsName(),TimeUtils.formatYMDHMTime(serviceOrderEntity.getBookTime()),leftTimeTip,shortUrl);
           }else if(tipType == 1) {
        	   String smsTemplate = "亲爱的”{0}”您好！您购买的”{1}”的服务时间为”{2}”。还有{3}我们将上门为您服务。请家里留人，否则视本次服务已完成。好邻居服务祝您生活愉快！";
        	   smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(),serviceOrderEntity.getGoodsName(),TimeUtils.formatYMDHMTime(serviceOrderEntity.getBookTime()),leftTimeTip);
           }else if(tipType == 2) {
        	   String smsTemplate = "亲爱的”{0}”您好！您购买的”{1}”的意向服务时间为”{2}”，请点击”{3}”确认服务时间。好邻居服务祝您生活愉快！";
        	   smsContent = MessageFormat.format(smsTemplate, orgUser.getUserName(),serviceOrderEntity.getGoodsName(),TimeUtils.formatYMDHMTime(serviceOrderEntity.getBookTime()),shortUrl);
           }
           
           // A failed send only sets code -1. Execution continues, so the log entry below is
           // written either way.
           boolean isok = isms.sendMsg(serviceOrderEntity.getCustomerTelephone(), smsContent,null);
           if(!isok) {
        	   msg.setCode(-1);
      		   msg.setMsg("短信发送失败");
           }
           // The log records the staff user as the actor with the sys user type, along with the
           // caller's IP and the exact SMS text. The entry is attached to the order as a
           // service-type order.
           OrderLogEntity orderLog = new OrderLogEntity();
           orderLog.setDoUserId(platformUser.getId());
       	   orderLog.setDoUserType(UserTypeEnum.sys.getIndex());
       	   orderLog.setDoUserName(platformUser.getUserName());
       	   orderLog.setDoUserIp(userIp);
       	   orderLog.setLogclass(LogCommonReasons.OrderLogReason.serviceTimeTip4ServicOrder.getClass().getSimpleName());
       	   orderLog.setLogText(smsContent);
       	   orderLog.setLogTime(System.currentTimeMillis());
       	   orderLog.setOrderId(serviceOrderEntity.getId());
       	   orderLog.setOrderType(OrderTypeEnum.service.getIndex());
       	   _orderLogLogic.addOrderLog(orderLog);
           return msg;
		 }catch(Exception e){
		     logger.error(e.getMessage(),e);
		     msg.setMsg(e.getMessage());
		     msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		     return msg;
				 
		 }
	}
	
	@POST
	@Path("tips/sms/commentOrder")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = {"org.houseservice.order.tips.sms"})
	@PermissionName("服务订单-短信提醒")
	public MsgResponse tipCommentOrderBySms(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
        try{
           PlatformUserEntity platformUser = getUserByToken(cookie);
           if(!checkLogin(platformUser, msg)) return msg;
           String userIp = IpAddressUtil.getIpAddr(request);
           //请求参数: code
           JSONObject queryObj = JSONObject.parseObject(queryString);
           String code = queryObj.getString("code");
           
           HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), code, false);
           if(serviceOrderEntity == null) {
        	   msg.setCode(-10);
       		   msg.setMsg("服务订单不存在");
       		   return msg;
           }
           // Only orders whose progress is finished qualify for a review request.
           if(serviceOrderEntity.getOrderProgress()!=Order4ProgressEnum.finished.getIndex()) {
        	   msg.setCode(-10);
       		   msg.setMsg("订单没有完成，建议不发短信");
       		   return msg;
           }
           String weburl = _conf.get("tips.sms.comment.url");
           if(StringUtils.isEmpty(weburl)) {
        	   msg.setCode(-10);
      		   msg.setMsg("烦请通知系统管理员设置短信评价的链接地址");
      		   return msg;
           }
           if(!HomeKeepingUtils.isMobilePhone(serviceOrderEntity.getCustomerTelephone())) {
        	   msg.setCode(-10);
       		   msg.setMsg("客户的电话不是手机号码，无法发送短信");
       		   return msg;
           }
           if(serviceOrderEntity.getCustomerUserType() != UserTypeEnum.telUser4Org.getIndex()) {
        	   msg.setCode(-10);
      		   msg.setMsg("客户不是电话用户，无法发送短信");
      		   return msg;
           }
           OrgUser4TelEntity orgUser = _orgUser4TelLogic.get(serviceOrderEntity.getCustomerUserId());
           if(orgUser == null) {
        	   msg.setCode(-10);
      		   msg.setMsg("客户不存在，无法发送短信");
      		   return msg;
           }
           String token = _orgUser4TelLogic.getOrgUserToken(orgUser.getId());
           if(StringUtils.isEmpty(token)) {
        	   token = _orgUser4TelLogic.genUserToken(orgUser);
           }
           ISMS isms = this.getSmsProcess();
           // The link has the same form as the time reminder's, built from the comment base URL.
           String tipUrl = weburl+"/"+serviceOrderEntity.getCode()+"?usetel=1&token="+token+"&serviceCode="+serviceOrderEntity.getCode();
           CorpInfoEntity corp = _corpLogic.get(serviceOrderEntity.getCorpId());
           String wechatAppId = corp.getWechatAppId();
           if(StringUtils.isNotEmpty(wechatAppId)) {
        	   tipUrl += "&weixinId="+wechatAppId;
           }
           String shortUrl = _shortUrlService.getShortUrl(tipUrl);
           String smsContent = "";
        	   // The goods name is wrapped in 【】 before it goes into the text, and the short link
        	   // follows it.
        	   smsContent = MessageFormat.format("您的服务{0}已经完成，可点击{1}评价。", "【"+serviceOrderEntity.getGoodsName()+"】",shortUrl);
           
           
           // As in the time reminder, a failed send sets -1 but the attempt is still logged.
           boolean isok = isms.sendMsg(serviceOrderEntity.getCustomerTelephone(), smsContent,null);
           if(!isok) {
        	   msg.setCode(-1);
      		   msg.setMsg("短信发送失败");
           }
           OrderLogEntity orderLog = new OrderLogEntity();
           orderLog.setDoUserId(platformUser.getId());
       	   orderLog.setDoUserType(UserTypeEnum.sys.getIndex());
       	   orderLog.setDoUserName(platformUser.getUserName());
       	   orderLog.setDoUserIp(userIp);
       	   // Logged under the comment-tip reason rather than the service-time reason, so the two
       	   // kinds of reminder can be told apart in the order log.
       	   orderLog.setLogclass(LogCommonReasons.OrderLogReason.commentTip4ServicOrder.getClass().getSimpleName());
       	   orderLog.setLogText(smsContent);
       	   orderLog.setLogTime(System.currentTimeMillis());
       	   orderLog.setOrderId(serviceOrderEntity.getId());
       	   orderLog.setOrderType(OrderTypeEnum.service.getIndex());
       	   _orderLogLogic.addOrderLog(orderLog);
           return msg;
		 }catch(Exception e){
		     logger.error(e.getMessage(),e);
		     msg.setMsg(e.getMessage());
		     msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		     return msg;
				 
		 }
	}
}
