/*
 * Exposes POST endpoints that list, save and delete locally stored WeChat official-account menu
 * entries, publish them to the account, and pull the account's live menu back into local storage.
 * Each handler starts a response with code 0 and an empty message. It returns early with a
 * negative code when a check fails, and turns any caught exception into the system-error code
 * carrying the exception text. Save and delete resolve the caller from the Authorization header
 * and stop when the login check fails, and publish and sync build a WeixinProxy from the component
 * account plus the target account. Updates and deletes are followed by a cache clean on the entity
 * they touched.
 */
package com.obbedex.housekeeping.webapi.module.wechat.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.Menu;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinMenuLogic;
import com.obbedex.housekeeping.webbase.module.wechat.vo.WeixinMenuView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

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
 * weichat公众号菜单设置
 * 
 *
 */
@Path("/homekeepingmgr/wechat/menu")
@Produces(value = { MediaType.APPLICATION_JSON })
@NettyController
@PermissionName("微信公众号管理")
public class WechatMenuController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(WechatMenuController.class);
	// Menu logic behind every menu handler: counting, paging, single get/save/update/delete,
	// publishing through a proxy, and deleting or rebuilding the local menu.
	@Inject
	private IWeixinMenuLogic _wechatMenuLogic;
	// Account logic, used only by publish and sync to look up the target account by its weixin id.
	@Inject
	private IWeixinAccountLogic _weixinAccountLogic;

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
	@RequiresPermissions(value = { "wechat.menu.view" })
	@PermissionName("微信菜单查看")
	public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		try {

			// Reads pageNum, pageSize and weixinId from the JSON body, and any failure while
			// reading it is reported through the catch block as a system error.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// getOrDefault supplies AppConstant.PAGE_MAX_SIZE only when the key is absent, and
			// castToInt accepts either a number or a numeric string, so "20" becomes 20.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			String weixinId = queryObj.getString("weixinId");

			// Filters on weixinid and sorts by descending id, and the same Wheres object feeds
			// both the total count and the page query, so the two use one filter.
			Wheres where = Wheres.where().equal("weixinid", weixinId).orderDesc("id");
			msg.setCount(_wechatMenuLogic.getWhereCount(WechatMenuEntity.class, where));
			List<WechatMenuEntity> entityList = _wechatMenuLogic.findWhere(WechatMenuEntity.class, where, pageNum,
					pageSize);
			for (WechatMenuEntity entity : entityList) {
				WeixinMenuView view = new WeixinMenuView(entity);
				msg.getData().add(view);
			}
			return msg;
		} catch (Exception e) {
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}

	}

	/**
	 * 保存菜单
	 * 
	 * @param request
	 * @param cookie
	 * @param view
	 * @return
	 */
	@Path("save")
	@POST
	@Produces(value = { MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "wechat.menu.edit" })
	@PermissionName("微信菜单编辑")
	public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			WeixinMenuView view) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		// A null body returns -1 before any token lookup is done.
		if (view == null) {
			msg.setCode((long) -1);
			msg.setMsg("数据错误");
			return msg;
		}
		try {
			// When checkLogin returns false, msg is returned in whatever state that call left it.
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (checkLogin(loginUser, msg) == false) {
				return msg;
			}

			WechatMenuEntity entity = view.toEntity();
			// Both a non-empty name and a non-null menu type are required, and either one missing
			// gives -10.
			if (StringUtils.isEmpty(entity.getMenuName()) || entity.getMenuType() == null) {
				msg.setCode((long) -10);
				msg.setMsg("缺少名称或者菜单类型");
				return msg;
			}

			Long pid = entity.getPid();
			// A positive pid marks a sub-menu, while a null or zero pid means top level and skips
			// both the parent change and the sub-menu checks below.
			if (pid != null && pid > 0) {
				// 子菜单存在时，父菜单改为菜单列表类型
				WechatMenuEntity parentMenu = (WechatMenuEntity) _wechatMenuLogic.get(entity.getPid());
				if (parentMenu != null) {
					parentMenu.setMenuType(1);
					_wechatMenuLogic.update(parentMenu);
					_globalService.cleanCache(parentMenu);
				}

				// A sub-menu must be type 0 with non-empty content, otherwise the result is -10.
				if (entity.getMenuType() != 0 || StringUtils.isEmpty(entity.getMenuContent())) {
					msg.setCode((long) -10);
					msg.setMsg("菜单内容或类型错误，请检查!");
					return msg;
				}
			}
			// A null id means create: the id assigned by save is copied back into the request
			// view, and that view is returned as data. A null result from save gives -20.
			if (entity.getId() == null) {
				WechatMenuEntity newEntity = (WechatMenuEntity) _wechatMenuLogic.save(entity);
				if (newEntity == null) {
					msg.setCode((long) -20);
					msg.setMsg("创建失败");
					return msg;
				}
				view.setId(newEntity.getId());
				msg.setData(view);
				return msg;
			}

			// A non-null id means update, and any result below 1 gives -30. The cache is cleaned
			// only after an update that reports at least 1.
			long relt = _wechatMenuLogic.update(entity);
			if (relt < 1) {
				msg.setCode((long) -30);
				msg.setMsg("更新失败");
				return msg;
			}
			_globalService.cleanCache(entity);
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	/**
	 * 删除菜单
	 * 
	 * @param request
	 * @param cookie
	 * @param bean
	 * @return
	 */
	@POST
	@Path("delete")
	@Produces(value = { MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "wechat.menu.edit" })
	@PermissionName("微信菜单编辑")
	public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			WeixinMenuView bean) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		// The id is read before the try block and before the login check, and a null id gives -11.
		Long id = bean.getId();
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
			// A missing row gives -111. Otherwise the entity is deleted and then evicted from
			// cache, and code 0 is returned with no data.
			WechatMenuEntity entity = (WechatMenuEntity) _wechatMenuLogic.get(id);
			if (entity == null) {
				msg.setCode((long) -111);
				msg.setMsg("公众号不存在");
				return msg;
			} else {
				_wechatMenuLogic.delete(entity);
				_globalService.cleanCache(entity);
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

	/**
	 * 发布到公众号
	 * 
	 * @param request
	 * @param cookie
	 * @param bean
	 * @return
	 */
	@POST
	@Path("publish")
	@Produces(value = { MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "wechat.menu.edit" })
	@PermissionName("微信菜单编辑")
	public MsgResponse publish(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			WeixinMenuView bean) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		// Login is checked first and outside the try block, before the weixinid parameter is
		// validated.
		PlatformUserEntity platformUser = getUserByToken(cookie);
		if (checkLogin(platformUser, msg) == false) {
			return msg;
		}

		if (StringUtils.isEmpty(bean.getWeixinid())) {
			msg.setCode((long) -11);
			msg.setMsg("请求参数错误");
			return msg;
		}
		try {
			// The account is fetched by the request's weixinid with false as the second argument,
			// and a null account gives -20.
			WeixinAccountEntity weixinAccount = _weixinAccountLogic.getByAppId(bean.getWeixinid(), false);
			if (weixinAccount == null) {
				msg.setCode((long) -20);
				msg.setMsg("公众号不存在");
				return msg;
			}
			WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount();
			// The proxy is keyed by the component account's weixin id and the target account's
			// weixin id. createWechatMenu then receives the request's weixinid with that proxy,
			// and a false result gives -100.
			WeixinProxy weixinProxy = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinAccount.getWeixinId());
			boolean isok = _wechatMenuLogic.createWechatMenu(bean.getWeixinid(), weixinProxy);
			if (isok == false) {
				msg.setCode((long) -100);
				msg.setMsg("创建失败");
				return msg;
			}
			// On success the code is set to 0 again and the message is replaced with a success
			// text.
			msg.setCode((long) 0);
			msg.setMsg("创建成功");
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	/**
	 * 同步微信菜单到本地
	 * 
	 * @param request
	 * @param cookie
	 * @param dataJson
	 * @return
	 */
	@POST
	@Path("syncWechatMenu")
	@Produces(value = { MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "wechat.menu.edit" })
	@PermissionName("微信菜单编辑")
	public MsgResponse syncWechatMenu2Local(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie, String dataJson) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		// Parsing and the weixinId check run before the try block, so only exceptions raised after
		// them become the system-error code. An empty weixinId gives -11.
		JSONObject queryObj = JSONObject.parseObject(dataJson);
		String weixinId = queryObj.getString("weixinId");
		if (StringUtils.isEmpty(weixinId)) {
			msg.setCode((long) -11);
			msg.setMsg("请求参数错误");
			return msg;
		}
		try {
			// An unknown account gives -20.
			WeixinAccountEntity weixinAccount = _weixinAccountLogic.getByAppId(weixinId, false);
			if (weixinAccount == null) {
				msg.setCode((long) -20);
				msg.setMsg("公众号不存在");
				return msg;
			}
			WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount();
			List<Menu> menuList = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinAccount.getWeixinId())
					.getAllMenu();
			// A null or empty remote menu list returns code 0 and leaves local menus untouched.
			if (menuList == null || menuList.size() < 1) {
				return msg;
			}

			logger.info(JSONUtil.obj2Json(menuList));
			// Local menus for the account are deleted before the rebuild from the fetched list. If
			// createLocalMenu returns false they are deleted again, so none remain, and -100 is
			// returned.
			_wechatMenuLogic.delLocalMenu(weixinId);
			boolean isok = _wechatMenuLogic.createLocalMenu(weixinId, menuList);

			if (isok == false) {
				_wechatMenuLogic.delLocalMenu(weixinId);
				msg.setCode((long) -100);
				msg.setMsg("同步失败");
				return msg;
			}
			msg.setCode((long) 0);
			msg.setMsg("同步成功");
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
