/*
 * Serves organisation-scoped coupon management over JSON POST endpoints that list, read, create or
 * update, and delete product records for the caller's organisation. Each endpoint resolves the
 * login user from the Authorization header and stops early if checkLogin fails. Queries, reads and
 * writes are limited to the user's orgId. Records are handled through the injected product logic,
 * and the read endpoint also pulls prices through the price logic. Each endpoint fills one
 * response object and returns it on every path, turning any exception into a system-error code
 * instead of letting it propagate.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsPriceVO;
import com.obbedex.housekeeping.webapi.module.product.view.OrgProductVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view and edit permission strings are declared per method, so findlist and info share one
 * permission while save and delete share another.
 */
@Path("/homekeepingmgr/product/coupon")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("优惠券管理")
public class OrgCouponController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgCouponController.class);
    /**
     * Injected by Guice; all four endpoints read and write OrgProductEntity records through this
     * logic.
     */
    @Inject
    IOrgProductLogic _orgProductLogic;
    /**
     * Injected by Guice; only the info endpoint uses it, to look up prices attached to a product.
     */
    @Inject
    IGoodsPriceLogic _goodsPriceLogic;

    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("product.goods.coupon.view")
    @PermissionName("优惠券-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        // Code 0 with an empty message is the success state; error branches overwrite both before
        // returning.
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            // When checkLogin returns false, the response is returned as that call left it, and no
            // query runs.
            if (!checkLogin(loginUser, msg)) return msg;
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // castToInt accepts both numbers and numeric strings, so a body of {"pageSize":"10"}
            // yields 10. If the key is missing, AppConstant.PAGE_MAX_SIZE is used.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = loginUser.getOrgId();
            Integer orgType = queryObj.getInteger("orgType");
            logger.info(queryString);
            // orgId comes from the login user, not the request body, so a caller can only list its
            // own organisation's records. orgType is taken from the body as given.
            Wheres where = Wheres.where().equal("orgId", orgId)
                    .equal("orgType", orgType).orderDesc("id");
            // The count uses the same filter without paging, so count is the total number of
            // matches while data holds only the requested page.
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

    @Path("info")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("product.goods.coupon.view")
    @PermissionName("优惠券-查看")
    public MsgResponse getinfo(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;
            OrgProductVO productView = JSONUtil.json2Obj(queryString, OrgProductVO.class);
            if (productView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgProductEntity entity = _orgProductLogic.get(productView.getId());
            // A product belonging to another organisation gets the same "not found" reply as one
            // that does not exist.
            if (entity == null || !Objects.equals(entity.getOrgId(), loginUser.getOrgId())) {
                msg.setCode(-1L);
                msg.setMsg("产品不存在");
                return msg;
            }
            Long goodsId = entity.getId();
            // Prices are keyed by the pair of goods id and goods type, so both filters are needed
            // to select this product's prices.
            Integer goodsType = GoodsTypeEnum.orgProduct.getIndex();
            logger.info(queryString);
            // Descending id order puts the highest-id price first, which is the one the loop below
            // keeps.
            Wheres where = Wheres.where().equal("goodsId", goodsId)
                    .equal("goodsType", goodsType).orderDesc("id");
            // Both page arguments are null here, unlike in findlist.
            List<GoodsPriceEntity> entityList = _goodsPriceLogic.findWhere(GoodsPriceEntity.class, where, null, null);
            OrgProductVO orgproductvo = new OrgProductVO(entity);
            // only the newest price is attached
            for (GoodsPriceEntity entityitem : entityList) {
                GoodsPriceVO priceVO = new GoodsPriceVO(entityitem);
                orgproductvo.setGoodsprice(priceVO);
                break;
            }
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


    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("product.goods.coupon.edit")
    @PermissionName("优惠券-编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;
            OrgProductVO productView = JSONUtil.json2Obj(dataString, OrgProductVO.class);
            // All four fields must be present even on update, although orgId and orgType are then
            // replaced by the login user's values.
            if (productView.getCategory() == null || productView.getName() == null || productView.getOrgId() == null || productView.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // A missing id selects the create path. The organisation fields are forced to the
            // caller's, nstatus starts at 0, and the saved entity returned by the logic is what
            // goes back to the client.
            if (productView.getId() == null) {
                productView.setOrgId(loginUser.getOrgId());
                productView.setOrgType(loginUser.getOrgType());
                productView.setNstatus(0);
                OrgProductEntity entity = _orgProductLogic.save(productView.toEntity());
                msg.setData(entity);
                return msg;
            } else {
                OrgProductEntity param = new OrgProductEntity();
                param.setId(productView.getId());
                // The update path loads the stored record and proceeds only if it belongs to the
                // caller's organisation; otherwise it replies "商品不存在".
                OrgProductEntity pdEntity = _orgProductLogic.get(productView.getId());
                if (pdEntity != null && Objects.equals(pdEntity.getOrgId(), loginUser.getOrgId())) {
                    productView.setOrgId(loginUser.getOrgId());
                    productView.setOrgType(loginUser.getOrgType());
                    // The view's values are applied onto the loaded entity, so the write persists
                    // pdEntity rather than a new object built from the request.
                    productView.update(pdEntity);
                    _orgProductLogic.update(pdEntity);
                    // Cached data for this entity is cleared after the write.
                    _globalService.cleanCache(pdEntity);
                    // The update path returns the submitted view, while the create path returns
                    // the saved entity.
                    msg.setData(productView);
                } else {
                    msg.setCode(-1L);
                    msg.setMsg("商品不存在");
                    return msg;
                }
            }
            // Reached only after a successful update, because the create and not-found branches
            // return earlier.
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
    @RequiresPermissions("product.goods.coupon.edit")
    @PermissionName("优惠券-编辑")
    public MsgResponse deleteCategory(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) return msg;
            logger.info(dataString);
            OrgProductVO productView = JSONUtil.json2Obj(dataString, OrgProductVO.class);
            if (productView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgProductEntity categoryEntity = _orgProductLogic.get(productView.getId());
            if (categoryEntity == null || !Objects.equals(categoryEntity.getOrgId(), loginUser.getOrgId())) {
                // This endpoint uses -2 for a missing or foreign product, while info and save use
                // -1 for the same case.
                msg.setCode(-2L);
                msg.setMsg("产品不存在");
                return msg;
            }

            // Nothing is attached to the response on success, so the client sees code 0 and an
            // empty message.
            _orgProductLogic.delete(categoryEntity);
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
