/*
 * Serves the admin endpoints under /homekeepingmgr/goods for org products: a paged list, a detail
 * view, create-or-update, a bulk rewrite of image hosts, and delete. Each handler starts with code
 * 0 and an empty message. It then resolves the caller from the Authorization token, returns early
 * when checkLogin rejects them, parses the raw JSON body and calls the injected logic services.
 * The save, updateImg and delete endpoints end by calling delGoodsCache on the goods logic, and
 * updates also call cleanCache per entity. Any exception becomes RESPONSE_CODE_SYS_ERROR carrying
 * the exception message.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.product.view.OrgProductVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsWorkEfficiencyDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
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
 * 普通产品 前端控制器
 * </p>
 */
@Path("/homekeepingmgr/goods")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "普通产品管理")
public class OrgProductController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgProductController.class);
    /**
     * Guice fills these four fields. _orgProductLogic reads and writes the product rows, the price
     * and work-efficiency logics are used only by the detail endpoint, and _goodsLogic is used
     * only to clear the goods cache.
     */
    @Inject
    IOrgProductLogic   _orgProductLogic;

    @Inject
    IGoodsPriceLogic _goodsPriceLogic;

    @Inject
    IGoodsWorkEfficiencyDBLogic _goodsWorkefficiencyLogic;

    @Inject
    IGoodsLogic _goodsLogic;

    /**
     * Lists products filtered by orgId, orgType and nstatus, newest id first. None of these keys
     * is checked for presence, so a body like {"pageNum":2,"orgId":7} is accepted, with pageSize
     * falling back to AppConstant.PAGE_MAX_SIZE.
     */
    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.goods.view")
    @PermissionName(value = "获取商品")
    public MsgResponse getlist(@Context HttpRequest request,
                               @HeaderParam("Authorization") String token, String queryString ) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            // When checkLogin rejects the user, msg goes back as checkLogin left it and no query
            // runs.
            if (!checkLogin(loginUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // The default applies only when the pageSize key is absent; castToInt then turns
            // whatever value is present into an Integer.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId=queryObj.getLong("orgId");
            Integer orgType=queryObj.getInteger("orgType");
            Integer nstatus=queryObj.getInteger("nstatus");

            logger.info(queryString);

            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("nstatus", nstatus)
                    .orderDesc("id");
            // The count uses the same Wheres as the page query, so it reports the total number of
            // matching rows across all pages, not the size of this page.
            long count = _orgProductLogic.getWhereCount(OrgProductEntity.class, where);
            msg.setCount(count);
            List<OrgProductEntity> entityList = _orgProductLogic.findWhere(OrgProductEntity.class, where, pageNum, pageSize);
            for (OrgProductEntity entity : entityList) {
                OrgProductVO view = new OrgProductVO(entity);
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
     * Returns one product by id together with its price list and work-efficiency list. A missing
     * id and an unknown id both answer code -1 and differ only in the message.
     */
    @Path("info")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.goods.view")
    @PermissionName(value = "获取商品详情")
    public MsgResponse getinfo(@Context HttpRequest request,
                               @HeaderParam("Authorization") String token, String queryString ) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;
            OrgProductVO productView = (OrgProductVO) JSONUtil.json2Obj(queryString, OrgProductVO.class);

            if(productView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            OrgProductEntity entity = (OrgProductEntity) _orgProductLogic.get(productView.getId());

            if(entity == null) {
                msg.setCode(-1L);
                msg.setMsg("产品不存在");
                return msg;
            }

            // goodsId is taken from the loaded entity rather than the request, and goodsType is
            // fixed to the org-product index, so both lookups below are keyed to this product and
            // this product kind.
            Long goodsId = entity.getId();

            Integer goodsType = GoodsTypeEnum.orgProduct.getIndex();
            logger.info(queryString);

            OrgProductVO orgproductvo = new OrgProductVO(entity);
            //价格数据
            List<GoodsPriceEntity> priceList = _goodsPriceLogic.getGoodsPriceList(goodsId, goodsType);
            orgproductvo.copyPriceList(priceList);

            //服务时长数据
            List<GoodsWorkEfficiencyEntity> workEfficiencyEntityList = _goodsWorkefficiencyLogic.getWorkEfficiencyList(goodsId, goodsType, null);
            orgproductvo.copyWorkEfficiencyList(workEfficiencyEntityList);

            msg.setData(orgproductvo);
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
     * Creates a product when the body has no id and updates the stored one otherwise. Category,
     * name, orgId and orgType must all be present in either case, or the call returns -1 before
     * touching storage.
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.goods.edit")
    @PermissionName(value = "新建商品")
    public MsgResponse edit(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token, String dataString ) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;
            OrgProductVO productView = (OrgProductVO) JSONUtil.json2Obj(dataString, OrgProductVO.class);

            if(    productView.getCategory() == null
                || productView.getName() == null
                || productView.getOrgId() == null
                || productView.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }


            // On create, the orgId and orgType from the body are replaced by the logged-in user's
            // values, so on this path they only serve to pass the check above; nstatus and
            // salesCount start at 0.
            if (productView.getId() == null) {
                productView.setOrgId(loginUser.getOrgId());
                productView.setOrgType(loginUser.getOrgType());
                productView.setNstatus(0);
                productView.setSalesCount(0L);
                // The entity returned by save is what the client receives, whereas the update
                // branch answers with the request view.
                OrgProductEntity entity = (OrgProductEntity) _orgProductLogic.save(productView.toEntity());

                msg.setData(entity);
            } else {
                OrgProductEntity param = new OrgProductEntity();
                param.setId(productView.getId());
                // The stored row is loaded first so productView.update can apply the request onto
                // it and the name check below can compare against the current name.
                OrgProductEntity pdEntity = (OrgProductEntity) _orgProductLogic.get(productView.getId());
                if(pdEntity == null) {
                    msg.setCode(-1L);
                    msg.setMsg("商品不存在");
                    return msg;
                }
                productView.update(pdEntity);
                // A rename is checked for a clash within the product's own org. Renaming "Deep
                // Clean" to "deep clean" compares equal ignoring case and skips the lookup;
                // renaming it to "Window Wash" is rejected with -1 if getOrgProduct finds a
                // product with that name.
                if(StringUtils.isNotEmpty(productView.getName())) {
                    String pdName = pdEntity.getName();
                    if(!pdName.equalsIgnoreCase(productView.getName())) {
                        OrgProductEntity namePd = _orgProductLogic.getOrgProduct(pdEntity.getOrgId(), pdEntity.getOrgType(), productView.getName());
                        if(namePd != null) {
                            msg.setCode(-1L);
                            msg.setMsg("该商品名称已经存在,无法修改");
                            return msg;
                        }
                        pdEntity.setName(productView.getName());
                    }
                }

                // The merged entity is written, and cleanCache then drops its cached copy before
                // the shared goods cache is cleared below.
                _orgProductLogic.update(pdEntity);
                _globalService.cleanCache(pdEntity);
                msg.setData(productView);
            }
            // Both the create and update paths reach this call; the early returns for bad input,
            // an unknown id or a name clash skip it.
            _goodsLogic.delGoodsCache();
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
     * 将所有商品图片地址中的旧文件域名替换为新文件域名
     */
    @Path("updateImg")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.goods.edit")
    @PermissionName(value = "新建商品")
    public MsgResponse updateImg(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token, String dataString ) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;

            // Loads every product whose orgId is greater than 0 in one call, with null passed as
            // page number and page size.
            Wheres wheres = Wheres.where()
                    .gt("orgId", 0);
            List<OrgProductEntity> goodslist = _orgProductLogic.findWhere(OrgProductEntity.class, wheres, null, null);
            for(OrgProductEntity goods : goodslist) {
                // Each row gets a fresh entity from cloneEntityOnlyId. Only the image fields that
                // are non-empty on the stored row are set on it, so empty fields are left out of
                // the update.
                OrgProductEntity updatPd = (OrgProductEntity) HomeKeepingUtils.cloneEntityOnlyId(goods);
                String headImg = goods.getHeadImg();
                if(StringUtils.isNotEmpty(headImg)) {
                    headImg = headImg.replaceAll("files.old-cdn.example", "files.new-cdn.example");
                    updatPd.setHeadImg(headImg);
                }


                String headImgJson = goods.getHeadImgJson();
                if(StringUtils.isNotEmpty(headImgJson)) {
                    headImgJson = headImgJson.replaceAll("files.old-cdn.example", "files.new-cdn.example");
                    updatPd.setHeadImgJson(headImgJson);
                }

                String descImgJson = goods.getDescImgJson();
                if(StringUtils.isNotEmpty(descImgJson)) {
                    descImgJson = descImgJson.replaceAll("files.old-cdn.example", "files.new-cdn.example");
                    updatPd.setDescImgJson(descImgJson);
                }

                logger.info(headImg);
                // update and cleanCache run for every loaded product, even when none of its image
                // fields contained the old host.
                _orgProductLogic.update(updatPd);
                _globalService.cleanCache(updatPd);
            }

            _goodsLogic.delGoodsCache();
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
     * Deletes the product named by id in the body. A missing id answers -1 and an unknown id
     * answers -2, and the goods cache is cleared only after a delete that did not throw.
     */
    @Path("delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "product.goods.delete")
    @PermissionName(value = "商品删除")
    public MsgResponse deleteCategory(@Context HttpRequest request,
                                      @HeaderParam("Authorization") String token, String dataString ) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;
            logger.info(dataString);

            OrgProductVO productView = (OrgProductVO) JSONUtil.json2Obj(dataString, OrgProductVO.class);

            if(productView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            OrgProductEntity categoryEntity = (OrgProductEntity) _orgProductLogic.get(productView.getId());
            if(categoryEntity == null) {
                msg.setCode(-2L);
                msg.setMsg("产品不存在");
                return msg;
            }


            _orgProductLogic.delete(categoryEntity);

            _goodsLogic.delGoodsCache();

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
