/*
 * REST endpoints for buy-give activities, where buying a given goods item earns gift goods: list
 * activities, create or edit one, change its state, delete it, and add, edit or remove its gift
 * goods. Each endpoint resolves the user from the Authorization token, stops if checkLogin fails,
 * parses the JSON body, and reports the result through the response's code and msg (0 and empty on
 * success). Every endpoint except the listing also requires a corp-level user. Creating an
 * activity saves it, links the bought goods to it, and then calls addGiftGoods; if that fails, the
 * activity and the goods link are undone.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.vo.ActiveRewardGoodsLinkVO;
import com.obbedex.housekeeping.webapi.module.activity.vo.BuyGiveActivityVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityRewardGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBuyGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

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
 * Each endpoint builds a fresh response with code 0 and catches any exception. A caught exception
 * becomes AppConstant.RESPONSE_CODE_SYS_ERROR, with the exception message as msg.
 */
@NettyController
@PermissionName("购买赠送活动")
@Path("/homekeepingmgr/activity/buygive")
@Produces({ MediaType.APPLICATION_JSON })
public class BuyGiveActivityController extends ApiBaseController {
	/**
	 * Logger
	 */
	protected final static Logger logger = LoggerFactory.getLogger(BuyGiveActivityController.class);
	
	// Activity persistence, used for count, find, get, save, update and delete, plus lookups by
	// org and title and by bought goods.
	@Inject
	IBuyGiveActivityDBLogic _buyGiveActiveLogic;
	
	// Records that a bought goods item has joined an activity of type buygive; the link is removed
	// when the activity is deleted or its creation is rolled back.
	@Inject
	IActivityGoodsJoinLinkDBLogic _activityGoodsJoinLinkLogic;
	
	// Gift-goods rows, keyed by activity id together with ActivityTypeEnum.buygive.
	@Inject
	IActivityRewardGoodsLinkDBLogic _buyGiveGoodsLinkLogic;
	
	// Resolves goods by type and id. The listing passes true as the third argument, and the
	// validation paths pass false.
	@Inject
	IGoodsLogic _goodsLogic;

	@Path("findlist")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.activity.buygive.view" })
	@PermissionName("购买赠送活动-查看")
	public MsgResponse getlist(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,
			String queryString) {

		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {

			PlatformUserEntity loginUser = getUserByToken(token);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			
			// 解析参数
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// When the body has no pageSize, the page size falls back to
			// AppConstant.PAGE_MAX_SIZE.
			Integer pageSize = (Integer)queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE);
			Long orgId=queryObj.getLong("orgId");//总店ID
			Integer orgType = queryObj.getInteger("orgType");//总店或者分店
			String title = queryObj.getString("title");//活动名称
			// Scopes the query to the caller's organisation. A shop user sees its corp's
			// activities (corpId with corp type), and a corp user sees its own orgId with corp
			// type. Any other org type keeps the orgId and orgType sent in the request.
			if(loginUser.getOrgType()==OrgTypeEnum.shop.getIndex()){
				orgId=loginUser.getCorpId();
				orgType=OrgTypeEnum.corp.getIndex();
			}else if(loginUser.getOrgType()==OrgTypeEnum.corp.getIndex()){
				orgId=loginUser.getOrgId();
				orgType=OrgTypeEnum.corp.getIndex();
			}
			Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).like("title", title).orderDesc("id");
			// Counts with the same filter before paging, so count is the total over all pages, not
			// the size of this page.
			long count = _buyGiveActiveLogic.getWhereCount(BuyGiveActivityEntity.class, where);
			msg.setCount(count);
			List<BuyGiveActivityEntity> entityList = _buyGiveActiveLogic.findWhere(BuyGiveActivityEntity.class, where,
					pageNum, pageSize);

			for (BuyGiveActivityEntity entity : entityList) {
				BuyGiveActivityVO vo = new BuyGiveActivityVO(entity);
				// A missing bought goods item is only logged. The row is still returned, just
				// without a buy goods name.
				GoodsInfoEntity goodsInfo=_goodsLogic.getGoods(entity.getBuyGoodsType(),entity.getBuyGoodsId(),true);
				if(goodsInfo != null) {
					vo.setBuyGoodsName(goodsInfo.getName());
				}else {
					logger.error("找不到购买商品:{} {}",entity.getBuyGoodsType(),entity.getBuyGoodsId());
				}
				
				// Gift links are loaded by activity id and the buygive type, then copied into the
				// VO so their names can be filled in below.
				List<ActivityRewardGoodsLinkEntity> pdlists=_buyGiveGoodsLinkLogic.getGoodsList(vo.getId(),ActivityTypeEnum.buygive.getIndex());
				vo.copyGoodsList(pdlists);
				
				List<ActiveRewardGoodsLinkVO> pdlinkList=vo.getGoodsList();
				if(pdlinkList != null) {
					for(ActiveRewardGoodsLinkVO linkvo:pdlinkList) {
						// A gift whose goods cannot be found keeps an empty name and, unlike the
						// bought goods, is not logged.
						goodsInfo=_goodsLogic.getGoods(linkvo.getGiveGoodsType(),linkvo.getGiveGoodsId(),true);
						if(goodsInfo != null) {
							linkvo.setGiveGoodsName(goodsInfo.getName());
						}
					}
				}
				
				msg.getData().add(vo);
			}

		} catch (Exception e) {
			// Rows already added to msg stay in the response alongside the error code.
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	// Returns 0 on success, and also returns 0 without saving when the input is incomplete (no
	// entity, no org, id below 1, or an empty list). Returns null on failure with msg set: -23 for
	// bad parameters, -24 for missing or gift-bag goods, -25 for duplicates, and -111 when saving
	// failed. By the time -111 is set, the activity has already been deleted.
	private Long addGiftGoods(BuyGiveActivityEntity activityEntity,List<ActiveRewardGoodsLinkVO> goodsList,MsgResponse msg) {
		
		if(activityEntity==null || activityEntity.getOrgId()==null || activityEntity.getOrgType()==null || activityEntity.getId()<1 || goodsList==null || goodsList.size()<1) {
			return 0l;
		}

		// Used only as a set of keys already seen. A key is the goods id followed by the type, so
		// id 12 with type 3 gives "123".
		Map<String, String> priceMap = Maps.newHashMap();
		//验证赠送商品是否正常
		for(ActiveRewardGoodsLinkVO goodsLinkVO: goodsList) {
			// Every item is validated before any write, so one bad item means no gift rows are
			// saved.
			if( (goodsLinkVO.getGiveGoodsId() == null)||(goodsLinkVO.getGiveGoodsType()==null)||(goodsLinkVO.getGiveCount()==null || goodsLinkVO.getGiveCount() < 1)) {
				msg.setMsg("参数错误！");
				msg.setCode(-23l);
				return null;
			}
			GoodsInfoEntity goodsInfo=_goodsLogic.getGoods(goodsLinkVO.getGiveGoodsType(), goodsLinkVO.getGiveGoodsId(), false);
			if(goodsInfo==null) {
				msg.setMsg("产品不存在！");
				msg.setCode(-24l);
				return null;
			}
			// Gift-bag products are refused as gifts.
			if(goodsInfo instanceof GiftbagProductInfoEntity) {
				msg.setMsg("不支持该产品！");
				msg.setCode(-24l);
				return null;
			}
			String key = "" + goodsLinkVO.getGiveGoodsId() + goodsLinkVO.getGiveGoodsType();
			String values = priceMap.get(key);
			if (StringUtils.isNotEmpty(values)) {
				msg.setMsg(goodsLinkVO.getGiveGoodsName() + " 重复了!");
				msg.setCode(-25l);
				return null;
			}
			priceMap.put(key, key);
		}
		
		// Each link is tied to the activity's id and to the buygive type before the batch save.
		List<ActivityRewardGoodsLinkEntity> goodsLinkList = Lists.newArrayList();
		for (ActiveRewardGoodsLinkVO vo : goodsList) {
			ActivityRewardGoodsLinkEntity goodsLinkEntity = vo.toEntity();
			goodsLinkEntity.setActiveId(activityEntity.getId());
			goodsLinkEntity.setActivityType(ActivityTypeEnum.buygive.getIndex());
			goodsLinkList.add(goodsLinkEntity);
		}
		long priceNum=0l;
		String errorMsg="";
		// An exception from savelist is swallowed. Its message becomes the response text, and
		// priceNum stays 0.
		try {
			priceNum=_buyGiveGoodsLinkLogic.savelist(goodsLinkList);
		}catch(Exception e) {
			errorMsg=e.getMessage();
		}
		
		// If fewer than one row was saved, the activity is deleted here. Code -111 tells the
		// caller not to delete it a second time.
		if (priceNum < 1) {
			_buyGiveActiveLogic.delete(activityEntity);
			msg.setCode(-111l);
			msg.setMsg(errorMsg);
			return null;
		}
		
		return 0l;
	}
	
	@Path("save")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.activity.buygive.edit" })
	@PermissionName("购买赠送活动-编辑")
	public MsgResponse edit(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,String dataString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			// Only corp-level users may change activities.
			if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("您的权限不够");
				return msg;
			}
			
			BuyGiveActivityVO activityVO = (BuyGiveActivityVO)JSONUtil.json2Obj(dataString, BuyGiveActivityVO.class);
			if(activityVO.getId()==null) {
				//新增活动
				if (StringUtils.isEmpty(activityVO.getTitle()) || activityVO.getOrgId() == null || activityVO.getOrgType()==null
						|| activityVO.getBuyGoodsId()==null ||activityVO.getBuyGoodsType()==null
						|| activityVO.getBuyCount()==null || activityVO.getBuyCount() < 1) {
					msg.setCode(-1l);
					msg.setMsg("参数错误");
					return msg;
				}
				// After validation, the org fields sent by the client are replaced with the
				// caller's corp id and corp type, so the same-title check runs against the
				// caller's corp.
				activityVO.setOrgId(loginUser.getCorpId());
				activityVO.setOrgType(OrgTypeEnum.corp.getIndex());//总店
				BuyGiveActivityEntity activityEntity = _buyGiveActiveLogic.getActivity(activityVO.getOrgId(),activityVO.getOrgType(), activityVO.getTitle());
				if (activityEntity != null) {
					msg.setCode(-20l);
					msg.setMsg("已经存在同名的活动！");
					return msg;
				}
				
				// A goods item can belong to only one buy-give activity; any existing activity for
				// the same goods id and type blocks creation.
				activityEntity = _buyGiveActiveLogic.getActivityByGoods(activityVO.getBuyGoodsId(),activityVO.getBuyGoodsType());
				if (activityEntity != null) {
					msg.setCode(-20l);
					msg.setMsg("该商品已经参加了买送活动！");
					return msg;
				}
				
				List<ActiveRewardGoodsLinkVO> goodsLinkVOList = activityVO.getGoodsList();
				if(goodsLinkVOList == null || goodsLinkVOList.size() < 1) {
					msg.setCode(-21l);
					msg.setMsg("赠送的产品不能缺失！");
					return msg;
				}
				
				// The saved activity takes the caller's own orgId and orgType, overriding the
				// values used for the title check, and starts with nstate 0.
				activityVO.setOrgId(loginUser.getOrgId());
				activityVO.setOrgType(loginUser.getOrgType());
				activityVO.setNstate(0);
				// The saved entity carries the generated id, which the join link and the gift
				// links below both rely on.
				BuyGiveActivityEntity orgActivity=_buyGiveActiveLogic.save(activityVO.toEntity());
				//商品关联活动信息
				_activityGoodsJoinLinkLogic.goodsJoinActivity(orgActivity.getBuyGoodsId(),orgActivity.getBuyGoodsType(),1,orgActivity.getId(), ActivityTypeEnum.buygive.getIndex());//关联商品活动
				
				// Rollback on a gift failure: the activity is deleted unless addGiftGoods already
				// deleted it (-111), then the goods join link is removed. The response keeps
				// addGiftGoods' code and message.
				if(addGiftGoods(orgActivity,goodsLinkVOList,msg)==null) {
					if(msg.getCode() != -111l) {
						_buyGiveActiveLogic.delete(orgActivity);
					}
					_activityGoodsJoinLinkLogic.delGoodsJoinActivity(orgActivity.getId(), ActivityTypeEnum.buygive.getIndex());
					return msg;
				}
			}else {
				//编辑活动
				BuyGiveActivityEntity orgActivity = _buyGiveActiveLogic.get(activityVO.getId());
				// An activity is editable only by a user whose orgId equals the activity's orgId;
				// otherwise the request gets -10.
				if (orgActivity == null || !Objects.equals(orgActivity.getOrgId(), loginUser.getOrgId())) {
					msg.setCode(-10l);
					msg.setMsg("参数错误");
					return msg;
				}
				
				activityVO.update(orgActivity);
				//编辑
				if (StringUtils.isNotEmpty(activityVO.getTitle())) {
					String pdName = orgActivity.getTitle();
					// The comparison ignores case, so renaming "Spring" to "spring" skips the
					// uniqueness check and the title assignment below.
					if (!pdName.equalsIgnoreCase(activityVO.getTitle())) {
						BuyGiveActivityEntity namePd = _buyGiveActiveLogic.getActivity(orgActivity.getOrgId(), orgActivity.getOrgType(), activityVO.getTitle());
						if (namePd != null) {
							msg.setCode(-1l);
							msg.setMsg("该名称已经存在,无法修改");
							return msg;
						}
						orgActivity.setTitle(activityVO.getTitle());
					}
				}
	
				// The cache entry for the activity is cleared after the update, so later reads see
				// the new values.
				_buyGiveActiveLogic.update(orgActivity);
				_globalService.cleanCache(orgActivity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	@Path("changeState")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.activity.buygive.edit" })
	@PermissionName("购买赠送活动-编辑")
	public MsgResponse changeState(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,String dataString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			// Same corp-only rule as in edit.
			if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("您的权限不够");
				return msg;
			}
			
			 //编辑活动
			BuyGiveActivityVO activityVO = (BuyGiveActivityVO)JSONUtil.json2Obj(dataString, BuyGiveActivityVO.class);
			BuyGiveActivityEntity orgActivity = _buyGiveActiveLogic.get(activityVO.getId());
			// Same ownership rule as in edit: the activity's orgId must match the caller's.
			if (orgActivity == null || !Objects.equals(orgActivity.getOrgId(), loginUser.getOrgId())) {
				msg.setCode(-10l);
				msg.setMsg("参数错误");
				return msg;
			}
			// The state is copied as sent, with no check on its range; a null in the body is
			// copied too.
			orgActivity.setNstate(activityVO.getNstate());
			
			_buyGiveActiveLogic.update(orgActivity);
			_globalService.cleanCache(orgActivity);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	@Path("delete")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.activity.buygive.delete" })
	@PermissionName("购买赠送活动-删除")
	public MsgResponse deleteActiviety(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,String dataString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("您的权限不够");
				return msg;
			}
			
			 //删除活动
			BuyGiveActivityVO activityVO = (BuyGiveActivityVO)JSONUtil.json2Obj(dataString, BuyGiveActivityVO.class);
			BuyGiveActivityEntity orgActivity = _buyGiveActiveLogic.get(activityVO.getId());
			// Deletion needs the same ownership match as editing.
			if (orgActivity == null || !Objects.equals(orgActivity.getOrgId(), loginUser.getOrgId())) {
				msg.setCode(-10l);
				msg.setMsg("参数错误");
				return msg;
			}

			// The cache is cleared first. The activity row is then deleted, and afterwards its
			// goods join link is removed by activity id and buygive type.
			_globalService.cleanCache(orgActivity);
			
			_buyGiveActiveLogic.delete(orgActivity);
			
			//取消商品关联活动信息
			_activityGoodsJoinLinkLogic.delGoodsJoinActivity(orgActivity.getId(), ActivityTypeEnum.buygive.getIndex());
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	@Path("givegoods/add")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.activity.buygive.edit" })
	@PermissionName("购买赠送活动-编辑")
	public MsgResponse addGiftgoods(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,String dataString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("您的权限不够");
				return msg;
			}
			
			ActiveRewardGoodsLinkVO productView=(ActiveRewardGoodsLinkVO)JSONUtil.json2Obj(dataString, ActiveRewardGoodsLinkVO.class);
			
			if(productView.getId()==null) {
				// A new gift needs a goods type, a goods id, an activity id and a giveCount of at
				// least 1.
				if(productView.getGiveGoodsType()== null || productView.getGiveGoodsId()==null || productView.getActiveId()==null || (productView.getGiveCount()==null || productView.getGiveCount()<1)) {
					msg.setCode(-1l);
					msg.setMsg("参数错误");
					return msg;
				}
				BuyGiveActivityEntity activityEntity = _buyGiveActiveLogic.get(productView.getActiveId());
				if(activityEntity==null) {
					msg.setCode(-1l);
					msg.setMsg("活动不存在");
					return msg;
				}
				
				GoodsInfoEntity goodsInfo=_goodsLogic.getGoods(productView.getGiveGoodsType(), productView.getGiveGoodsId(),false);
				if(goodsInfo==null) {
					msg.setCode(-1l);
					msg.setMsg("产品不存在");
					return msg;
				}
				
				//判断是否重复赠送
				ActivityRewardGoodsLinkEntity oldGoods=_buyGiveGoodsLinkLogic.getGoods(activityEntity.getId(), ActivityTypeEnum.buygive.getIndex(), productView.getGiveGoodsId(), productView.getGiveGoodsType());
				if(oldGoods != null) {
					msg.setCode(-1l);
					msg.setMsg("已经存在");
					return msg;
				}
				
				//增加
				ActivityRewardGoodsLinkEntity  giveGoods=productView.toEntity();
				// The saved entity, including its generated id, is returned as data.
				giveGoods.setActivityType(ActivityTypeEnum.buygive.getIndex());//买送
				giveGoods = _buyGiveGoodsLinkLogic.save(giveGoods);
				msg.setData(giveGoods);
			}else {
				//编辑
				ActivityRewardGoodsLinkEntity  giveGoods = _buyGiveGoodsLinkLogic.get(productView.getId());
				if (giveGoods == null) {
					msg.setCode(-1l);
					msg.setMsg("参数错误");
					return msg;
				}
				productView.update(giveGoods);
				
				_buyGiveGoodsLinkLogic.update(giveGoods);
				
				_globalService.cleanCache(giveGoods);
				msg.setData(productView);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	
	@Path("givegoods/dele")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@RequiresPermissions(value = { "org.activity.buygive.edit" })
	@PermissionName("购买赠送活动-编辑")
	public MsgResponse deleGiftgoods(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,String dataString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if(!checkLogin(loginUser,msg)){
				return msg;
			}
			if(loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("您的权限不够");
				return msg;
			}
			
			ActiveRewardGoodsLinkVO linkVO=(ActiveRewardGoodsLinkVO)JSONUtil.json2Obj(dataString, ActiveRewardGoodsLinkVO.class);
			// Removing a gift needs the link id; an unknown id is reported with the same -1 "参数错误"
			// response.
			if(linkVO.getId()==null) {
				msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
			}
			
			ActivityRewardGoodsLinkEntity  giveGoods=_buyGiveGoodsLinkLogic.get(linkVO.getId());
			if(giveGoods==null) {
				msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
			}
			
			// The cache is cleared before the gift link row is deleted.
			_globalService.cleanCache(giveGoods);
			_buyGiveGoodsLinkLogic.delete(giveGoods);
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
}
