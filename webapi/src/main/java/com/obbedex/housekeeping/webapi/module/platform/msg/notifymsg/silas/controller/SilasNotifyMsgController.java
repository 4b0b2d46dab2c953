/*
 * Serves two JSON endpoints for notification messages. getlist reads orgId and orgType from the
 * body and asks the tip message service's popMsg for one message, wrapping it in a TipMsgView.
 * msg/read validates the message id taken from the body. Both start from a success response with
 * code 0, and both turn any exception into the system error code with the exception message.
 */
package com.obbedex.housekeeping.webapi.module.platform.msg.notifymsg.silas.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.ITipMsgService;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.platform.msg.notifymsg.silas.view.TipMsgView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/msg/notify/silas")
@Produces({ MediaType.APPLICATION_JSON })
@NettyController
@PermissionName("系统-消息处理")
public class SilasNotifyMsgController extends BaseController {

	protected final static Logger logger = LoggerFactory.getLogger(SilasNotifyMsgController.class);
	@Inject
	ITipMsgService _tipMsgService;

	@POST
	@Path("getlist")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("notify.msg.view")
	@PermissionName("获取通知消息")
	public MsgResponse getMsglist(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,
			String queryString, @Context HttpResponse response) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try {
			// A missing or malformed body fails here or on the following reads and ends in the
			// catch block with the system error code.
			JSONObject queryObj = JSONObject.parseObject(queryString);

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			// popMsg yields one message or null, so the data list holds zero or one view; a null
			// result is not an error and still returns code 0.
			TipMsgBean msgEntity=_tipMsgService.popMsg(orgId,orgType);
			if(msgEntity!=null) {
				TipMsgView view = new TipMsgView(msgEntity);
				msg.getData().add(view);
			}
			return msg;
		} catch (Exception e) {
			// The exception is both printed and logged, and its message is returned to the caller.
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	@POST
	@Path("msg/read")
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("notify.msg.view")
	@PermissionName("获取通知消息")
	public MsgResponse readMsg(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,
			String queryString, @Context HttpResponse response) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try {
			JSONObject queryObj = JSONObject.parseObject(queryString);

			Long msgId = queryObj.getLong("id");
			// Ids that are null, zero or negative are rejected with code -1; any positive id gets
			// the success response with no data.
			if(msgId==null||msgId<1) {
				msg.setCode(-1);
				msg.setMsg("数据错误");
				return msg;
			}
			
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
}
