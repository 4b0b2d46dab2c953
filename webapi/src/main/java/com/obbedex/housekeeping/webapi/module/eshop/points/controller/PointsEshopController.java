/*
 * Serves a corporation's points-shop goods links over three POST endpoints: a paged query, a save
 * that either creates or updates a link, and a delete. Each endpoint resolves the caller from the
 * Authorization token, stops if checkLogin returns false, and then confines the caller to records
 * whose org is the caller's own corporation. Reads and writes go through IPointsGoodsLinkDBLogic,
 * goods details come from IGoodsLogic, and save and delete also clear the record's cache through
 * _globalService. Every handler starts from code 0 and catches any exception, logging it and
 * answering with RESPONSE_CODE_SYS_ERROR and the exception message.
 */
package com.obbedex.housekeeping.webapi.module.eshop.points.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.eshop.points.vo.PointsGoodsLinkVO;
import com.obbedex.housekeeping.webapi.module.product.view.giftbag.GiftbagProductInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.eshop.points.logic.IPointsGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;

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

/**
 * 积分商城
 *
 */
@NettyController
@PermissionName("积分商城")
@Path("/homekeepingmgr/eshop/points")
@Produces(MediaType.APPLICATION_JSON)
public class PointsEshopController extends ApiBaseController{
	protected static final Logger logger = LoggerFactory.getLogger(PointsEshopController.class);

	@Inject
	IPointsGoodsLinkDBLogic _pointsGoodsLogic;
	
	@Inject
	IGoodsLogic _goodsLogic;
	
	@POST
	@Path("findlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.eshop.points.view")
	@PermissionName("积分商城查看")
	public MsgResponse findList(@Context HttpRequest request,@HeaderParam(HttpHeaders.AUTHORIZATION) String token,String queryString) {
		
		// Code 0 with an empty message means success; each failure path overwrites both before
		// returning.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);	msg.setMsg("");
		
		try {
			PlatformUserEntity platformUser = getUserByToken(token);
			if (checkLogin(platformUser, msg) == false) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent; pageNum has no default
			// and may be null.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			// Both org fields are required, and a request missing either gets -1 before any
			// database access.
			if(orgId == null || orgType == null) {
				
				msg.setCode(-1L);msg.setMsg("参数错误");
				return msg;
			}
			// Only a corporation may be listed, and only the caller's own: orgId must equal the
			// caller's corpId.
			if(orgType != OrgTypeEnum.corp.getIndex() || !orgId.equals(platformUser.getCorpId())) {
				msg.setCode(-1L);msg.setMsg("权限不够");
				return msg;
			}
			
			
			Long goodsId = queryObj.getLong("goodsId");
			Integer goodsType = queryObj.getInteger("goodsType");
			Long maxPoints = queryObj.getLong("maxPoints");
			Long minPoints = queryObj.getLong("minPoints");
			
			
			// Each filter value comes straight from the query and may be null when its key is
			// absent. Rows are ordered by sort, then goodsId, then id, all descending.
			Wheres where2 = Wheres.where()
					.equal("orgId",orgId).equal("orgType",orgType)
					.equal("goodsId",goodsId).equal("goodsType",goodsType)
					.gt("points",minPoints).lt("points",maxPoints)
					.orderDesc("sort").orderDesc("goodsId").orderDesc("id");
			
			// The count uses the same conditions without paging, so it is the total across all
			// pages, not the size of this page.
			msg.setCount(_pointsGoodsLogic.getWhereCount(PointsGoodsLinkEntity.class, where2));
			List<PointsGoodsLinkEntity> mlist = _pointsGoodsLogic.findWhere(PointsGoodsLinkEntity.class, where2, pageNum, pageSize);
			for (PointsGoodsLinkEntity pgoods : mlist) {		
				
				PointsGoodsLinkVO vo = new PointsGoodsLinkVO(pgoods);
				
				// Makes one goods lookup per row, so a page of n links costs n extra calls to
				// IGoodsLogic.
				GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(pgoods.getGoodsType(), pgoods.getGoodsId(), true);
				vo.copyGoodsInfo(goodsInfo);
				
				msg.getData().add(vo);
			}
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}
	
	

	@Path("save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.eshop.points.edit")
	@PermissionName("积分商城-编辑产品")
	public MsgResponse edit(
			@Context HttpRequest request, 
			@HeaderParam(HttpHeaders.AUTHORIZATION) String token,String dataString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);	msg.setMsg("");
		
		try {
			
			PlatformUserEntity loginUser = getUserByToken(token);
			if (checkLogin(loginUser, msg) == false) {
				return msg;
			}
			// Only corporation users may save; for an existing record, the ownership check comes
			// later in belongsToCorp.
			if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1L);msg.setMsg("您的权限不够");
				return msg;
			}
			
			PointsGoodsLinkVO productView = JSONUtil.json2Obj(dataString, PointsGoodsLinkVO.class);
			
			// A null id means create; any other id means an update of that existing record.
			if(productView.getId() == null) {
				// Creation needs a goods id, a goods type and at least 1 point; for example,
				// points 0 is rejected with -1.
				if(productView.getGoodsId() == null || productView.getGoodsType() == null
						|| productView.getPoints() == null
						|| productView.getPoints() < 1) {
					msg.setCode(-1L);msg.setMsg("参数错误");
					return msg;
				}
				
				// Ownership is taken from the login, overriding any orgId or orgType sent in the
				// body.
				productView.setOrgId(loginUser.getCorpId());
				productView.setOrgType(OrgTypeEnum.corp.getIndex());
				
				GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(productView.getGoodsType(), productView.getGoodsId(), false);
				if(goodsInfo == null) {
					msg.setCode(-20L);msg.setMsg("产品不存在！");
					return msg;
				}
				
				// Each goods may be linked once per org, so a second create for the same goods id
				// and type returns -20.
				PointsGoodsLinkEntity pointGoods = _pointsGoodsLogic.getPointGoods(productView.getOrgId(), productView.getOrgType(), productView.getGoodsId(), productView.getGoodsType());
				if(pointGoods!=null) {
					msg.setCode(-20L);msg.setMsg("已经存在！");
					return msg;
				}
				
				PointsGoodsLinkEntity newGoods = productView.toEntity();
				// Defaults applied before saving: coupons get the unit 张; a limit count that is
				// null or below 1 becomes -1 (so 0 becomes -1); a sort that is null or below 1
				// becomes 100; status and sales start at 0.
				if(newGoods.getGoodsType() == GoodsTypeEnum.coupon.getIndex()) {
					newGoods.setPerunit("张");
				}
				
				if(newGoods.getLimitCount() == null || newGoods.getLimitCount() < 1) {
					newGoods.setLimitCount(-1);
				}
				
				if(newGoods.getSort() == null || newGoods.getSort() < 1) {
					newGoods.setSort(100);
				}
				
				newGoods.setNstatus(0);//状态
				newGoods.setSaleCount(0);//销量
				
				
				// The entity returned by save, not the one passed in, is what gets sent back.
				newGoods = _pointsGoodsLogic.save(newGoods);
				
				msg.setData(new PointsGoodsLinkVO(newGoods));
				return msg;
			}

			PointsGoodsLinkEntity pointsGoods = _pointsGoodsLogic.get(productView.getId());
			// An unknown id and an id belonging to another corporation both get the same -1
			// answer.
			if(pointsGoods == null || !belongsToCorp(pointsGoods, loginUser)) {
				msg.setCode(-1L);msg.setMsg("参数错误");
				return msg;
			}
				
			// The view's values are written onto the loaded entity, which is then stored. The
			// cache is cleared only after the update returns; if the update throws, the catch
			// answers and the cache is left untouched.
			productView.update(pointsGoods);
			_pointsGoodsLogic.update(pointsGoods);
			
			_globalService.cleanCache(pointsGoods);
			
			// Answers with the parsed request view rather than the stored entity.
			msg.setData(productView);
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
	 * Returns false when the caller has no corpId; otherwise it is true only when corpId equals
	 * the link's orgId. orgType is not compared.
	 */
	private boolean belongsToCorp(PointsGoodsLinkEntity pointsGoods, PlatformUserEntity loginUser) {
		return loginUser.getCorpId() != null && loginUser.getCorpId().equals(pointsGoods.getOrgId());
	}

	@Path("delete")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.eshop.points.delete")
	@PermissionName("积分商城-删除产品")
	public MsgResponse delete(
			@Context HttpRequest request, 
			@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
			String dataString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);	msg.setMsg("");
		
		try {
			
			PlatformUserEntity loginUser = getUserByToken(token);
			if (checkLogin(loginUser, msg) == false) {
				return msg;
			}
			if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-1L);msg.setMsg("您的权限不够");
				return msg;
			}
			
			// The body is parsed as GiftbagProductInfoVO only to read its id, which names a points
			// goods link.
			GiftbagProductInfoVO productView = JSONUtil.json2Obj(dataString, GiftbagProductInfoVO.class);
			PointsGoodsLinkEntity pointsGoods = _pointsGoodsLogic.get(productView.getId());
			if(pointsGoods == null || !belongsToCorp(pointsGoods, loginUser)) {
				msg.setCode(-1L);msg.setMsg("不存在");
				return msg;
			}
			
			// The cache entry is cleared before the delete, so if the delete throws, the catch
			// answers with the error and the row stays.
			_globalService.cleanCache(pointsGoods);
			_pointsGoodsLogic.delete(pointsGoods);
			// Echoes the request body's view back as the data.
			msg.setData(productView);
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
