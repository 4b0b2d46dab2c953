/*
 * Exposes POST endpoints under /silasmgr/productCategory that list, create and delete product
 * categories owned by an organisation identified by orgId and orgType. Each handler checks the
 * login from the Authorization header, parses the JSON body and works through the injected
 * category logic. Deleting a category also removes pay-type link rows that match its organisation
 * and category name, so the name is what ties the two sets of rows together. The response code
 * signals failure: -1 or -2 for bad input, and AppConstant.RESPONSE_CODE_SYS_ERROR for exceptions.
 */
package com.obbedex.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.common.response.ObjMsgResponse;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.walnut.eshopservice.module.product.entity.PdCategoryPayTypeLinkEntity;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.module.product.view.ProductCategoryView;
import com.obbedex.webbase.api.controller.BaseController;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.product.logic.IPdCategoryLogic;
import com.obbedex.webbase.module.product.logic.IPdCategoryPayTypeLinkLogic;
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

@Path("/silasmgr/productCategory")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class ProductCategoryController extends BaseController {
	protected static final Logger logger = LoggerFactory.getLogger(ProductCategoryController.class);

	@Inject
	IPdCategoryLogic _pdCategoryLogic;
	
	/**
	 * Used only by delete, to remove the pay-type links of a removed category.
	 */
	@Inject
	IPdCategoryPayTypeLinkLogic _pdCategoryPayTypeLinkLoigc;
	
	@Path("getlist")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("product.category.view")
	@PermissionName("产品分类查看")
	public MsgResponse getlist(@Context HttpRequest request,@HeaderParam("Authorization")String token,String queryString){

		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(token);
	        if (!checkLogin(loginUser, msg)){
	        	return msg;
	        }
	        JSONObject queryObj = JSONObject.parseObject(queryString);
	        Integer pageNum = queryObj.getInteger("pageNum");
	        // A missing pageSize falls back to AppConstant.PAGE_MAX_SIZE, and the cast fails into
	        // the catch if fastjson parsed it as anything but an Integer.
	        Integer pageSize = (Integer) queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE);
	        Long orgId = queryObj.getLong("orgId");
	        Integer orgType = queryObj.getInteger("orgType");
	        
	        logger.info(queryString);
	        if(orgId == null || orgType == null){
	        	msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
	        }
	        
			// Lists one organisation's categories, newest id first, and count is the total over
			// all pages, not the size of this page.
			Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).orderDesc("id");
	        
			long count = _pdCategoryLogic.getWhereCount(ProductCategoryEntity.class, where);
			msg.setCount(count);
			List<ProductCategoryEntity> entityList = _pdCategoryLogic.findWhere(ProductCategoryEntity.class,where,pageNum,pageSize);
			for (ProductCategoryEntity entity : entityList) {
				ProductCategoryView view = new ProductCategoryView(entity);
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
	@RequiresPermissions("product.category.edit")
	@PermissionName("产品分类编辑")
	public MsgResponse edit(@Context HttpRequest request,@HeaderParam("Authorization")String token,String dataString){

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(token);
	        if (!checkLogin(loginUser, msg)){
	        	return msg;
	        }
	        ProductCategoryView pdcategoryView = JSONUtil.json2Obj(dataString, ProductCategoryView.class);
	        // Save only creates: a body carrying any id returns at once with code 0, no data and
	        // no change.
	        if(pdcategoryView.getId() != null ){
	        	return msg;
	        }
	        
	        if(pdcategoryView.getOrgId() == null || pdcategoryView.getOrgType() == null || StringUtils.isEmpty(pdcategoryView.getName())){
				msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
			}
	        
	        ProductCategoryEntity param = new ProductCategoryEntity();
	        param.setName(pdcategoryView.getName());
	        param.setOrgType(pdcategoryView.getOrgType());
	        param.setOrgId(pdcategoryView.getOrgId());
	        // Looks for an existing category with the same name in the same organisation; up to
	        // three matches are fetched, but any single hit blocks creation. Example: if org 5,
	        // type 1 already has "Tea", a second "Tea" there is refused, while "Tea" for org 6 is
	        // accepted.
	        List<ProductCategoryEntity> lists = _pdCategoryLogic.find(param, null, 0, 3);
	        if(lists != null && lists.size() >0){
	        	msg.setCode(-1l);
				msg.setMsg("分类已经存在，不能新建");
				return msg;
	        }
	        
	        // The entity returned by save is wrapped in a view as the response data.
	        param = _pdCategoryLogic.save(param);
	        msg.setData(new ProductCategoryView(param));
			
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
	@RequiresPermissions("product.category.edit")
	@PermissionName("产品分类编辑")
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
	        ProductCategoryView pdcategoryView = JSONUtil.json2Obj(dataString, ProductCategoryView.class);
	        if(pdcategoryView.getId() == null){
	        	msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
	        }
	        ProductCategoryEntity categoryEntity = _pdCategoryLogic.get(pdcategoryView.getId());
	        if(categoryEntity == null){
	        	// An unknown id is reported with -2, which keeps it apart from the -1 of a missing
	        	// id.
	        	msg.setCode(-2l);
	        	msg.setMsg("参数错误");
	        	return msg;
	        }
	        // The category is loaded first because its orgId, orgType and name are needed to find
	        // the links. The category delete and the link delete run as two separate calls in this
	        // order, and an exception in either is reported as a system error.
	        _pdCategoryLogic.delete(categoryEntity);
	        //删除支付类型
	        Wheres where = Wheres.where().equal("orgId", categoryEntity.getOrgId()).equal("orgType", categoryEntity.getOrgType()).equal("category", categoryEntity.getName());
	        // Links are matched by category name rather than id, together with the organisation
	        // fields.
	        _pdCategoryPayTypeLinkLoigc.deleteWhere(PdCategoryPayTypeLinkEntity.class, where);
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
		
	}
	
}
