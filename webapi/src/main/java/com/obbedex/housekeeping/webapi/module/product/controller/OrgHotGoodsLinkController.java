/*
 * Manages an organization's list of hot goods links, keyed by orgId and orgType, through four JSON
 * POST endpoints: list, change sort, bind and unbind. Each handler resolves the caller from the
 * Authorization header token and returns early if checkLogin rejects it. It then parses the
 * request body. The reply carries code 0 with an empty message on success, a negative code on bad
 * input, or the system-error code with the exception message. Listing returns links by descending
 * sort, with each goods category added; edits and deletions also clear the global cache for each
 * affected link entity.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.product.view.OrgHotGoodsLinkVO;
import com.obbedex.housekeeping.webapi.module.product.view.OrgHotGoodsVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IOrgHotGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/product/hotgroup")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("产品热销管理")
public class OrgHotGoodsLinkController extends ApiBaseController {
    /**
     * Shared by all handlers to log exceptions caught in their catch blocks.
     */
    protected static final Logger logger = LoggerFactory.getLogger(OrgHotGoodsLinkController.class);

    @Inject
    IOrgHotGoodsLinkDBLogic _orgHotGoodsLinkLogic;

    @Inject
    IGoodsLogic _goodsLogic;

    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.view")
    @PermissionName("产品分组查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        // The reply starts as success; the validation and catch branches below overwrite the code
        // and message before returning.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent, but pageNum has no
            // default and is passed on as null if missing. A pageSize value that is not held as an
            // Integer fails the cast and is reported through the catch block.
            Integer pageSize = (Integer)queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both org keys are required because they form the only filter; paging fields are not
            // checked here.
            if (orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // Results are filtered to one org and ordered so the highest sort value comes first.
            Wheres where = Wheres.where().equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .orderDesc("sort");

            // The count covers every matching link, not just the requested page, so a client can
            // work out the number of pages.
            msg.setCount(_orgHotGoodsLinkLogic.getWhereCount(OrgHotGoodsLinkEntity.class, where));
            List<OrgHotGoodsLinkEntity> entityList = _orgHotGoodsLinkLogic.findWhere(OrgHotGoodsLinkEntity.class, where, pageNum, pageSize);
            for (OrgHotGoodsLinkEntity entity : entityList) {
                OrgHotGoodsLinkVO view = new OrgHotGoodsLinkVO(entity);
                // When the goods lookup returns null, the view is still added, just without a
                // category.
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(view.getGoodsType(), view.getGoodsId(), true);
                if (goodsInfo != null) {
                    view.setCategory(goodsInfo.getCategory());
                }
                msg.getData().add(view);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }

        return msg;
    }


    @Path("product/sort/change")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.edit")
    @PermissionName("产品分组编辑")
    public MsgResponse changeSort(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;

            // All five fields below are required; any that are missing or not convertible end in
            // code -1 or in the catch block.
            JSONObject dataJsonObj = JSONObject.parseObject(dataJson);

            Long orgId = dataJsonObj.getLong("orgId");
            Integer orgType = dataJsonObj.getInteger("orgType");
            Long goodsId = dataJsonObj.getLong("goodsId");
            Integer goodsType = dataJsonObj.getInteger("goodsType");
            Integer sort = dataJsonObj.getInteger("sort");

            if (orgId == null || orgType == null || goodsId == null || goodsType == null || sort == null) {
                msg.setCode(-1L);
                msg.setMsg("数据错误");
                return msg;
            }

            // A link is found by the full four-part key, so the goods id alone is not enough when
            // the same id appears under another goods type or org.
            OrgHotGoodsLinkEntity hotGoodsLinkEntity = _orgHotGoodsLinkLogic.getHotGoods(orgId, orgType, goodsId, goodsType);
            if (hotGoodsLinkEntity == null) {
                // Code -10 distinguishes an absent link from the -1 returned for missing fields.
                msg.setCode(-10L);
                msg.setMsg("不存在该产品");
                return msg;
            }

            hotGoodsLinkEntity.setSort(sort);

            // The cache is cleared after the update so that later reads can pick up the new sort.
            _orgHotGoodsLinkLogic.update(hotGoodsLinkEntity);
            _globalService.cleanCache(hotGoodsLinkEntity);

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    @Path("product/bind")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.bind")
    @PermissionName("产品分组绑定产品")
    public MsgResponse bindProduct(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;


            // The body holds the org keys plus a non-empty linkList; each entry supplies goodsId,
            // goodsType and sort.
            OrgHotGoodsVO vo = (OrgHotGoodsVO) JSONUtil.json2Obj(dataJson, OrgHotGoodsVO.class);
            if (vo.getLinkList() == null || vo.getLinkList().isEmpty() || vo.getOrgId() == null || vo.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // Both maps are keyed by the resolved goods id, so entries naming the same id collapse
            // to one. For example, [{goodsId 5, sort 2}, {goodsId 5, sort 7}] yields a single link
            // with sort 7.
            Map<Long, GoodsInfoEntity> goodsMap = Maps.newHashMap();
            Map<Long, Integer> goodsSortMap = Maps.newHashMap();

            List<OrgHotGoodsLinkVO> goodsList = vo.getLinkList();
            for (OrgHotGoodsLinkVO goodsview : goodsList) {

                // Every entry is resolved before anything is deleted, so one unknown goods id
                // aborts the request with the org's existing links untouched.
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(goodsview.getGoodsType(), goodsview.getGoodsId(), false);
                if (goodsInfo == null) {
                    msg.setCode(-1L);
                    msg.setMsg("不存在商品ID:" +goodsview.getGoodsId());
                    return msg;
                }
                goodsMap.put(goodsInfo.getId(), goodsInfo);
                goodsSortMap.put(goodsInfo.getId(), goodsview.getSort());
            }

            Wheres groupWhere = Wheres.where().equal("orgId", vo.getOrgId())
                    .equal("orgType", vo.getOrgType());

            // Passing null page arguments fetches every link of the org, and all of them are
            // removed so the bound set is replaced rather than merged.
            List<OrgHotGoodsLinkEntity> groupGoodsList = _orgHotGoodsLinkLogic.findWhere(OrgHotGoodsLinkEntity.class, groupWhere, null, null);
            if (groupGoodsList != null && groupGoodsList.size() > 0) {
                for (OrgHotGoodsLinkEntity hotgoodsLink : groupGoodsList) {
                    // Each link's cache entry is cleared before its row is deleted.
                    _globalService.cleanCache(hotgoodsLink);
                    _orgHotGoodsLinkLogic.delete(hotgoodsLink);
                }
            }

            // HashMap iteration order is arbitrary, but the order of inserts does not matter
            // because each link carries its explicit sort. A sort is null if its entry omitted
            // one.
            for (Map.Entry<Long, GoodsInfoEntity> entry : goodsMap.entrySet()) {
                GoodsInfoEntity goodsInfo = entry.getValue();
                Integer sort = goodsSortMap.get(goodsInfo.getId());
                _orgHotGoodsLinkLogic.addHotGoods(vo.getOrgId(), vo.getOrgType(), goodsInfo, sort);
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

    @Path("product/unbind")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.unbind")
    @PermissionName("产品分组解绑定产品")
    public MsgResponse unbindProduct(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;

            // Unbind takes a single link description and removes only the link matching all four
            // keys.
            OrgHotGoodsLinkVO vo = (OrgHotGoodsLinkVO) JSONUtil.json2Obj(dataJson, OrgHotGoodsLinkVO.class);
            if (vo.getGoodsId() == null || vo.getGoodsType() == null || vo.getOrgId() == null || vo.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            OrgHotGoodsLinkEntity linkEntity = _orgHotGoodsLinkLogic.getHotGoods(vo.getOrgId(), vo.getOrgType(), vo.getGoodsId(), vo.getGoodsType());
            if (linkEntity == null) {
                // A missing link returns code -2 with the same message as missing fields, so
                // clients must check the code to tell the two apart.
                msg.setCode(-2L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The cache entry is cleared before the row is deleted, as in bind.
            _globalService.cleanCache(linkEntity);
            _orgHotGoodsLinkLogic.delete(linkEntity);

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
