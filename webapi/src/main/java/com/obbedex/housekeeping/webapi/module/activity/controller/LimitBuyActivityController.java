/*
 * Serves POST endpoints under the limit-buy activity path that list, create or update, change the
 * state of, and delete limit-buy activities, and that set the state of every goods item joined to
 * one activity. Each endpoint resolves the caller from the Authorization header through
 * getUserByToken and checkLogin. It starts a response with code 0, and any exception becomes
 * AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message. Every write endpoint rejects
 * users whose org type is not corp. Goods belong to an activity through join-link records keyed by
 * activity id and the limit-buy activity type, which addJoinGoods replaces as a whole. Update,
 * state change and delete clear the activity from the global cache.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.vo.ActivityGoodsJoinLinkVO;
import com.obbedex.housekeeping.webapi.module.activity.vo.LimitBuyActivityVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.ILimitBuyActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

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
@PermissionName(value = "限购活动")
@Path("/homekeepingmgr/activity/limitbuy")
@Produces({ "application/json" })
public class LimitBuyActivityController extends ApiBaseController {
	// Shared by all endpoints; failures are logged here and also printed to standard error.
	protected static final Logger logger = LoggerFactory
			.getLogger(LimitBuyActivityController.class);
	// Persistence for activity records: counting, paged search, lookup by id or by org and title,
	// save, update and delete.
	@Inject
	ILimitBuyActivityDBLogic _limitBuyActiveLogic;

	// Join links between activities and goods, always queried and written here with
	// ActivityTypeEnum.limitBuy as the activity type.
	@Inject
	IActivityGoodsJoinLinkDBLogic _activityGoodsJoinLinkLogic;
	// Looks up goods and changes their state by the pair of goods type and goods id.
	@Inject
	IGoodsLogic _goodsLogic;

	// Returns one page of activities, each with its joined goods and their names, plus the total
	// match count. queryString is a JSON object with pageNum, pageSize (AppConstant.PAGE_MAX_SIZE
	// when absent), orgId, orgType, title and nstate.
	@Path("findlist")
	@POST
	@Produces({ "application/json" })
	@RequiresPermissions(value = "org.activity.limitbuy.view")
	@PermissionName(value = "限购活动-查看")
	public MsgResponse getlist(@Context HttpRequest request,
			@HeaderParam("Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(token);
			// checkLogin writes its own error into msg, so returning msg here hands that error to
			// the caller.
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// getOrDefault returns the raw map value, which is cast straight to Integer.
			Integer pageSize = ((Integer) (queryObj.getOrDefault("pageSize",
					AppConstant.PAGE_MAX_SIZE)));
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			String title = queryObj.getString("title");
			Integer nstate = queryObj.getInteger("nstate");

			// 如果是门店或企业登录  则以 所属 企业进行获取
			if(loginUser.getOrgType()== OrgTypeEnum.shop.getIndex() || loginUser.getOrgType()== OrgTypeEnum.corp.getIndex()){
				orgId= loginUser.getCorpId();
				orgType=OrgTypeEnum.corp.getIndex();
			}

			// Ordering is newest id first, with title descending only as a tie-breaker.
			Wheres where = Wheres.where().equal("orgId", orgId)
					.equal("orgType", orgType)
					.equal("nstate", nstate)
					.like("title", title)
					.orderDesc("id")
					.orderDesc("title");

			// The count uses the same where as the page query, so it is the total across all
			// pages, not the size of this page.
			long count = _limitBuyActiveLogic.getWhereCount(
					LimitBuyActivityEntity.class, where);
			msg.setCount(count);
			List<LimitBuyActivityEntity> entityList = _limitBuyActiveLogic
					.findWhere(LimitBuyActivityEntity.class, where, pageNum,
							pageSize);
			for (LimitBuyActivityEntity entity : entityList) {
				LimitBuyActivityVO vo = new LimitBuyActivityVO(entity);

				List<ActivityGoodsJoinLinkEntity> pdlists2 = this._activityGoodsJoinLinkLogic.getGoodsList(vo.getId(),ActivityTypeEnum.limitBuy.getIndex());
				// The VO's join list is rebuilt from the stored links. It may come back null,
				// which the check below handles.
				vo.copyJoinGoodsList(pdlists2);

				List<ActivityGoodsJoinLinkVO>  pdlinkList2=vo.getJoinGoodsList();
				if(pdlinkList2!=null){
					for(ActivityGoodsJoinLinkVO linkvo:pdlinkList2){
						// The goods name is filled only when the goods record is found. A link to
						// missing goods keeps whatever name the VO already had.
						GoodsInfoEntity goodsInfo=this._goodsLogic.getGoods(linkvo.getGoodsType(),linkvo.getGoodsId(),true);
						if(goodsInfo!=null){
							linkvo.setGoodsName(goodsInfo.getName());
						}
					}
				}

				msg.getData().add(vo);
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	// Replaces all limit-buy goods links of an activity with one link per entry of goodsList,
	// passing 1 as the third argument. It does nothing when the activity is null, its id is below
	// 1, or the list is null or empty, so an empty list keeps the old links. Exceptions are only
	// logged, so the calling endpoint still reports success.
	void addJoinGoods(LimitBuyActivityEntity activityEntity, List<ActivityGoodsJoinLinkVO> goodsList) {

		if (activityEntity == null || activityEntity.getId() < 1
				|| goodsList == null || goodsList.size() < 1) {
			logger.warn("addJoinGoods 参数不对");
			return;
		}
		try {
			// Old links are deleted first so that saving the same goods again does not create
			// duplicates.
			this._activityGoodsJoinLinkLogic.delGoodsJoinActivity(activityEntity.getId(),ActivityTypeEnum.limitBuy.getIndex());
			for (ActivityGoodsJoinLinkVO vo : goodsList) {
				this._activityGoodsJoinLinkLogic.goodsJoinActivity(vo.getGoodsId(), vo.getGoodsType(), 1, activityEntity.getId(), ActivityTypeEnum.limitBuy.getIndex());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}

	}
	// Creates an activity when the body has no id and updates the stored one otherwise. Both paths
	// then replace its goods links.
	@Path("save")
	@POST
	@Produces({ "application/json" })
	@RequiresPermissions(value = "org.activity.limitbuy.edit")
	@PermissionName(value = "限购活动-编辑")
	public MsgResponse edit(@Context HttpRequest request,
			@HeaderParam("Authorization") String token, String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(token);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}
			if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1L);
				msg.setMsg("您的权限不够");
				return msg;
			}
			LimitBuyActivityVO activityVO = JSONUtil.json2Obj(dataString, LimitBuyActivityVO.class);
			// The org is set from the login user before validation, so the orgId and orgType
			// checks below test the user's values, not the body's.
			activityVO.setOrgId(loginUser.getOrgId());
			activityVO.setOrgType(loginUser.getOrgType());
			if (activityVO.getId() == null) {
				// 参数的检查
				if (StringUtils.isEmpty(activityVO.getTitle()) || activityVO.getOrgId() == null || activityVO.getOrgType() == null || activityVO.getLimitCount() == null || activityVO.getLimitCount() < 1) {
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				// The duplicate-title check runs against the user's corpId and the corp type.
				activityVO.setOrgId(loginUser.getCorpId());
				activityVO.setOrgType(OrgTypeEnum.corp.getIndex());

				LimitBuyActivityEntity activityEntity=_limitBuyActiveLogic.getActivity(activityVO.getOrgId(),activityVO.getOrgType(),activityVO.getTitle());
        if(activityEntity!=null){
          msg.setCode(-20L);
          msg.setMsg("已经存在同名的活动！");
          return msg;
        }
        // After that check, the org fields go back to the login user's own orgId and orgType for
        // storage.
        activityVO.setOrgId(loginUser.getOrgId());
        activityVO.setOrgType(loginUser.getOrgType());
				// New activities always start with nstate 0.
				activityVO.setNstate(0);
				// The saved entity carries the generated id, which addJoinGoods needs for the
				// links.
				LimitBuyActivityEntity orgActivity = this._limitBuyActiveLogic.save(activityVO.toEntity());
				this.addJoinGoods(orgActivity,activityVO.getJoinGoodsList());
				return msg;
			}
			LimitBuyActivityEntity orgActivity = this._limitBuyActiveLogic.get(activityVO.getId());
			if (orgActivity == null) {
				msg.setCode(-10L);
				msg.setMsg("参数错误");
				return msg;
			}
			// A title differing only by case, such as "Sale" to "SALE", skips the uniqueness check
			// and is not set by this block.
			if (StringUtils.isNotEmpty(activityVO.getTitle())) {
				String pdName = orgActivity.getTitle();
				if (!pdName.equalsIgnoreCase(activityVO.getTitle())) {
					LimitBuyActivityEntity namePd = this._limitBuyActiveLogic.getActivity(orgActivity.getOrgId() , orgActivity.getOrgType(), activityVO.getTitle());
					if (namePd != null) {
						msg.setCode(-1L);
						msg.setMsg("该名称已经存在,无法修改");
						return msg;
					}
					orgActivity.setTitle(activityVO.getTitle());
				}
			}
			// Copies the other VO fields onto the loaded entity before it is persisted. The goods
			// links are then replaced and the cache cleared.
			activityVO.update(orgActivity);
			this._limitBuyActiveLogic.update(orgActivity);
			this.addJoinGoods(orgActivity,activityVO.getJoinGoodsList());
			this._globalService.cleanCache(orgActivity);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	// Sets the activity's nstate to the value in the body. Only an activity whose orgId equals the
	// caller's orgId is changed, otherwise code -10 is returned.
	@Path("changeState")
	@POST
	@Produces({ "application/json" })
	@RequiresPermissions(value = "org.activity.limitbuy.edit")
	@PermissionName(value = "限购活动-编辑")
	public MsgResponse changeState(@Context HttpRequest request,
			@HeaderParam("Authorization") String token, String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(token);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}
			if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1L);
				msg.setMsg("您的权限不够");
				return msg;
			}
			LimitBuyActivityVO activityVO = JSONUtil.json2Obj(dataString, LimitBuyActivityVO.class);
			LimitBuyActivityEntity orgActivity = this._limitBuyActiveLogic.get(activityVO.getId());
			if (orgActivity == null || !Objects.equals(orgActivity.getOrgId(), loginUser.getOrgId())) {
				msg.setCode(-10L);
				msg.setMsg("参数错误");
				return msg;
			}
			orgActivity.setNstate(activityVO.getNstate());
			this._limitBuyActiveLogic.update(orgActivity);
			this._globalService.cleanCache(orgActivity);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	// Deletes an activity owned by the caller's org together with all of its limit-buy goods
	// links.
	@Path("delete")
	@POST
	@Produces({ "application/json" })
	@RequiresPermissions(value = "org.activity.limitbuy.删除")
	@PermissionName(value = "限购活动-删除")
	public MsgResponse deleteActiviety(@Context HttpRequest request,
			@HeaderParam("Authorization") String token, String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(token);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}
			if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1L);
				msg.setMsg("您的权限不够");
				return msg;
			}
			LimitBuyActivityVO activityVO = JSONUtil.json2Obj(dataString, LimitBuyActivityVO.class);
			LimitBuyActivityEntity orgActivity = this._limitBuyActiveLogic.get(activityVO.getId());
			if (orgActivity == null || !Objects.equals(orgActivity.getOrgId(), loginUser.getOrgId())) {
				msg.setCode(-10L);
				msg.setMsg("参数错误");
				return msg;
			}
			// The cache is cleared before deletion. If delete throws, the goods links stay in
			// place.
			this._globalService.cleanCache(orgActivity);
			this._limitBuyActiveLogic.delete(orgActivity);
			this._activityGoodsJoinLinkLogic.delGoodsJoinActivity(orgActivity.getId(),ActivityTypeEnum.limitBuy.getIndex());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}


	// Applies the body's nstate to every goods item linked to the activity, not to the activity
	// itself. The activity must exist and belong to the caller's org.
	@Path("goods/changeState")
	@POST
	@Produces({ "application/json" })
	@RequiresPermissions(value = "org.activity.limitbuy.edit")
	@PermissionName(value = "限购活动-编辑")
	public MsgResponse changeState4Goods(@Context HttpRequest request,
							  @HeaderParam("Authorization") String token, String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(token);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}
			if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1L);
				msg.setMsg("您的权限不够");
				return msg;
			}

			LimitBuyActivityVO vo = JSONUtil.json2Obj(dataString, LimitBuyActivityVO.class);
			LimitBuyActivityEntity activityEntity=this._limitBuyActiveLogic.get(vo.getId());
			if(activityEntity==null || !Objects.equals(activityEntity.getOrgId(), loginUser.getOrgId())){
				msg.setCode(-10L);
				msg.setMsg("活动不存在");
				return msg;
			}
			Integer goodsState= vo.getNstate();
			List<ActivityGoodsJoinLinkEntity> goodsLinkList=this._activityGoodsJoinLinkLogic.getGoodsList(activityEntity.getId(),ActivityTypeEnum.limitBuy.getIndex());
			// Each goods item is changed on its own. A failure partway leaves the earlier items
			// changed and returns the system-error code.
			for(ActivityGoodsJoinLinkEntity link:goodsLinkList){
				this._goodsLogic.changeGoodsState(link.getGoodsType(),link.getGoodsId(),goodsState);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

}
