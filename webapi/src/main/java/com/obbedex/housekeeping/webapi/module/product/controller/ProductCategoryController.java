/*
 * Serves the admin endpoints under /homekeepingmgr/productCategory for product categories: a paged
 * list, create-or-update, and delete. Each handler sets code 0, resolves the caller from the
 * Authorization token, returns early when checkLogin rejects them, parses the JSON body and calls
 * the single injected category logic. Validation failures answer -1, an unknown id on delete
 * answers -2, and any exception becomes RESPONSE_CODE_SYS_ERROR with its message. None of these
 * handlers clears a cache.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.product.view.ProductCategoryView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.product.logic.IPdCategoryLogic;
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
 * <p>
 * 商品分类 前端控制器
 * </p>
 *
 */
@Path("/homekeepingmgr/productCategory")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "产品分类管理")
public class ProductCategoryController extends BaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ProductCategoryController.class);

    @Inject
    IPdCategoryLogic _pdCategoryLogic;

    /**
     * Lists the categories of one org, newest id first. orgId and orgType are required, while
     * goodsType is an optional extra filter; for example, {"orgId":3} without orgType is rejected
     * with -1 before any query runs.
     */
    @Path("getlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.category.view")
    @PermissionName(value = "产品分类查看")
    public MsgResponse getlist(@Context HttpRequest request,
                               @HeaderParam("Authorization") String token, String queryString ) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            // When checkLogin rejects the user, msg goes back as checkLogin left it and nothing is
            // parsed.
            if (!checkLogin(loginUser, msg)) return msg;


            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // The default applies only when the pageSize key is absent; castToInt turns a present
            // value into an Integer.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId=queryObj.getLong("orgId");
            Integer orgType=queryObj.getInteger("orgType");
            Integer goodsType = queryObj.getInteger("goodsType");

            if(orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("goodsType", goodsType)
                    .orderDesc("id");
            // The count uses the same Wheres as the page fetch, so it is the total number of
            // matches across all pages rather than the number returned on this page.
            long count = _pdCategoryLogic.getWhereCount(ProductCategoryEntity.class, where);
            msg.setCount(count);
            List<ProductCategoryEntity> entityList = _pdCategoryLogic.findWhere(ProductCategoryEntity.class, where, pageNum, pageSize);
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
            return msg;
        }
    }


    /**
     * Creates a category when no id is given and overwrites one otherwise. orgType, goodsType and
     * a non-empty name are required, while orgId is copied as given and is not checked.
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.category.edit")
    @PermissionName(value = "产品分类编辑")
    public MsgResponse edit(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token, String dataString ) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;

            ProductCategoryView pdcategoryView = (ProductCategoryView) JSONUtil.json2Obj(dataString, ProductCategoryView.class);
            if(    pdcategoryView.getOrgType() == null
                || pdcategoryView.getGoodsType() == null
                || StringUtils.isEmpty(pdcategoryView.getName())
                ) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }


            if (pdcategoryView.getId() == null) {
                ProductCategoryEntity param = new ProductCategoryEntity();
                param.setName(pdcategoryView.getName());
                param.setOrgType(pdcategoryView.getOrgType());
                param.setOrgId(pdcategoryView.getOrgId());
                param.setGoodsType(pdcategoryView.getGoodsType());
                // The probe entity carries name, orgType, orgId and goodsType; any non-empty
                // result from find rejects creation with -1.
                List<ProductCategoryEntity> lists = _pdCategoryLogic.find(param, null, 0, 3);
                if(lists != null && lists.size() > 0) {
                    msg.setCode(-1L);
                    msg.setMsg("分类已经存在，不能新建");
                    return msg;
                }

                // The return value of save replaces param, so the response view is built from what
                // save handed back rather than the bare probe.
                param = (ProductCategoryEntity) _pdCategoryLogic.save(param);


                msg.setData(new ProductCategoryView(param));

            } else {
                // The update entity is built only from the request's id, name, orgType, orgId and
                // goodsType. It is passed to update without loading the stored row or repeating
                // the duplicate check, and the response echoes these same values.
                ProductCategoryEntity param = new ProductCategoryEntity();
                param.setName(pdcategoryView.getName());
                param.setOrgType(pdcategoryView.getOrgType());
                param.setOrgId(pdcategoryView.getOrgId());
                param.setId(pdcategoryView.getId());
                param.setGoodsType(pdcategoryView.getGoodsType());
                _pdCategoryLogic.update(param);

                msg.setData(new ProductCategoryView(param));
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
     * Deletes the category named by id under the category edit permission rather than a separate
     * delete permission. It answers -1 for a missing id and -2 for an id with no stored row.
     */
    @Path("delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.category.edit")
    @PermissionName(value = "产品分类删除")
    public MsgResponse deleteCategory(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token, String dataString ) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;
            logger.info(dataString);

            ProductCategoryView pdcategoryView = (ProductCategoryView) JSONUtil.json2Obj(dataString, ProductCategoryView.class);

            if(pdcategoryView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The row is loaded first so an unknown id is reported as -2 instead of calling delete
            // with null.
            ProductCategoryEntity categoryEntity = (ProductCategoryEntity) _pdCategoryLogic.get(pdcategoryView.getId());
            if(categoryEntity == null) {
                msg.setCode(-2L);
                msg.setMsg("分类不存在");
                return msg;
            }

            _pdCategoryLogic.delete(categoryEntity);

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
