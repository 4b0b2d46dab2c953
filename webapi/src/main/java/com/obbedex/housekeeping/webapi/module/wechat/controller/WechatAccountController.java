/*
 * Exposes three POST endpoints that list, create or edit, and delete WeChat official accounts for
 * the logged-in user's corp. Each handler resolves the user from the Authorization header token
 * and returns early if checkLogin fails. Listing walks auth-link records filtered by corp and
 * component account, then loads each linked account. Save and delete accept an account only when
 * belongsToCorp approves it, which allows direct ownership or an auth link. Exceptions raised
 * inside a handler's try block become RESPONSE_CODE_SYS_ERROR with the exception message instead
 * of propagating.
 */
package com.obbedex.housekeeping.webapi.module.wechat.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAuthLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.wechat.vo.WeixinAccountView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepingmgr/wechat/account")
@Produces("application/json")
@PermissionName("微信公众号管理")
public class WechatAccountController extends ApiBaseController{
	protected static final Logger logger = LoggerFactory.getLogger(WechatAccountController.class);
	
	@Inject
	private IWeixinAccountLogic _weixinAccountLogic;
	
	@Inject
	IWeixinAuthLinkDBLogic _wechatAuthLinkLoigc;
	
	@POST
	@Path("findlist")
	@Produces("application/json")
	@RequiresPermissions("wechat.account.view")
	@PermissionName("微信公号查看")
	public MsgResponse getlist(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") String cookie, String queryString)
	{
		// The response starts as success (code 0, empty message); later steps overwrite it only on
		// failure or add data.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
	
		try
		{
			
			PlatformUserEntity loginUser = getUserByToken(cookie);

			if (!checkLogin(loginUser, msg))
			{
				return msg;
			}
			// queryString is a JSON object; pageSize falls back to AppConstant.PAGE_MAX_SIZE when
			// absent, while pageNum has no default and is passed on as read.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			Integer pageSize =  TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE)) ;
			String weixinId = queryObj.getString("weixinId");
			logger.info(queryString);
			WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount();
			logger.info("componnetWeixin:{}",componnetWeixin.getWeixinId());
			// Only links of this corp, authorized through the component account, and matching the
			// requested weixinAppId are counted and paged.
			Wheres wheres1 = Wheres.where().equal("corpId", loginUser.getCorpId())
					.equal("componetAppId",componnetWeixin.getWeixinId()).equal("weixinAppId", weixinId);
			// The count uses the same filter as the page query, so it counts links rather than
			// returned views and can exceed the data size when accounts are skipped below.
			msg.setCount(_wechatAuthLinkLoigc.getWhereCount(WeixinAuthLinkEntity.class, wheres1));
			List<WeixinAuthLinkEntity> authLinkList = _wechatAuthLinkLoigc.findWhere(WeixinAuthLinkEntity.class, wheres1, pageNum, pageSize);
			for(WeixinAuthLinkEntity link : authLinkList) {
				WeixinAccountEntity accountEntity = _weixinAccountLogic.getByAppId(link.getWeixinAppId(), false);
				// A link whose account is missing is logged and skipped, so a page may hold fewer
				// views than pageSize.
				if (accountEntity == null) {
					logger.error("wechat account is null. wechat appId: {}",link.getWeixinAppId());
					continue;
				}
				WeixinAccountView view = new WeixinAccountView(accountEntity);
				msg.getData().add(view);
			}
			return msg;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
	
	@Path("save")
	@POST
	@Produces("application/json")
	@RequiresPermissions("wechat.account.edit")
	@PermissionName("微信公号编辑")
	public MsgResponse save(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") String cookie,  WeixinAccountView view)
	{
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		// A missing body is rejected with code -1 before any login check.
		if(view == null)
		{
			msg.setCode(-1L);
			msg.setMsg("数据错误");
			return msg;
		}
	
		try
		{
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg))
			{
				return msg;
			}
			// A null id selects creation; any id selects editing, where the account is then
			// located by weixinId, not by id.
			if(view.getId() == null)
			{
				//新建
				if(StringUtils.isEmpty(view.getName())
						||StringUtils.isEmpty(view.getWeixinId()))
				{
					msg.setCode(-10L);
					msg.setMsg("微信名称、微信appid或者其他数据没空");
					return msg;
				}
				if(StringUtils.isEmpty(view.getQrurl()))
				{
					msg.setCode(-10L);
					msg.setMsg("请上传微信二维码图片");
					return msg;
				}
				// The duplicate check looks up the appId without a corp filter, so an appId
				// already used by any account is refused with -100.
				WeixinAccountEntity param = _weixinAccountLogic.getByAppId(view.getWeixinId(), false);
				if(param != null)
				{
					msg.setCode(-100L);
					msg.setMsg("微信账号已经存在");
					return msg;
				}
				WeixinAccountEntity entity = view.toEntity();
				// New accounts are owned by the user's corp as a corp-type org; type and nstatus
				// default to 0 when the client omits them.
				entity.setOrgId(loginUser.getCorpId());
				entity.setOrgType(OrgTypeEnum.corp.getIndex());
				if (entity.getType() == null) {
					entity.setType(0);
				}
				if(entity.getNstatus()== null) {
					entity.setNstatus(0);
				}
				WeixinAccountEntity newEntity = _weixinAccountLogic.save(entity);
				if(newEntity == null)
				{
					msg.setCode(-20L);
					msg.setMsg("创建失败");
					return msg;
				}
			}
			else
			{
				WeixinAccountEntity weixinAccountEntity = _weixinAccountLogic.getByAppId(view.getWeixinId(), false);
				//编辑
				if(weixinAccountEntity != null && !belongsToCorp(weixinAccountEntity, loginUser))
				{
					weixinAccountEntity = null;
				}
				if(weixinAccountEntity != null)
				{
					view.update(weixinAccountEntity);
					_weixinAccountLogic.update(weixinAccountEntity);
					// Both caches are cleared after the update so later reads see the edited
					// values.
					_weixinAccountLogic.cleanCache();
					_globalService.cleanCache(weixinAccountEntity);
				}
				else
				{
					msg.setCode(-100L);
					msg.setMsg("微信账号不存在");
					return msg;
				}
			}
			return msg;

	
		}catch (Exception e) {
			logger.error(e.getMessage(),e);

			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
	/**
	 * Returns true when the account's orgId equals the user's corpId; otherwise true only if at
	 * least one auth link pairs this corp with the account's weixinId, e.g. an account owned by
	 * another org but authorized to this corp.
	 */
	private boolean belongsToCorp(WeixinAccountEntity entity, PlatformUserEntity loginUser)
	{
		if (Objects.equals(entity.getOrgId(), loginUser.getCorpId()))
		{
			return true;
		}
		Wheres linkWheres = Wheres.where().equal("corpId", loginUser.getCorpId())
				.equal("weixinAppId", entity.getWeixinId());
		return _wechatAuthLinkLoigc.getWhereCount(WeixinAuthLinkEntity.class, linkWheres) > 0;
	}
	@POST
	@Path("delete")
	@Produces("application/json")
	@RequiresPermissions("wechat.account.edit")
	@PermissionName("微信公号编辑")
	public MsgResponse delete(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") String cookie, WeixinAccountView bean)
	{
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		// The id is read before the try block, so the request body must be present.
		Long id = bean.getId();
		if(id == null)
		{
			msg.setCode(-11L);
			msg.setMsg("请求参数错误");
			return msg;
		}
	
		try
		{
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg))
			{
				return msg;
			}
			WeixinAccountEntity entity =  _weixinAccountLogic.get(id);
			// Missing and foreign accounts share code -111, so the reply does not reveal whether
			// the id exists elsewhere.
			if(entity == null || !belongsToCorp(entity, loginUser))
			{
				msg.setCode(-111L);
				msg.setMsg("公众号不存在");
				return msg;
			}
			// The global cache is cleared using the still-loaded entity before deletion, and that
			// entity is returned to the caller as a view.
			_globalService.cleanCache(entity);
			_weixinAccountLogic.delete(entity);
			WeixinAccountView view = new WeixinAccountView(entity);
			msg.setData(view);
			return msg;

		}catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
}
