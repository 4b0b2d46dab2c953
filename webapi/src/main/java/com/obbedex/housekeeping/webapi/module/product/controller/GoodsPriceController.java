/*
 * Manages the price entries of a product, identified by goodsId and goodsType, through JSON POST
 * endpoints. The endpoints cover paged listing, create or update, delete, and collecting the
 * distinct spec labels of a product's prices. Request bodies arrive as raw JSON strings and are
 * read with fastjson or mapped onto GoodsPriceVO with JSONUtil. Listing, saving and deleting
 * resolve the caller from the Authorization header and stop when checkLogin returns false, while
 * getspecs parses its body directly. An update is persisted through IGoodsPriceLogic, then its
 * cache entry is cleared, and finally the entity is passed to
 * IGiftbagPdLinkDBLogic.updateGoodsInfo.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsPriceVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagPdLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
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

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/goodsprice")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("产品价格管理")
public class GoodsPriceController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(GoodsPriceController.class);


    @Inject
    IGoodsPriceLogic _goodsPriceLogic;

    @Inject
    IGiftbagPdLinkDBLogic _giftbagGoodsLinkLogic;

    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("goods.price.view")
    @PermissionName("获取商品价格")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The body must be a JSON object. A null or malformed body throws and is returned as a
            // system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize defaults to AppConstant.PAGE_MAX_SIZE and may arrive as a number or a
            // numeric string. pageNum is passed on as read, possibly null.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long goodsId = queryObj.getLong("goodsId");
            Integer goodsType = queryObj.getInteger("goodsType");

            logger.info(queryString);


            // goodsId and goodsType are exact matches, and rows come newest first by id.
            Wheres where = Wheres.where()
                    .equal("goodsId", goodsId)
                    .equal("goodsType", goodsType)
                    .orderDesc("id");
            // The count uses the unpaged condition, so it reports every matching price entry, not
            // just this page.
            long count = _goodsPriceLogic.getWhereCount(GoodsPriceEntity.class, where);
            msg.setCount(count);

            List<GoodsPriceEntity> entityList = _goodsPriceLogic.findWhere(GoodsPriceEntity.class, where, pageNum, pageSize);
            for (GoodsPriceEntity entity : entityList) {

                GoodsPriceVO view = new GoodsPriceVO(entity);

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
    @RequiresPermissions("goods.price.edit")
    @PermissionName("新建产品价格")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // All eight fields checked below must be present for both creation and update. If any
            // is null, the request fails with -1 before anything is loaded or saved.
            GoodsPriceVO goodsPriceView = JSONUtil.json2Obj(dataString, GoodsPriceVO.class);
            if (goodsPriceView.getGoodsType() == null || goodsPriceView.getGoodsId() == null
                    || goodsPriceView.getPerunit() == null || goodsPriceView.getPricePolicy() == null
                    || goodsPriceView.getTimes() == null || goodsPriceView.getPrice() == null
                    || goodsPriceView.getBusinessPrice() == null || goodsPriceView.getContractPrice() == null
            ) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // A null id creates a new price entry. Otherwise the existing entry with that id is
            // updated.
            if (goodsPriceView.getId() == null) {
                //新增
                goodsPriceView.setOrgId(loginUser.getOrgId());
                // Together with the line above, this takes ownership from the logged-in user, so
                // any orgId and orgType sent in the body are replaced.
                goodsPriceView.setOrgType(loginUser.getOrgType());
                GoodsPriceEntity entity = goodsPriceView.toEntity();

                // Checked on the converted entity: each of the three prices must be at least 1
                // after intValue, so a value whose integer part is 0 is rejected.
                if (entity.getPrice().intValue() < 1 || entity.getContractPrice().intValue() < 1 || entity.getBusinessPrice().intValue() < 1 ) {
                    msg.setCode(-1L);
                    msg.setMsg("价格不能小于0元");
                    return msg;
                }

                // The range check applies only when both bounds are set. Values are compared after
                // intValue, and equal bounds pass.
                if (entity.getMinGoodsValue()!=null && entity.getMaxGoodsValue()!=null && entity.getMaxGoodsValue().intValue() < entity.getMinGoodsValue().intValue()){
                    msg.setCode(-10L);
                    msg.setMsg("最大值应该大于最小值");
                    return msg;
                }

                // Missing specs are stored as an empty string, and getspecs later skips empty
                // specs.
                if (StringUtils.isEmpty(entity.getSpecs())) {
                    entity.setSpecs("");
                }

                // The entity returned by save becomes the response data, whereas the update branch
                // returns the request view.
                entity = (GoodsPriceEntity) _goodsPriceLogic.save(entity);
                msg.setData(entity);
                return msg;
            } else {

                // The stored entry must exist. An unknown id gives -1 with the "does not exist"
                // text.
                GoodsPriceEntity goodsPriceEntity = (GoodsPriceEntity) _goodsPriceLogic.get(goodsPriceView.getId());
                if (goodsPriceEntity == null) {
                    msg.setCode(-1L);
                    msg.setMsg("价格策略不存在");
                    return msg;
                }

                // View prices are scaled by 100 and rounded before the check. For example, 0.01
                // gives 1 and passes, while 0.004 gives 0 and is rejected with -1.
                if (goodsPriceView.getPrice() != null) {
                    long price = Math.round(goodsPriceView.getPrice() * 100);
                    if (price < 1) {
                        msg.setCode(-1L);
                        msg.setMsg("价格不能为0元");
                        return msg;
                    }
                }

                // The same scaling and rounding rule applies to the contract price.
                if (goodsPriceView.getContractPrice() != null) {
                    long price = Math.round(goodsPriceView.getContractPrice() * 100);
                    if (price < 1) {
                        msg.setCode(-1L);
                        msg.setMsg("价格不能为0元");
                        return msg;
                    }
                }

                // The same scaling and rounding rule applies to the business price.
                if (goodsPriceView.getBusinessPrice() != null) {
                    long price = Math.round(goodsPriceView.getBusinessPrice() * 100);
                    if (price < 1) {
                        msg.setCode(-1L);
                        msg.setMsg("价格不能为0元");
                        return msg;
                    }
                }



                // Unlike the create branch, the bounds are compared as view values without
                // truncation. Equal values pass.
                if (goodsPriceView.getMinGoodsValue()!=null && goodsPriceView.getMaxGoodsValue()!=null && goodsPriceView.getMaxGoodsValue()< goodsPriceView.getMinGoodsValue()){
                    msg.setCode(-1L);
                    msg.setMsg("最大值应该大于最小值");
                    return msg;
                }

                // The view's values are applied onto the loaded entity, so the update writes to
                // the stored row rather than to a fresh object.
                goodsPriceView.update(goodsPriceEntity);
                _goodsPriceLogic.update(goodsPriceEntity);
                // Order matters here: persist first, then clear the cache, then push the updated
                // entity to the gift-bag link logic keyed by its goodsId and goodsType.
                _globalService.cleanCache(goodsPriceEntity);
                logger.info("产品价格 price:{} policy:{} - Specs:{} - Perunit:{}",
                        goodsPriceEntity.getPrice(),
                        goodsPriceEntity.getPricePolicy(),
                        goodsPriceEntity.getSpecs(),
                        goodsPriceEntity.getPerunit());
                _giftbagGoodsLinkLogic.updateGoodsInfo(goodsPriceEntity.getGoodsId(), goodsPriceEntity.getGoodsType(), goodsPriceEntity);
                // The response carries the request view, not the updated entity.
                msg.setData(goodsPriceView);
                return msg;
            }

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
    @RequiresPermissions("goods.price.edit")
    @PermissionName("产品价格策略删除")
    public MsgResponse deleteCategory(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }


            logger.info(dataString);

            GoodsPriceVO pdcategoryView = JSONUtil.json2Obj(dataString, GoodsPriceVO.class);
            // An id is required, otherwise the request fails with -1.
            if (pdcategoryView.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // An unknown id returns -2 without calling delete.
            GoodsPriceEntity categoryEntity = (GoodsPriceEntity) _goodsPriceLogic.get(pdcategoryView.getId());
            if (categoryEntity == null) {
                msg.setCode(-2L);
                msg.setMsg("分类不存在");
                return msg;
            }

            // The response keeps code 0 and carries no data whenever delete returns without
            // throwing.
            _goodsPriceLogic.delete(categoryEntity);
            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;

    }


    @Path("getspecs")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("goods.price.view")
    @PermissionName("获取商品价格")
    public MsgResponse getspecs(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The body must be a JSON object. A null or malformed body ends in the system error
            // response.
            JSONObject queryObj = JSONObject.parseObject(dataString);

            Integer goodsType = queryObj.getInteger("goodsType");
            Long goodsId = queryObj.getLong("goodsId");

            // A missing goodsType or goodsId, like an empty price list below, yields code 0 with
            // an empty list rather than an error.
            if (goodsType==null || goodsId==null){
                return msg;
            }
            List<GoodsPriceEntity> priceList= _goodsPriceLogic.getGoodsPriceList(goodsId, goodsType);

            if (priceList==null || priceList.size()<1){
                return msg;
            }

            // Keying the map by spec removes duplicates and skips empty specs. For example, specs
            // "L", "M", "L" and "" produce the two entries L and M. HashMap guarantees no order,
            // so the order of the returned list is unspecified.
            Map<String,String> specsMap = Maps.newHashMap();
            for (GoodsPriceEntity price: priceList) {
                if (StringUtils.isEmpty(price.getSpecs())){
                    continue;
                }
                specsMap.put(price.getSpecs(), price.getSpecs());
            }

            msg.getData().addAll(specsMap.values());
            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
