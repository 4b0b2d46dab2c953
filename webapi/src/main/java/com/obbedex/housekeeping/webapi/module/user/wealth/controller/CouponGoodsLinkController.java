/*
 * Manages which goods a coupon applies to, through POST endpoints that list, add one, replace all,
 * and delete coupon-goods links. Each handler first resolves the caller from the Authorization
 * header and returns early through checkLogin. It then parses the JSON body and validates it,
 * answering code -1 with a short message on bad input. Coupons are checked through _orgCouponLogic
 * and goods through _goodsLogic, while links are read and written through _couponGoodsLinkLogic.
 * Exceptions are logged and turned into RESPONSE_CODE_SYS_ERROR. The list endpoint returns the
 * exception text; the edit endpoints return a fixed message.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.CouponGoodsLinkVO;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.CouponGoodsListVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 优惠券-商品关联
 */
@Path("/homekeepingmgr/wealth/couponGoodsLink")
@Produces({"application/json"})
@NettyController
@PermissionName("优惠券管理")
public class CouponGoodsLinkController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(CouponGoodsLinkController.class);

    // Coupon lookup by id; add and add2 refuse to link goods to a coupon id it cannot find.
    @Inject
    IOrgCouponDBLogic _orgCouponLogic;
    // Link store used for counting, paged queries, lookup by coupon/goods type/goods id, save,
    // single delete and bulk delete by coupon.
    @Inject
    ICouponGoodsLinkDBLogic _couponGoodsLinkLogic;
    // Goods lookup by type and id; the listing passes true as the third argument, while the edit
    // checks pass false.
    @Inject
    IGoodsLogic _goodsLogic;

    /**
     * 获取优惠券关联的商品列表
     */
    @Path("findlist")
    @POST
    @Produces("application/json")
    @RequiresPermissions("goods.coupon.view")
    @PermissionName("优惠券-查看")
    public MsgResponse getlist(@Context HttpRequest request,
                               @HeaderParam("Authorization") String token,
                               String queryString){
        // Defaults to success; a list of link views is added to its data below.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {
            // 获取登录用户
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // pageNum may be absent; pageSize falls back to PAGE_MAX_SIZE only when the key is
            // missing.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // 当前页
            Integer pageNum = queryObj.getInteger("pageNum");
            //分页大小
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            // 优惠券id
            Long couponId = queryObj.getLong("couponId");

            // couponId is the only required field here; without it the reply is code -1 and no
            // data.
            if (couponId == null) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }

            // 查询
            Wheres where = Wheres.where()
                    .equal("couponId", couponId)
                    .orderDesc("goodsType")
                    .orderDesc("goodsId");

            // The filter sorts by goodsType then goodsId, both descending; the count reuses it, so
            // it is the coupon's total link count across all pages.
            long count = _couponGoodsLinkLogic.getWhereCount(CouponGoodsLinkEntity.class, where);
            msg.setCount(count);

            List<CouponGoodsLinkEntity> entityList = _couponGoodsLinkLogic.findWhere(CouponGoodsLinkEntity.class, where, pageNum, pageSize);
            // Each link on the page becomes a view enriched with goods details, costing one goods
            // lookup per link.
            for (CouponGoodsLinkEntity entity : entityList) {
                CouponGoodsLinkVO view = new CouponGoodsLinkVO(entity);

                // 复制商品信息
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(entity.getGoodsType(), entity.getGoodsId(), true);
                // The view ends up holding both the link's own fields and the copied goods fields.
                view.copyGoodsInfo(goodsInfo);

                // Views are appended in query order, so the response keeps the descending
                // goodsType/goodsId order.
                msg.getData().add(view);
            }


        } catch (Exception e) {
            // The trace goes to standard error as well as to the logger.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    /**
     * 优惠券添加商品
     */
    @POST
    @Path("couponGoods/add")
    @Produces({"application/json"})
    @RequiresPermissions("goods.coupon.edit")
    @PermissionName("优惠券-编辑")
    public MsgResponse addCouponGoods(@Context HttpRequest request,
                                      String dataString,
                                      @HeaderParam("Authorization") String token,
                                      @Context HttpResponse response){
        // On success the reply keeps code 0 and an empty message and carries no object.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            // 获取登录用户
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            CouponGoodsLinkVO linkVO = JSONUtil.json2Obj(dataString, CouponGoodsLinkVO.class);
            // couponId and goodsId must be at least 1 and goodsType must be present; for example,
            // goodsId 0 is answered with -1.
            if (linkVO.getCouponId() == null || linkVO.getCouponId() < 1 || linkVO.getGoodsId() == null ||
                linkVO.getGoodsId() < 1 || linkVO.getGoodsType() == null) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            // 判断优惠券配置是否存在
            OrgCouponEntity orgCoupon = _orgCouponLogic.get(linkVO.getCouponId());
            // Checking the coupon first means the goods lookup is skipped for an unknown coupon.
            if (orgCoupon == null) {
                msg.setCode(-1l);
                msg.setMsg("优惠券不存在");
                return msg;
            }

            // 判断商品是否存在
            GoodsInfoEntity goodsInfoEntity = _goodsLogic.getGoods(linkVO.getGoodsType(), linkVO.getGoodsId(), false);
            // The goods must exist under the given type and id before a link to it is stored.
            if (goodsInfoEntity == null) {
                msg.setCode(-1l);
                msg.setMsg("商品不存在");
                return msg;
            }

            // 判断是否已经存在
            CouponGoodsLinkEntity linkEntity = _couponGoodsLinkLogic.getLink(linkVO.getCouponId(), linkVO.getGoodsType(), linkVO.getGoodsId());
            // An existing link with the same coupon, goods type and goods id blocks the add, so
            // this endpoint does not store the same pair twice.
            if (linkEntity != null) {
                msg.setCode(-1l);
                msg.setMsg("已经存在,无法添加");
                return msg;
            }

            // 添加
            linkEntity = linkVO.toEntity();
            // The saved entity is built from the request view by toEntity.
            _couponGoodsLinkLogic.save(linkEntity);

        } catch (Exception e) {
            // Unlike findlist, the client sees only a fixed message; the details stay in the log.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * 优惠券添加商品(多个)
     */
    @POST
    @Path("couponGoods/add2")
    @Produces({"application/json"})
    @RequiresPermissions("goods.coupon.edit")
    @PermissionName("优惠券-编辑")
    public MsgResponse addCouponGoods2(@Context HttpRequest request,
                                      String dataString,
                                      @HeaderParam("Authorization") String token,
                                      @Context HttpResponse response){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            // 获取登录用户
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The body holds one couponId and a list of goods entries that will replace all of the
            // coupon's current links.
            CouponGoodsListVO listVO = JSONUtil.json2Obj(dataString, CouponGoodsListVO.class);
            // Requires a couponId of at least 1 and a non-empty goods list; the entries' own ids
            // are not range-checked here.
            if (listVO.getCouponId() == null || listVO.getCouponId() < 1 || listVO.getGoodsList() == null ||
                    listVO.getGoodsList().size() < 1) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            // 判断优惠券配置是否存在
            OrgCouponEntity orgCoupon = _orgCouponLogic.get(listVO.getCouponId());
            if (orgCoupon == null) {
                msg.setCode(-1l);
                msg.setMsg("优惠券不存在");
                return msg;
            }

            // 判断商品是否存在, 有一个不存在则保留原有的关联关系
            for (CouponGoodsLinkVO goodsVO : listVO.getGoodsList()) {
                // Every goods is verified before any write. Example: for a list [A, B] where B is
                // unknown, the call stops at B with code -1 and the coupon's existing links
                // untouched.
                if (_goodsLogic.getGoods(goodsVO.getGoodsType(), goodsVO.getGoodsId(), false) == null) {
                    msg.setCode(-1l);
                    msg.setMsg("商品不存在");
                    return msg;
                }
            }

            // 删除原有的关联关系
            _couponGoodsLinkLogic.delLinks(orgCoupon.getId());

            // 增加新的关联关系
            for (CouponGoodsLinkVO goodsVO : listVO.getGoodsList()) {
                // 判断商品是否存在
                GoodsInfoEntity goodsInfoEntity = _goodsLogic.getGoods(goodsVO.getGoodsType(), goodsVO.getGoodsId(), false);
                // This second per-entry lookup runs after the coupon's old links were removed by
                // delLinks.
                if (goodsInfoEntity == null) {
                    msg.setCode(-1l);
                    msg.setMsg("商品不存在");
                    return msg;
                }

                // Entries are not checked against each other, so a goods repeated in the list is
                // passed to save once per occurrence.
                CouponGoodsLinkEntity linkEntity = goodsVO.toEntity();
                // Dropping any id from the body and setting couponId from the stored coupon ties
                // every new link to this coupon, whatever the entries carried.
                linkEntity.setId(null);
                linkEntity.setCouponId(orgCoupon.getId());
                _couponGoodsLinkLogic.save(linkEntity);
            }

        } catch (Exception e) {
            // The client sees only the fixed message; links saved before the exception are not
            // rolled back here.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * 优惠券删除商品
     */
    @POST
    @Path("couponGoods/delete")
    @Produces({"application/json"})
    @RequiresPermissions("goods.coupon.edit")
    @PermissionName("优惠券-编辑")
    public MsgResponse delCouponGoods(@Context HttpRequest request,
                                      String dataString,
                                      @HeaderParam("Authorization") String token,
                                      @Context HttpResponse response){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            // 获取登录用户
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // Only the id field of the body is read.
            JSONObject queryObj = JSONObject.parseObject(dataString);

            // 关联id
            Long linkId = queryObj.getLong("id");
            // A link is addressed by its own id, not by coupon and goods; missing ids and ids
            // below 1 are rejected.
            if (linkId == null || linkId < 1) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }

            // 判断是否存在
            CouponGoodsLinkEntity linkEntity = _couponGoodsLinkLogic.get(linkId);
            // An id with no stored link gets code -1 instead of a silent success.
            if (linkEntity == null) {
                msg.setCode(-1l);
                msg.setMsg("不存在");
                return msg;
            }

            // Deletes the loaded entity; the coupon and the goods records are not touched here.
            _couponGoodsLinkLogic.delete(linkEntity);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }
}
