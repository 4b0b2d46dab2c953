/*
 * Serves brand management through JSON POST endpoints: saving (create or update), deleting and
 * paged listing of BrandEntity records. Each of the three handlers resolves the caller from the
 * Authorization header with getUserByToken and stops early when checkLogin returns false. It then
 * works through IBrandLogic and returns a response whose code starts at 0. On failure that code is
 * replaced by a negative code or by the system error code. Deletion first asks the org product
 * logic whether active products still use the brand, and listing adds corporate details from
 * ICorpInfoLogic.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.vo.CorpInfoView;
import com.obbedex.housekeeping.webapi.module.product.view.BrandView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IBrandLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/brand")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("产品品牌管理")
public class BrandController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(BrandController.class);

    @Inject
    IBrandLogic _brandLogic;
    @Inject
    IOrgProductLogic _productLogic;
    @Inject
    ICorpInfoLogic _corpLogic;

    /**
     * Uses the same interface as _productLogic. deleteBrand queries both fields with identical
     * conditions and reports a hit on each under its own code.
     */
    @Inject
    private IOrgProductLogic _shopProductLogic;


    @POST
    @Path("save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("app.brand.edit")
    @PermissionName("品牌编辑")
    public MsgResponse saveBrand(@Context HttpRequest request, @HeaderParam("Authorization") String token, BrandView view, @Context HttpResponse response) {
        // Code 0 with an empty message means success. Every failure branch overwrites both and
        // returns at once.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            BrandEntity brand = view.toEntity();
            // Name and head image are required for creation and update alike. StringUtils.isEmpty
            // treats both null and "" as missing, which gives code -10.
            if (StringUtils.isEmpty(brand.getName()) || StringUtils.isEmpty(brand.getHeadImg())) {
                msg.setCode(-10l);
                msg.setMsg("名称错误或者没有图片");
                return msg;
            }

            // A null id selects creation. Any id selects an update of that row.
            if (brand.getId() == null) {
                // New brands default to nstatus 0, which is also the status getlist filters on
                // when the query gives none.
                if (brand.getNstatus() == null) {
                    brand.setNstatus(0);
                }

                // Uniqueness holds only within the owning org, so the same name is accepted under
                // another orgId or orgType. At most five matches are fetched, because only whether
                // any exist matters.
                Wheres wheres = Wheres.where().equal("name", brand.getName()).equal("orgId", brand.getOrgId()).equal("orgType", brand.getOrgType()).orderDesc("id");

                List<BrandEntity> brandlist = _brandLogic.findWhere(BrandEntity.class, wheres, 0, 5);
                if (brandlist != null && brandlist.size() > 0) {
                    msg.setCode(-20l);
                    msg.setMsg("品牌名称不能重复");
                    return msg;
                }

                BrandEntity newBrand = (BrandEntity) _brandLogic.save(brand);
                if (newBrand == null) {
                    msg.setCode(-20l);
                    msg.setMsg("新增品牌失败");
                    return msg;
                }
            } else {

                // The name is cleared before the update and restored afterwards, so the response
                // view still carries the submitted name. An update result below 1 is treated as
                // failure (-30).
                brand.setName(null);
                long relt = _brandLogic.update(brand);
                if (relt < 1) {
                    msg.setCode(-30l);
                    msg.setMsg("更新品牌失败");
                    return msg;
                }
                //设置为原来的模样
                brand.setName(view.getName());
            }

            // Runs for both branches, and only after the write succeeded. It clears the cache for
            // the brand before the response view is built.
            _globalService.cleanCache(brand);
            BrandView newView = new BrandView(brand);
            msg.setData(newView);

        } catch (Exception e) {
            // Any exception becomes the system error code, with the exception message as the
            // response text.
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("app.brand.delete")
    @PermissionName("品牌删除")
    public MsgResponse deleteBrand(@Context HttpRequest request, @HeaderParam("Authorization") String token, BrandView view, @Context HttpResponse response) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(token);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // An id is required. Without one the request fails with -10 before anything is loaded.
            if (view.getId() == null) {
                msg.setCode(-10l);
                msg.setMsg("数据错误");
                return msg;
            }

            // The loaded entity is used both for the delete and for the returned view, so the
            // response shows the brand as it was before deletion.
            BrandEntity oldentity = (BrandEntity) _brandLogic.get(view.getId());
            if (oldentity == null) {
                msg.setCode(-20l);
                msg.setMsg("品牌不存在");
                return msg;
            }
            // Only products with nstatus 0 block deletion. Up to five are fetched and the first is
            // named in the message. For example, a brand still used by product "X" returns code
            // -100 with text naming X.
            Wheres where = Wheres.where().equal("brandId", view.getId()).equal("nstatus", 0);
            List<OrgProductEntity> produts = _productLogic.findWhere(OrgProductEntity.class, where, 0, 5);
            if (produts != null && !produts.isEmpty()) {
                msg.setCode(-100l);
                OrgProductEntity userProduct = produts.get(0);
                msg.setMsg("有些产品还在使用该品牌，无法删除。如:" + userProduct.getName() + "还在使用该品牌");
                return msg;
            }

            // The same condition is repeated through _shopProductLogic. A hit here yields -110
            // with the shop-goods wording.
            Wheres where2 = Wheres.where().equal("brandId", view.getId()).equal("nstatus", 0);
            List<OrgProductEntity> produts2 = _shopProductLogic.findWhere(OrgProductEntity.class, where2, 0, 5);
            if (produts2 != null && !produts2.isEmpty()) {
                msg.setCode(-110l);
                OrgProductEntity userProduct = produts2.get(0);
                msg.setMsg("有些门店商品还在使用该品牌，无法删除。如:" + userProduct.getName() + "还在使用该品牌");
                return msg;
            }

            // A delete result below 1 is treated as failure (-300), and in that case the cache is
            // left untouched.
            long relt = _brandLogic.delete(oldentity);
            if (relt < 1) {
                msg.setCode(-300l);
                msg.setMsg("更新品牌失败");
                return msg;
            }
            _globalService.cleanCache(oldentity);

            BrandView newView = new BrandView(oldentity);
            msg.setData(newView);


        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    @POST
    @Path("getlist")
    @RequiresPermissions("app.brand.view")
    @PermissionName("品牌查看")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString, @Context HttpResponse response) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(token);
            if (!checkLogin(platformUser, msg)) {
                return msg;

            }

            // The body must be a JSON object. A null or unparsable body makes the reads below
            // throw, which ends in the system error response.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE, and castToInt accepts a number or
            // a numeric string such as "20". pageNum has no default and is passed on exactly as
            // read, possibly null.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            queryObj.getString("orderCond");

            // nstatus defaults to 0 when absent. The direct cast needs the JSON value to be an
            // integer, so a string such as "1" throws ClassCastException and is reported as a
            // system error.
            Integer nstatus = (Integer) queryObj.getOrDefault("nstatus", 0);
            String name = queryObj.getString("name");
            String category = queryObj.getString("category");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            // name is matched with like, while the other fields must match exactly. Results come
            // newest first by id.
            Wheres where = Wheres.where()
                    .equal("nstatus", nstatus)
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .like("name", name)
                    .equal("category", category)
                    .orderDesc("id");
            // The count uses the same condition without paging, so it is the total number of
            // matching brands, not the size of this page.
            long count = _brandLogic.getWhereCount(BrandEntity.class, where);
            msg.setCount(count);

            List<BrandEntity> brandList = _brandLogic.findWhere(BrandEntity.class, where, pageNum, pageSize);
            for (BrandEntity entity : brandList) {
                BrandView view = new BrandView(entity);

                // Corp details are added only to brands whose orgType is the corp index and whose
                // orgId is positive, with one lookup per listed brand. If the corp is not found,
                // corpinfo stays unset.
                if (entity.getOrgId() != null && entity.getOrgId() > 0 && entity.getOrgType() == OrgTypeEnum.corp.getIndex()) {
                    CorpInfoEntity corpinfo = (CorpInfoEntity) _corpLogic.get(entity.getOrgId());
                    if (corpinfo != null) {
                        view.setCorpinfo(new CorpInfoView(corpinfo));
                    }
                }

                msg.getData().add(view);
            }

        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

}
