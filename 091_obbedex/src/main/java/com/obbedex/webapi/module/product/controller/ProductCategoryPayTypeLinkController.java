/*
 * Serves the JSON endpoints that list, create and delete links between a product category, an
 * organization (id plus type) and a pay type. Each endpoint resolves the caller from the
 * Authorization header, returns early if the login check fails, then parses the posted JSON body,
 * validates it and delegates to the injected link logic. Code 0 means success, -1 or -2 mean
 * rejected input, and any exception is logged and turned into AppConstant.RESPONSE_CODE_SYS_ERROR
 * carrying the exception message. Save only creates links; deletion works by id.
 */
package com.obbedex.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.PayTypeEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.common.response.ObjMsgResponse;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.eshopservice.module.product.entity.PdCategoryPayTypeLinkEntity;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.module.product.view.PdCategoryPayTypeLinkView;
import com.obbedex.webbase.api.controller.BaseController;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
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

/**
 * Each method's path is appended to this base, for example /silasmgr/pdcPayTypeLink/getlist.
 */
@Path("/silasmgr/pdcPayTypeLink")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class ProductCategoryPayTypeLinkController extends BaseController{

    protected final static Logger logger = LoggerFactory.getLogger(ProductCategoryPayTypeLinkController.class);

    /**
     * Shared by all three endpoints for counting, paged and example-based finds, saving, fetching
     * by id and deleting.
     */
    @Inject
    IPdCategoryPayTypeLinkLogic _pdCategoryPayTypeLinkLoigc;

    /**
     * 获取对应分类的支付类型明细
     */
    @Path("getlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.category.view")
    @PermissionName(value={"产品分类查看"})
    public MsgResponse getlist(
	    final @Context HttpRequest request,
            final @HeaderParam("Authorization") String token,
            String queryString
    ) {
        // Code 0 and an empty message are preset so every return that does not overwrite them
        // reports success.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // The login check receives msg, and the response is returned as it stands when the
            // check fails.
            PlatformUserEntity loginUser = getUserByToken(token);
            if ( !checkLogin(loginUser,msg) ){
                return msg;
            }

            // A body that is not a JSON object ends up in the catch block as a system error.
            JSONObject query   = JSONObject.parseObject(queryString) ;
            Integer pageNum = query.getInteger("pageNum");
            // The default applies only when pageSize is absent; a value that fastjson parsed as a
            // non-Integer fails the cast and lands in the catch block, while pageNum may stay null
            // and is passed on as is.
            Integer pageSize = (Integer) query.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

            Long orgId = query.getLong("orgId") ;
            Integer orgType = query.getInteger("orgType") ;
            String category = query.getString("category") ;

            // All three filters are required; a zero orgId still passes because only null is
            // rejected.
            if ( orgId==null || orgType==null || StringUtils.isEmpty(category)){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg ;
            }
            // The same condition feeds both the count and the page, so count is the total number
            // of matches, not the page length. For example, 25 matches with pageSize 10 give count
            // 25 and at most 10 rows, newest id first.
            Wheres where = Wheres.where().equal("orgId",orgId).equal("orgType",orgType).equal("category",category).orderDesc("id");
            long count = _pdCategoryPayTypeLinkLoigc.getWhereCount(PdCategoryPayTypeLinkEntity.class, where);
            msg.setCount(count);

            List<PdCategoryPayTypeLinkEntity> entityList = _pdCategoryPayTypeLinkLoigc.findWhere(PdCategoryPayTypeLinkEntity.class,where,pageNum, pageSize);

            for( PdCategoryPayTypeLinkEntity entity : entityList){
                PdCategoryPayTypeLinkView view = new PdCategoryPayTypeLinkView(entity);
                msg.getData().add(view);
            }
            return msg;
        } catch (Exception e) {
            // The exception message goes back to the client as the response text.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }


    /**
     * Only creates links; a duplicate combination is refused rather than overwritten.
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.category.edit")
    @PermissionName(value={"产品分类编辑"})
    public MsgResponse edit(
	    final @Context HttpRequest request,
            final @HeaderParam("Authorization") String token, String dataString) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if ( !checkLogin(loginUser,msg) ){
                return msg;
            }

            PdCategoryPayTypeLinkView view = (PdCategoryPayTypeLinkView) JSONUtil.json2Obj(dataString, PdCategoryPayTypeLinkView.class);

            //更新暂不支持
            if ( view.getId()!=null){
                // The response keeps code 0 with no data, and nothing is saved.
                return msg;
            }

            // All four fields are required; a missing one gives -1.
            if  (view.getOrgId()==null || view.getOrgType()==null || StringUtils.isEmpty( view.getCategory()) || StringUtils.isEmpty( view.getPayType())  ) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // A pay type string that maps to no enum value gives -2, with the same message text as
            // -1.
            PayTypeEnum payTypeEnum = PayTypeEnum.valueOfType(view.getPayType());
            if ( payTypeEnum==null ){
                msg.setCode(-2L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The same object serves first as the query example for the duplicate check and then
            // as the row to save.
            PdCategoryPayTypeLinkEntity param = new PdCategoryPayTypeLinkEntity();
            param.setCategory(view.getCategory());
            param.setPayType(view.getPayType());
            param.setOrgType(view.getOrgType());
            param.setOrgId(view.getOrgId());
            List<PdCategoryPayTypeLinkEntity> lists = _pdCategoryPayTypeLinkLoigc.find(param,null, 0, 3);
            // Any returned row means this category, pay type and organization combination already
            // exists, so the client must delete it first.
            if ( lists!=null && lists.size()>0 ) {
                msg.setCode(-1L);
                msg.setMsg("已经存在，请先删除");
                return msg;
            }

            // The view is built from what save returns, not from the request.
            param = (PdCategoryPayTypeLinkEntity) _pdCategoryPayTypeLinkLoigc.save(param);
            msg.setData(new PdCategoryPayTypeLinkView(param));
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }


    @Path("delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.category.edit")
    @PermissionName(value={"产品分类编辑"})
    public MsgResponse deleteCategory(
	    final @Context HttpRequest request,
            final @HeaderParam("Authorization") String token, String dataString) {

        // Deletes a single link chosen by id; the other fields in the body are not used.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if ( !checkLogin(loginUser,msg) ){
                return msg;
            }

            PdCategoryPayTypeLinkView view = (PdCategoryPayTypeLinkView) JSONUtil.json2Obj(dataString, PdCategoryPayTypeLinkView.class);

            // A missing id gives -1.
            if ( view.getId()==null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            PdCategoryPayTypeLinkEntity entity = (PdCategoryPayTypeLinkEntity) _pdCategoryPayTypeLinkLoigc.get(view.getId());
            // An id that matches no stored link gives -2.
            if ( entity==null) {
                msg.setCode(-2L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The loaded entity is deleted, and success returns code 0 with no data.
            _pdCategoryPayTypeLinkLoigc.delete(entity);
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
