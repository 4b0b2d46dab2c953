/*
 * REST endpoints that attach a product to an activity and remove such a link. Both handlers first
 * resolve the user from the Authorization token, then refuse anyone whose organization is not the
 * corp type, and then parse the JSON body into an ActivityGoodsJoinLinkVO. Results go back in an
 * ObjMsgResponse whose code starts at 0 for success. A failed check returns early with a negative
 * code, and any exception becomes AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message
 * as text.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.vo.ActivityGoodsJoinLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("商品参加活动管理")
@Path("/homekeepingmgr/activity/goodsJoinlink")
@Produces({ MediaType.APPLICATION_JSON })
public class ActivityGoodsJoinLinkController extends ApiBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(ActivityGoodsJoinLinkController.class);

	@Inject
	IActivityGoodsJoinLinkDBLogic _activityGoodsJoinLinkLogic;

	@Inject
	IGoodsLogic _goodsLogic;

	// Adding requires a body without an id. goodsId, goodsType, activeId and activityType must all
	// be set, the product must exist, and the product must not already be in that activity; only
	// then is the link created. A body that does carry an id stores nothing and is sent back
	// unchanged as the response data.
	@Path("joinGoods/add")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("org.activity.goodsJoinlink.edit")
	@PermissionName("商品参加活动管理-编辑")
	public MsgResponse addJoinGoods(@Context final HttpRequest request,
			@HeaderParam(HttpHeaders.AUTHORIZATION) final String token, String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// Only the corp organization type may edit these links. A failed login check has
			// already written its own code and message into msg.
			if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("您的权限不够");
				return msg;
			}

			ActivityGoodsJoinLinkVO activityVO = JSONUtil.json2Obj(dataString, ActivityGoodsJoinLinkVO.class);

			if (activityVO.getId() == null) {
				if (activityVO.getGoodsId() == null || activityVO.getGoodsType() == null
						|| activityVO.getActiveId() == null || activityVO.getActivityType() == null) {
					msg.setCode(-1l);
					msg.setMsg("参数错误");
					return msg;
				}
				
				GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(activityVO.getGoodsType(), activityVO.getGoodsId(), false);
				if (goodsInfo == null) {
					msg.setCode(-1l);
					msg.setMsg("产品不存在");
					return msg;
				}
				
				// The lookup keys on product id, product type, activity type and activity id, so
				// the same product can still join a different activity.
				ActivityGoodsJoinLinkEntity linkEntity = _activityGoodsJoinLinkLogic.isGoodsJoinActivity(activityVO.getGoodsId(), activityVO.getGoodsType(), activityVO.getActivityType(), activityVO.getActiveId());
				if (linkEntity !=null) {
					msg.setCode(-1l);
					msg.setMsg("商品已经参加活动");
					return msg;

				}

				_activityGoodsJoinLinkLogic.goodsJoinActivity(activityVO.getGoodsId(), activityVO.getGoodsType(), 1, activityVO.getActiveId(), activityVO.getActivityType());

			} else {
				msg.setData(activityVO);

			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}
	
	@Path("joinGoods/dele")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions("org.activity.goodsJoinlink.edit")
	@PermissionName("商品参加活动管理-编辑")
	public MsgResponse delJoinGoods(@Context final HttpRequest request,
			@HeaderParam(HttpHeaders.AUTHORIZATION) final String token, String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("您的权限不够");
				return msg;
			}
			ActivityGoodsJoinLinkVO productView = JSONUtil.json2Obj(dataString,ActivityGoodsJoinLinkVO.class);

			// A missing id gives code -9 and an id with no stored link gives -10. Both carry the
			// same text, so only the code tells them apart.
			if (productView.getId() == null) {
				msg.setCode(-9l);
				msg.setMsg("参数错误");
				return msg;

			} else {
				ActivityGoodsJoinLinkEntity linkEntity = (ActivityGoodsJoinLinkEntity) _activityGoodsJoinLinkLogic.get(productView.getId());
				if (linkEntity == null) {
					msg.setCode(-10l);
					msg.setMsg("参数错误");
					return msg;
				}
				// _globalService is inherited from ApiBaseController, and the link just loaded is
				// handed to it before the row is deleted.
				_globalService.cleanCache(linkEntity);
				
				_activityGoodsJoinLinkLogic.delete(linkEntity);

			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}

}
