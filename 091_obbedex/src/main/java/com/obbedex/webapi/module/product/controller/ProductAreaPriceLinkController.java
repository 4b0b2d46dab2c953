/*
 * Exposes POST endpoints under /silasmgr/productAreaPriceLink that list, create, update and delete
 * price-range rows. Each row ties a goods item and goods type to a country, province, city and
 * district. Every handler resolves the user from the Authorization header and stops early if
 * checkLogin fails. It then parses the JSON body, validates it and calls the injected logic
 * object. The response code starts at 0; validation failures set -1, and any exception sets
 * AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message.
 */
package com.obbedex.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.common.response.ObjMsgResponse;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.eshopservice.module.product.entity.ProductAreaPriceLinkEntity;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.module.product.view.ProductAreaPriceLinkView;
import com.obbedex.webbase.api.controller.BaseController;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.product.logic.IProductAreaPriceLinkLogic;
import com.obbedex.mycommon.annotation.NettyController;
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

@Path("/silasmgr/productAreaPriceLink")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class ProductAreaPriceLinkController extends BaseController {
	protected static final Logger logger = LoggerFactory.getLogger(ProductAreaPriceLinkController.class);
	

	/**
	 * Injected by Guice; every handler reads and writes rows only through this logic object.
	 */
	@Inject
	IProductAreaPriceLinkLogic _productAreaPriceLinkLogic;
	
	@Path("getlist")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("product.areaPriceLink.view")
	@PermissionName("产品与地区价格查看")
	public MsgResponse getlist(@Context HttpRequest request,@HeaderParam("Authorization")String token,String queryString){

		// Code 0 with an empty message is the success state, and later branches overwrite it only
		// on failure.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(token);
	        // When checkLogin returns false, the response is returned as it stands after that
	        // call, before the body is parsed.
	        if (!checkLogin(loginUser, msg)){
	        	return msg;
	        }
	        JSONObject queryObj = JSONObject.parseObject(queryString);
	        Integer pageNum = queryObj.getInteger("pageNum");
	        // A missing pageSize falls back to AppConstant.PAGE_MAX_SIZE, while pageNum has no
	        // default and is passed on as null if absent. The cast needs fastjson to have parsed
	        // pageSize as an Integer; otherwise a ClassCastException reaches the catch below.
	        Integer pageSize = (Integer) queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE);
	        Long goodsId = queryObj.getLong("goodsId");
	        Integer goodsType = queryObj.getInteger("goodsType");
	        
	        logger.info(queryString);
	        if(goodsId == null || goodsType == null){
	        	msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
	        }
	        
			// Filters to one goods item and type, newest id first, and the same where object feeds
			// both the count and the page query.
			Wheres where = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType).orderDesc("id");
	        
			// count is the total number of matching rows, while data holds only the requested
			// page, so a client can page through the results.
			long count = _productAreaPriceLinkLogic.getWhereCount(ProductAreaPriceLinkEntity.class, where);
			msg.setCount(count);
			List<ProductAreaPriceLinkEntity> entityList = _productAreaPriceLinkLogic.findWhere(ProductAreaPriceLinkEntity.class,where,pageNum,pageSize);
			for (ProductAreaPriceLinkEntity entity : entityList) {
				ProductAreaPriceLinkView view = new ProductAreaPriceLinkView(entity);
				msg.getData().add(view);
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
	
	@Path("save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("product.areaPriceLink.edit")
	@PermissionName("产品与地区价格编辑")
	public MsgResponse edit(@Context HttpRequest request,@HeaderParam("Authorization")String token,String dataString){

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(token);
	        if (!checkLogin(loginUser, msg)){
	        	return msg;
	        }
	        ProductAreaPriceLinkView areaPriceView = JSONUtil.json2Obj(dataString, ProductAreaPriceLinkView.class);
	        // A null id means create; any non-null id is treated as an update of an existing row.
	        if(areaPriceView.getId() == null){
	        	//新增流程
	        	if(areaPriceView.getGoodsId() == null || 
	        			areaPriceView.getGoodsType() == null || 
	        			areaPriceView.getMaxPrice() == null || 
	        			areaPriceView.getMinPrice() == null || 
	        			StringUtils.isEmpty(areaPriceView.getCountry()) || 
	        			StringUtils.isEmpty(areaPriceView.getProvince()) || 
	        			StringUtils.isEmpty(areaPriceView.getCity()) || 
	        			StringUtils.isEmpty(areaPriceView.getDistrict())){
					msg.setCode(-1l);
					msg.setMsg("参数错误");
					return msg;
				}
	        	
	        	// All eight fields are required for a new row, and this lookup rejects a second
	        	// row for the same goods item, type and full area path with the "already exists,
	        	// cannot create" message.
	        	ProductAreaPriceLinkEntity areaPriceInfo = _productAreaPriceLinkLogic.getAreaPriceInfo(
	        			areaPriceView.getGoodsId(), areaPriceView.getGoodsType(), areaPriceView.getCountry(), areaPriceView.getProvince(), areaPriceView.getCity(), areaPriceView.getDistrict());
	        	
				if(areaPriceInfo != null){
					msg.setCode(-1l);
					msg.setMsg("分类已经存在，不能新建");
					return msg;
				}
				
				areaPriceInfo = areaPriceView.toEntity();
				// The view built for the response wraps the entity returned by save rather than
				// the one built from the request.
				areaPriceInfo = _productAreaPriceLinkLogic.save(areaPriceInfo);
				msg.setData(new ProductAreaPriceLinkView(areaPriceInfo));
				return msg;
	        }
	        
	        // An id that matches no stored row is reported as a parameter error and is not
	        // created.
	        ProductAreaPriceLinkEntity areaPriceInfo = _productAreaPriceLinkLogic.get(areaPriceView.getId());
	        if(areaPriceInfo == null){
	        	msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
	        }
	        
	        ProductAreaPriceLinkEntity updateEntity = areaPriceView.toEntity();
	        // The id comes from the stored row, and the four area fields are nulled so the update
	        // entity carries no area values from the request.
	        updateEntity.setId(areaPriceInfo.getId());
	        updateEntity.setCountry(null);
	        updateEntity.setProvince(null);
	        updateEntity.setCity(null);
	        updateEntity.setDistrict(null);
	        // On success the update branch returns code 0 with no data.
	        _productAreaPriceLinkLogic.update(updateEntity);
			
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
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("product.areaPriceLink.edit")
	@PermissionName("产品与地区价格编辑")
	public MsgResponse deleteCategory(@Context HttpRequest request,@HeaderParam("Authorization")String token,String dataString){

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(token);
	        if (!checkLogin(loginUser, msg)){
	        	return msg;
	        }
	        logger.info(dataString);
	        ProductAreaPriceLinkView areaPriceView = JSONUtil.json2Obj(dataString, ProductAreaPriceLinkView.class);
	        // Only the id is used from the body; a missing id is rejected with -1.
	        if(areaPriceView.getId() == null){
	        	msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
	        }
	        
	        ProductAreaPriceLinkEntity areaPriceInfo = _productAreaPriceLinkLogic.get(areaPriceView.getId());
	        if(areaPriceInfo == null){
	        	msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
	        }
	        
	        // Deletes the entity loaded above, so an unknown id returns -1 before this point.
	        _productAreaPriceLinkLogic.delete(areaPriceInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
		
	}
	
}
