/*
 * Exposes POST endpoints that list, save and delete WeChat push messages, which are stored as
 * top-level messages with a pid of 0 plus sub-messages attached to them. Listing requires orgId,
 * orgType and weixinId, filters by state, and attaches each top-level message's sub-messages.
 * Saving writes a message together with its sub-message list in one logic call, and deleting
 * removes one message by id. Every handler starts from code 0 with an empty message, returns a
 * negative code when a check fails, and maps caught exceptions to the system-error code with the
 * exception text. Save and delete resolve the caller from the Authorization header before touching
 * data.
 */
package com.obbedex.housekeeping.webapi.module.wechat.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.wechat.entity.WechatNotifyMsgEntity;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWechatNotifyMsgLogic;
import com.obbedex.housekeeping.webbase.module.wechat.vo.WechatNotifyMsgView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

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
 * 微信推送控制器
 *
 */
@Path("/homekeepingmgr/wechat/msg/notify")
@Produces(value = { MediaType.APPLICATION_JSON })
@NettyController
@PermissionName("微信公众号管理")
public class WechatNotifyMsgController extends BaseController {
	protected static final Logger logger = LoggerFactory.getLogger(WechatNotifyMsgController.class);
	// Message logic used for counting, paging, sub-message lookup, saving a parent with its
	// children, and single get and delete.
	@Inject
	IWechatNotifyMsgLogic _msgLogic;

	/**
	 * 获取全部列表
	 * 
	 * @param request
	 * @param cookie
	 * @param queryString
	 * @return
	 */
	@POST
	@Path("findlist")
	@Produces(value = { MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "wechat.notifymsg.view" })
	@PermissionName("微信推送消息查看")
	public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		try {

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageSize falls back to AppConstant.PAGE_MAX_SIZE only when the key is absent, and a
			// string value such as "10" is cast to 10.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			String name = queryObj.getString("name");
			String weixinId = queryObj.getString("weixinId");
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			// orgType, orgId and weixinId are required, and any one missing or empty gives -1.
			if (orgType == null || orgId == null || StringUtils.isEmpty(weixinId)) {
				msg.setCode((long) -1);
				msg.setMsg("参数错误");
				return msg;
			}

			// The request key nstate defaults to 0 when absent, so by default only state-0
			// messages are listed.
			Integer nstatus = queryObj.getInteger("nstate");
			if (nstatus == null) {
				nstatus = 0;
			}
			// Filtering on pid 0 keeps the page to top-level messages, and the same filter serves
			// both the count and the page.
			Wheres where = Wheres.where().like("name", name).equal("orgId", orgId).equal("orgType", orgType)
					.equal("weixinId", weixinId).equal("nstate", nstatus).equal("pid", 0).orderDesc("id");

			msg.setCount(_msgLogic.getWhereCount(WechatNotifyMsgEntity.class, where));
			List<WechatNotifyMsgEntity> entityList = _msgLogic.findWhere(WechatNotifyMsgEntity.class, where, pageNum,
					pageSize);
			for (WechatNotifyMsgEntity entity : entityList) {
				WechatNotifyMsgView view = new WechatNotifyMsgView(entity);
				// For each top-level message, getSubMsg fetches its children by parent id, orgId,
				// orgType and state 0, which adds one logic call per listed row.
				List<WechatNotifyMsgEntity> subList = _msgLogic.getSubMsg(entity.getId(), orgId, orgType, 0);
				view.setSubMsgList(subList);
				msg.getData().add(view);
			}
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}

	}

	/**
	 * 保存推送消息
	 * 
	 * @param request
	 * @param cookie
	 * @param view
	 * @return
	 */
	@Path("save")
	@POST
	@Produces(value = { MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "wechat.notifymsg.edit" })
	@PermissionName("微信推送消息编辑")
	public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			WechatNotifyMsgView view) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		if (view == null) {
			msg.setCode((long) -1);
			msg.setMsg("数据错误");
			return msg;
		}
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (checkLogin(platformUser, msg) == false) {
				return msg;
			}
			// Name, orgId, orgType and weixinId are all required, and any one missing gives -10.
			if (StringUtils.isEmpty(view.getName()) || view.getOrgId() == null || view.getOrgType() == null
					|| StringUtils.isEmpty(view.getWeixinId())) {
				msg.setCode((long) -10);
				msg.setMsg("参数数据错误");
				return msg;
			}

			WechatNotifyMsgEntity entity = view.toEntity();
			// State is forced to 0 on every save, so a saved message matches the list's default
			// nstate filter.
			entity.setNstate(0);

			// Sub-messages are built from the view and handed to save together with the parent in
			// one call, and a false result gives -30.
			List<WechatNotifyMsgEntity> subMsgList = view.toSubMsgList();
			boolean isok = _msgLogic.save(entity, subMsgList);
			if (isok == false) {
				msg.setCode((long) -30);
				msg.setMsg("更新失败");
				return msg;
			}
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	/**
	 * 删除推送消息
	 * 
	 * @param request
	 * @param cookie
	 * @param view
	 * @return
	 */
	@POST
	@Path("delete")
	@Produces(value = { MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "wechat.notifymsg.edit" })
	@PermissionName("微信推送消息编辑")
	public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			WechatNotifyMsgView view) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		// The id is read before the try block and before the login check, and a null id gives -11.
		Long id = view.getId();
		if (id == null) {
			msg.setCode((long) -11);
			msg.setMsg("请求参数错误");
			return msg;
		}
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (checkLogin(loginUser, msg) == false) {
				return msg;
			}

			// The entity is loaded by id and deleted. It is then wrapped in a view and returned as
			// data, so the caller receives the removed record.
			WechatNotifyMsgEntity entity = (WechatNotifyMsgEntity) _msgLogic.get(view.getId());
			_msgLogic.delete(entity);
			WechatNotifyMsgView view1 = new WechatNotifyMsgView(entity);
			msg.setData(view1);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

}
