/*
 * Serves POST endpoints that list, create or update, and delete goods work-efficiency rows, each
 * row keyed by goodsId, goodsType, pricePolicy and minGoodsValue and carrying a maxGoodsValue and
 * an efficiencyValue. Every handler first resolves the user from the Authorization header and
 * returns as soon as checkLogin fails. It then works through the injected
 * IGoodsWorkEfficiencyDBLogic and turns any exception into a system-error code carrying the
 * exception message. The write handlers end by clearing the entity cache and the logic's cache so
 * that later reads see the change.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsWorkEfficiencyVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsWorkEfficiencyDBLogic;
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

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/goodsWorkEfficiency")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
@PermissionName("产品工作效率管理")
public class GoodsWorkEfficiencyController extends ApiBaseController {

	protected final static Logger logger = LoggerFactory.getLogger(GoodsWorkEfficiencyController.class);
	
	@Inject
	IGoodsWorkEfficiencyDBLogic _goodsWorkefficiencyLogic;
	
	@Path("findlist")
	@POST
	@Produces({MediaType.APPLICATION_JSON})
	@RequiresPermissions("goods.work.efficiency.view")
	@PermissionName("商品工作效率-查看")
	public MsgResponse getlist(@Context HttpRequest request,@HeaderParam("Authorization") String token,String queryString) {
		// The response starts as success (code 0, empty message), and each failure path overwrites
		// it before returning.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {		
			PlatformUserEntity loginUser = getUserByToken(token);
			// When checkLogin returns false, the response goes back as it stands, with whatever
			// checkLogin set on it.
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}				
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent, and
			// castToInt accepts either a JSON number or a numeric string; pageNum has no default
			// and is passed on as given.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			Long goodsId = queryObj.getLong("goodsId");
			Integer goodsType = queryObj.getInteger("goodsType");
			Integer pricePolicy = queryObj.getInteger("pricePolicy");
			// Rows come back by minGoodsValue ascending, and rows with the same minimum come back
			// newest id first.
			Wheres where = Wheres.where().equal("goodsId", goodsId)
				.equal("goodsType", goodsType)
				.equal("pricePolicy", pricePolicy)
				.orderAsc("minGoodsValue")
				.orderDesc("id");			
			
			// The count uses the same filter but no paging, so it gives the total number of
			// matches for the client's pager.
			long count = this._goodsWorkefficiencyLogic.getWhereCount(GoodsWorkEfficiencyEntity.class, where);
			msg.setCount(count);
			List<GoodsWorkEfficiencyEntity> entityList = this._goodsWorkefficiencyLogic.findWhere(GoodsWorkEfficiencyEntity.class, where, pageNum, pageSize);
			for (GoodsWorkEfficiencyEntity entity : entityList) {
				GoodsWorkEfficiencyVO view = new GoodsWorkEfficiencyVO(entity);
				msg.getData().add(view);
			}
			
			return msg;
		}catch(Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			// The code and message of the response report the failure; the list or data already
			// added to it is not cleared.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}		
	}	
	
	@Path("save")
	@POST
	@Produces({MediaType.APPLICATION_JSON})
	@RequiresPermissions("goods.work.efficiency.edit")
	@PermissionName("商品工作效率-编辑")
	public MsgResponse edit(@Context HttpRequest request,@HeaderParam("Authorization") String token,String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {		
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}				
			GoodsWorkEfficiencyVO workEfficiencyVO = (GoodsWorkEfficiencyVO) JSONUtil.json2Obj(dataString,GoodsWorkEfficiencyVO.class);
			
			// A request with an id is a partial update of an existing row, and a request without
			// one creates a row; only fields present in an update are validated.
			if (workEfficiencyVO.getId() != null) {
				GoodsWorkEfficiencyEntity entity = (GoodsWorkEfficiencyEntity) _goodsWorkefficiencyLogic.get(workEfficiencyVO.getId());
				if (entity == null) {
					msg.setCode(-1L);
					msg.setMsg("不存在");
					return msg;
				}
				if (workEfficiencyVO.getMinGoodsValue() != null) {	
					if(workEfficiencyVO.getMinGoodsValue() < 0) {
						msg.setCode(-1L);
						msg.setMsg("最小值不能小于0");
						return msg;
					}
				}
				if (workEfficiencyVO.getMaxGoodsValue() != null) {	
					if(workEfficiencyVO.getMaxGoodsValue() < 1) {
						msg.setCode(-1L);
						msg.setMsg("最大值不能小于1");
						return msg;
					}
					// The range check runs only when both bounds are in the request, and equal
					// bounds are rejected, so min 5 with max 5 fails.
					if(workEfficiencyVO.getMinGoodsValue() != null) {
						if(workEfficiencyVO.getMinGoodsValue() >= workEfficiencyVO.getMaxGoodsValue()) {
							msg.setCode(-1L);
							msg.setMsg("最大值不能小于最小值");
							return msg;
						}
					}					
				}
				if (workEfficiencyVO.getEfficiencyValue() != null) {	
					if(workEfficiencyVO.getEfficiencyValue() < 1) {
						msg.setCode(-1L);
						msg.setMsg("效率值不能小于1");
						return msg;
					}
				}				
				// A uniqueness lookup happens only when the minimum actually changes. It searches
				// under the stored row's goodsId, goodsType and pricePolicy, not under the
				// request's. For example, a stored min of 0 changed to 10 is refused if another
				// row for that key already starts at 10.
				if (workEfficiencyVO.getMinGoodsValue() != null) {
					if(workEfficiencyVO.getMinGoodsValue().intValue() != entity.getMinGoodsValue().intValue()) {
						GoodsWorkEfficiencyEntity exsitEntity = _goodsWorkefficiencyLogic.getWorkEfficiency(entity.getGoodsId(), entity.getGoodsType(),entity.getPricePolicy(), workEfficiencyVO.getMinGoodsValue());
						if(exsitEntity != null) {
							msg.setCode(-1L);
							msg.setMsg("最小值已经存在");
							return msg;
						}
					}
				}
							
				// The request's values are applied to the loaded entity, which is then persisted,
				// so the entity rather than the request object is what gets stored.
				workEfficiencyVO.update(entity);
				_goodsWorkefficiencyLogic.update(entity);
				_globalService.cleanCache(entity);
			}else {			
				// Creation needs every field, and an efficiencyValue below 1 is reported under the
				// same missing-data message.
				if(workEfficiencyVO.getGoodsType() == null 
						|| workEfficiencyVO.getGoodsId() == null
						|| workEfficiencyVO.getPricePolicy() == null
						|| workEfficiencyVO.getMinGoodsValue() == null
						|| workEfficiencyVO.getMaxGoodsValue() == null
						|| workEfficiencyVO.getEfficiencyValue() == null
						|| workEfficiencyVO.getEfficiencyValue()<1) {
					msg.setCode(-1L);
					msg.setMsg("缺失数据");
					return msg;
				}
				// Malformed ranges get the distinct code -10; for example, min 3 with max 3 fails
				// because the maximum must be strictly greater.
				if(workEfficiencyVO.getMinGoodsValue() < 0 || workEfficiencyVO.getMaxGoodsValue()<= workEfficiencyVO.getMinGoodsValue()) {
					msg.setCode(-10L);
					msg.setMsg("数据错误");
					return msg;
				}
				
				// The lookup refuses a second row with the same goods, type, policy and minimum,
				// which keeps the keys unique.
				GoodsWorkEfficiencyEntity entity = _goodsWorkefficiencyLogic.getWorkEfficiency(workEfficiencyVO.getGoodsId(), workEfficiencyVO.getGoodsType(), workEfficiencyVO.getPricePolicy(), workEfficiencyVO.getMinGoodsValue());
				if(entity != null) {
					msg.setCode(-1L);
					msg.setMsg("已经存在");
					return msg;
				}				
				
				entity = workEfficiencyVO.toEntity();
				// The entity returned by save, not the one built from the request, is echoed back
				// to the client.
				entity = (GoodsWorkEfficiencyEntity) this._goodsWorkefficiencyLogic.save(entity);
				msg.setData(new GoodsWorkEfficiencyVO(entity));
			}
			
			// This runs after both the update and the create branch; the update branch has already
			// cleared the single entity's cache above.
			_goodsWorkefficiencyLogic.delCache();
			return msg;
		}catch(Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}

	@Path("delete")
	@POST
	@Produces({MediaType.APPLICATION_JSON})
	@RequiresPermissions("goods.work.efficiency.del")
	@PermissionName("商品工作效率-删除")
	public MsgResponse deleteEntity(@Context HttpRequest request,@HeaderParam("Authorization") String token,String dataString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {		
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}
			// The raw request body is logged before it is parsed.
			logger.info(dataString);
			GoodsWorkEfficiencyVO vo = (GoodsWorkEfficiencyVO) JSONUtil.json2Obj(dataString,GoodsWorkEfficiencyVO.class);			

			// A missing id gives -1 and an unknown id gives -2, so the client can tell a bad
			// request from a row that no longer exists.
			if (vo.getId() == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			GoodsWorkEfficiencyEntity entity = (GoodsWorkEfficiencyEntity) _goodsWorkefficiencyLogic.get(vo.getId());
			if (entity == null) {
				msg.setCode(-2L);
				msg.setMsg("不存在");
				return msg;
			}
			
			// The row is deleted first, and only then are both caches cleared.
			this._goodsWorkefficiencyLogic.delete(entity);
			_globalService.cleanCache(entity);			
			_goodsWorkefficiencyLogic.delCache();			
			return msg;
		}catch(Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
	}
	
}
