/*
 * Manages shop SMS sending and SMS content templates over JSON endpoints. sendSMS checks the
 * content and number, the caller's login, the shop's monthly free quota, and an approved template
 * whose pattern the text must match. It then sends through the default_sms service, raises the
 * monthly counter and writes an operation log. The template endpoints list a shop's templates with
 * shop names, insert or edit them (resetting approval to state 0), apply an audit update, and
 * delete after an ownership check. Each endpoint returns 0 on success, a negative code for each of
 * its own rejected checks, and the system error code when something throws.
 */
package com.obbedex.housekeeping.webapi.module.platform.msg.sms.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsContentTemplateEntity;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsMgrEntity;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.logic.ISmsMgrLogic;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.view.SmsContentTemplateView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/sms")
@Produces({ MediaType.APPLICATION_JSON })
@NettyController
@PermissionName("短信管理")
public class SmsController extends ApiBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(SmsController.class);

	// Named SMS services; getSmsService looks up the one registered as default_sms.
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;
	@Inject
	ISmsMgrLogic _smsMgrLogic;

	@POST
	@Path("sendsms")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("center.sms.send")
	@PermissionName("短信发送")
	public MsgResponse sendSMS(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
			@QueryParam(value = "shopId") Long shopId, @QueryParam(value = "templateId") Long templateId,
			String sendContent, @Context HttpResponse response) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");

		try {
			JSONObject smsInfo = JSONObject.parseObject(sendContent);
			String smsContent = smsInfo.getString("content");
			String mobile = smsInfo.getString("mobile");
			// Content and mobile are checked before login, so an empty field returns -10 even for
			// a caller without a valid token.
			if (StringUtils.isEmpty(smsContent)) {
				msg.setCode(-10);
				msg.setMsg("发送内容为空");
				return msg;
			}
			if (StringUtils.isEmpty(mobile)) {
				msg.setCode(-10);
				msg.setMsg("发送号码为空");
				return msg;
			}

			PlatformUserEntity platformUser = getUserByToken(cookie);
			boolean isLogin = checkLogin(platformUser, msg);
			if (!isLogin) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			// 信息验证
			Calendar _calendar = Calendar.getInstance();
			_calendar.setTimeInMillis(System.currentTimeMillis());

			// The month key is the year followed by the unpadded month, so the third month gives
			// the year digits then 3, and the tenth month the year digits then 10.
			String TimeMonth = _calendar.get(Calendar.YEAR) + "" + (_calendar.get(Calendar.MONTH) + 1);
			long time_month = Long.parseLong(TimeMonth);

			SmsMgrEntity mgrSmsEntity = _smsMgrLogic.getSmsMgr(shopId, time_month);
			// With no counter record for the shop and month, no limit is applied; otherwise
			// sending stops once the sent count reaches the free count, e.g. free 100 and sent 100
			// gives -20.
			if (mgrSmsEntity != null && (mgrSmsEntity.getSend_count() >= mgrSmsEntity.getFree_count())) {
				msg.setCode(-20);
				msg.setMsg("免费条数已经用完！");
				return msg;
			}

			// The template is loaded by id alone; it must exist with non-empty content (-30) and
			// have a check state of at least 1 (-31), which saveTemplates sets back to 0 on every
			// insert or edit.
			SmsContentTemplateEntity smsTemplateEntity = (SmsContentTemplateEntity) _smsMgrLogic.get(templateId);
			if (smsTemplateEntity == null || StringUtils.isEmpty(smsTemplateEntity.getContent())) {
				msg.setCode(-30);
				msg.setMsg("短信模版不存在！");
				return msg;
			}

			if (smsTemplateEntity.getCheck_state() < 1) {
				msg.setCode(-31);
				msg.setMsg("短信模版没有审核通过！");
				return msg;
			}
			// 按模版格式验证短信内容
			try {
				// parse throws when the literal text does not match the pattern (-41), and a
				// template without placeholders yields an empty array (-40), so only templates
				// with at least one argument can be used.
				MessageFormat msgformate = new MessageFormat(smsTemplateEntity.getContent());
				Object[] objs = msgformate.parse(smsContent);
				if (objs == null || objs.length < 1) {
					msg.setCode(-40);
					msg.setMsg("短信内容与模版不符！");
					return msg;
				}
			} catch (Exception e) {
				msg.setCode(-41);
				msg.setMsg("短信内容与模版不符！");
				return msg;
			}

			ISMS _smsprocess = getSmsService();
			JSONObject obj = new JSONObject();
			// obj is handed to sendMsg and its JSON text is appended to the failure message, so
			// whatever the service writes there reaches the caller.
			boolean isok = _smsprocess.sendMsg(mobile, smsContent, obj);
			if (isok) {
				// The monthly counter rises only after a successful send, and the log records
				// template id, mobile, content and a count of 1.
				_smsMgrLogic.incSendSms(shopId, time_month);

				_dologLogic.addDoLog(platformUser, userIp, LogCommonReasons.SMSLogReason.SMS_SEND,
						new Object[] { templateId, mobile, smsContent, 1 });
				return msg;
			} else {
				msg.setCode(-100);
				msg.setMsg("短信发送失败！+ " + obj.toString());
				return msg;
			}

		} catch (Exception e) {
			logger.error("", e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	@POST
	@Path("templates/getlist")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("center.sms.view")
	@PermissionName("短信查看")
	public MsgResponse getTemplates(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
			String queryString, @Context HttpResponse response) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try {
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent and is cast to int.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			// Templates are filtered only by shopId equal to the body's orgId; the count uses the
			// same filter, so it is the total match count, not the page length.
			Wheres where = Wheres.where().equal("shopId", orgId);

			Long count = _smsMgrLogic.getWhereCount(SmsContentTemplateEntity.class, where);
			msg.setCount(count);

			List<SmsContentTemplateEntity> brandList = _smsMgrLogic.findWhere(SmsContentTemplateEntity.class, where,
					pageNum, pageSize);
			// Per-request cache, so the templates of one shop cost a single shop lookup; a shop
			// that is not found is stored as null and looked up again.
			Map<Long, ShopInfoEntity> shopMap = Maps.newHashMap();
			for (SmsContentTemplateEntity entity : brandList) {
				SmsContentTemplateView view = new SmsContentTemplateView(entity);

				ShopInfoEntity shop = shopMap.get(entity.getShopId());
				if (shop == null) {
					shop = (ShopInfoEntity) _shopLogic.get(entity.getShopId());
					shopMap.put(entity.getShopId(), shop);
				}
				// The shop name stays unset when the shop cannot be found.
				if (shop != null) {
					((SmsContentTemplateView) view).setShopName(shop.getName());
				}

				msg.getData().add(view);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}

		return msg;
	}

	@POST
	@Path("templates/save")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("center.sms.edit")
	@PermissionName("短信模版编辑")
	public MsgResponse saveTemplates(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
			@QueryParam(value = "shopId") long shopId, SmsContentTemplateView view, @Context HttpResponse response) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try {

			PlatformUserEntity platformUser = getUserByToken(cookie);
			boolean isLogin = checkLogin(platformUser, msg);
			if (!isLogin) {
				return msg;
			}

			String userIp = IpAddressUtil.getIpAddr(request);
			// Name, type and content are required, and the shopId query value must be at least 1;
			// these checks run after the login check.
			if (view.getName() == null || view.getType() == null || view.getContent() == null || shopId < 1) {
				msg.setCode(-10);
				msg.setMsg("数据错误");
				return msg;
			}

			SmsContentTemplateEntity entity = view.toEntity();
			// A null id means insert: the template is tied to the query shopId and starts at check
			// state 0, which sendSMS rejects until it is approved.
			if (entity.getId() == null) {
				entity.setShopId(shopId);
				entity.setCheck_state(0);
				SmsContentTemplateEntity newentity = (SmsContentTemplateEntity) _smsMgrLogic.save(entity);

				if (newentity == null) {
					msg.setCode(-20);
					msg.setMsg("保存失败");
					return msg;
				}
				_dologLogic.addDoLog(platformUser, userIp, LogCommonReasons.SMSLogReason.SMS_TEMPLATE_NEW,
						new Object[] { shopId, newentity.getContent() });

				msg.setData(new SmsContentTemplateView(newentity));
				return msg;
			} else {
				// An edit proceeds only when the stored template and its shop exist, the template
				// belongs to the query shopId, that shop's corporation is the caller's
				// corporation, and the submitted shopId matches as well; any failure gives -11.
				SmsContentTemplateEntity oldEntity = (SmsContentTemplateEntity) _smsMgrLogic.get(entity.getId());
				ShopInfoEntity oldShop = oldEntity == null || oldEntity.getShopId() == null ? null
						: (ShopInfoEntity) _shopLogic.get(oldEntity.getShopId());
				if (oldShop == null || oldEntity.getShopId() != shopId || platformUser.getCorpId() == null
						|| !platformUser.getCorpId().equals(oldShop.getCorpId()) || entity.getShopId() != shopId) {
					msg.setCode(-11);
					msg.setMsg("数据错误");
					return msg;
				}
				// Every edit puts the template back to check state 0, so it needs approval again
				// before sendSMS will use it.
				entity.setCheck_state(0);
				// The response view is built before the name is cleared, so the caller sees the
				// submitted name while the update is sent with a null name.
				msg.setData(new SmsContentTemplateView(entity));

				entity.setName(null);
				long row = _smsMgrLogic.update(entity);
				// Any row count of zero or more counts as success.
				if (row >= 0) {
					return msg;
				}
				msg.setCode(-20);
				msg.setMsg("更新失败");
				return msg;
			}

		} catch (Exception e) {
			logger.error("", e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	@POST
	@Path("templates/check")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("center.sms.audit")
	@PermissionName("短信模版审核")
	public MsgResponse checkSmsTemplate(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
			SmsContentTemplateView view, @Context HttpResponse response) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			boolean isLogin = checkLogin(platformUser, msg);
			if (!isLogin) {
				return msg;
			}

			// The audit requires id, name, type and content, though of these only the id is still
			// set when the update is sent.
			if (view.getName() == null || view.getType() == null || view.getId() == null || view.getContent() == null) {
				msg.setCode(-10);
				msg.setMsg("数据错误");
				return msg;
			}
			SmsContentTemplateEntity entity = view.toEntity();
			msg.setData(new SmsContentTemplateView(entity));
			String newSms = entity.getContent();
			// These fields are cleared after the response view is built, so the update goes out
			// with them null while id and check state keep the submitted values.
			entity.setShopId(null);
			entity.setType(null);
			entity.setContent(null);
			entity.setDesc1(null);
			entity.setName(null);
			long row = _smsMgrLogic.update(entity);
			if (row >= 0) {
				return msg;
			}
			msg.setCode(-200);
			msg.setMsg("操作失败");
			return msg;
		} catch (Exception e) {
			logger.error("", e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	@GET
	@Path("templates/delete")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("center.sms.edit")
	public MsgResponse deleteSmsTemplate(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
			@QueryParam("shopId") Long shopId, @QueryParam("templateId") Long templateId, @Context HttpResponse response) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0);
		msg.setMsg("");

		try {
			PlatformUserEntity userEntity = getUserByToken(cookie);
			boolean isLogin = checkLogin(userEntity, msg);
			if (!isLogin) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);

			SmsContentTemplateEntity smsTemplateEntity = (SmsContentTemplateEntity) _smsMgrLogic.get(templateId);
			if (smsTemplateEntity == null) {
				msg.setCode(-10);
				msg.setMsg("不存在");
				return msg;
			}
			// The template must belong to the shopId given in the query; the comparison unboxes
			// both ids.
			if (smsTemplateEntity.getShopId() != shopId.longValue()) {
				msg.setCode(-20);
				msg.setMsg("数据有误");
				return msg;
			}

			long row = _smsMgrLogic.delete(smsTemplateEntity);

			// The operation log is written on failure and success alike, with the response code,
			// -30 or 0, as its last value.
			if (row < 1) {
				msg.setCode(-30);
				msg.setMsg("删除失败");
				_dologLogic.addDoLog(userEntity, userIp, LogCommonReasons.SMSLogReason.SMS_TEMPLATE_CHECK,
						new Object[] { smsTemplateEntity.getId(), smsTemplateEntity.getContent(), msg.getCode() });
				return msg;
			}

			_dologLogic.addDoLog(userEntity, userIp, LogCommonReasons.SMSLogReason.SMS_TEMPLATE_CHECK,
					new Object[] { smsTemplateEntity.getId(), smsTemplateEntity.getContent(), msg.getCode() });

			return msg;
		} catch (Exception e) {
			logger.error("", e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	// Resolves the service named default_sms on each call and casts it to ISMS.
	private ISMS getSmsService() throws Exception {
		return (ISMS) _smsProcess.get("default_sms");
	}

}
