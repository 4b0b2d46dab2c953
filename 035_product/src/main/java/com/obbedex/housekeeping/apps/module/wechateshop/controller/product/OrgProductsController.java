/*
 * Serves JSON POST endpoints for a WeChat shop that return organisation goods: search by name, an
 * organisation's hot list, one page of a group, and one item's detail. Each handler parses the
 * request body with fastjson, checks its required keys, and then loads goods entities and their
 * price lists through the injected services. Each entity is wrapped in a view object that is
 * filled from the entity, its link record and its prices, and then added to the response. Every
 * handler starts from a response with code 0 and an empty message. Lookups that find nothing are
 * logged to GlobalServiceImpl.ErrorLogger and skipped, while any thrown exception becomes a system
 * error response.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.product;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GiftbagProductInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GoodsBriefInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.OrgPdServiceDescInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.OrgProductDescInfoVO;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGroupGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGroupInfoService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgHotGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mapped under /wechateshop/org/products. Only findProduct checks the Authorization token; the
 * other handlers read org or goods ids straight from the body.
 */
@NettyController
@Path("/wechateshop/org/products")
@Produces(MediaType.APPLICATION_JSON)
public class OrgProductsController extends AppBaseController {
    /**
     * Used only in the catch blocks to record stack traces; missing goods lookups are reported
     * through GlobalServiceImpl.ErrorLogger instead.
     */
    protected static final Logger logger = LoggerFactory.getLogger(OrgProductsController.class);

    /**
     * Supplies the hot goods links for an org id and org type pair, each carrying goods id, goods
     * type and sort.
     */
    @Inject
    IOrgHotGoodsLinkService _orgHostGoodsLinkService;

    /**
     * Used only to confirm that a group exists before its goods are paged.
     */
    @Inject
    IGroupInfoService _groupInfoService;

    /**
     * Main source of goods entities, price lists and gift bag links, keyed by goods id and goods
     * type.
     */
    @Inject
    IProductService _productService;

    /**
     * Supplies one page of group links and the total link count for the group.
     */
    @Inject
    IGroupGoodsLinkService _groupGoodsLinkService;

    /**
     * Used only for the single price lookup behind a gift bag item's old price.
     */
    @Inject
    IGoodsPriceService _goodsPriceService;

    @POST
    @Path("/find")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse findProduct(@Context HttpRequest request,
                                    @Context HttpResponse response,
                                    @HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                    String queryString) {
        // Starts as success with an empty message, so early returns that give back msg unchanged
        // report success with no goods.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // The token is resolved to the org user whose corp id scopes the search; when this
            // returns null, msg is returned as that call left it.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String goodsName = queryObj.getString("goodsName");
            // A missing or empty goodsName is not an error: the success code and empty message are
            // set again and no goods are added.
            if (StringUtils.isEmpty(goodsName)) {
                msg.setCode(0L);
                msg.setMsg("");
                return msg;
            }

            // The search runs inside the caller's corp, so the same name in another corp is never
            // matched.
            List<OrgPdServiceEntity> goodsList = _productService.findPdByName(orgUser.getCorpId(), goodsName);
            // A null result also comes back as success with no entries.
            if (goodsList == null) {
                return msg;
            }

            for (OrgPdServiceEntity pd : goodsList) {
                OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO(pd);

                // 拷贝价格信息
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(pd.getId(), GoodsTypeEnum.service.getIndex());
                vo.CopyPriceInfo(priceList);

                msg.getData().add(vo);
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    @POST
    @Path("/hot/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getHotProductsList(@Context HttpRequest request,
                                           @Context HttpResponse response,
                                           @HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                           String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // Needs no token; the org to read comes from orgId and orgType in the body, and both
            // are required.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            if (orgId == null || orgType == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            List<OrgHotGoodsLinkEntity> hotGoodsLinkList = _orgHostGoodsLinkService.getHotGoods(orgId, orgType);
            // An empty or null hot list returns ListMsgResponse.FAIL with a code argument of 0 and
            // an empty message, not the msg built above.
            if (hotGoodsLinkList == null || hotGoodsLinkList.isEmpty()) {
                return ListMsgResponse.FAIL(0L, "");
            }

            for (OrgHotGoodsLinkEntity hotLink : hotGoodsLinkList) {
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId()
                        , hotLink.getGoodsType());
                // A link whose goods no longer resolve is logged and left out, so the list may
                // hold fewer entries than there are links.
                if (goodsInfoEntity == null) {
                    GlobalServiceImpl.ErrorLogger.error("hot goodsInfo: {} {} is null", hotLink.getGoodsId()
                            , hotLink.getGoodsType());
                    continue;
                }
                // 拷贝价格信息
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(hotLink.getGoodsId()
                        , hotLink.getGoodsType());

                // Values are layered in order: entity fields first, then link fields, then prices,
                // then the link's sort value for client ordering.
                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                infoVO.copyInfo(hotLink);
                infoVO.CopyPriceInfo(priceList);
                infoVO.setSort(hotLink.getSort());
                msg.getData().add(infoVO);
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }
    
    @POST
    @Path("/group/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getGroupProductsList(@Context HttpRequest request,
                                          @Context HttpResponse response,
                                          @HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                          String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // pageNo and pageSize are optional and are passed to the cache lookup as read, null
            // included; orgId, orgType and groupId are required.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long groupId = queryObj.getLong("groupId");
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");

            if (orgId == null || orgType == null || groupId == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            GroupInfoEntity groupInfo = _groupInfoService.getGroup(groupId);
            // An unknown group gets code -1, which lets the caller tell it apart from an existing
            // group with no goods.
            if (groupInfo == null) {
                msg.setCode(-1L);
                msg.setMsg("没有该分组");
                return msg;
            }

            List<GroupGoodsLinkEntity> groupGoodsLinkList = _groupGoodsLinkService.getGroupGoodsFromCache(groupId
                    , pageNo, pageSize);

            // An empty page, for example one past the last page, returns FAIL with code argument 0
            // and an empty message.
            if (groupGoodsLinkList == null || groupGoodsLinkList.isEmpty()) {
                return ListMsgResponse.FAIL(0L, "");
            }

            // count is the group's total from getGroupGoodsCount, not the size of this page. With
            // 25 goods in a group and a page size of 10, count is 25 while data holds at most 10
            // entries, and fewer if some goods fail to resolve.
            msg.setCount(_groupGoodsLinkService.getGroupGoodsCount(groupId));

            for (GroupGoodsLinkEntity hotLink : groupGoodsLinkList) {
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId()
                        , hotLink.getGoodsType());
                if (goodsInfoEntity == null) {
                    GlobalServiceImpl.ErrorLogger.error("group goodsInfo: {} {} is null", hotLink.getGoodsId()
                            , hotLink.getGoodsType());

                    continue;
                }
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(hotLink.getGoodsId()
                        , hotLink.getGoodsType());

                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                // Prices are copied before link fields here, the reverse of the hot list order.
                infoVO.CopyPriceInfo(priceList);
                infoVO.copyInfo(hotLink);
                infoVO.setSort(hotLink.getSort());
                msg.getData().add(infoVO);
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }
    
    @POST
    @Path("/Info")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getProductInfo(@Context HttpRequest request,
                                      @Context HttpResponse response,
                                      @HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                      String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // Both goodsId and goodsType are required, because goods are keyed by the pair.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long goodsId = queryObj.getLong("goodsId");
            Integer goodsType = queryObj.getInteger("goodsType");
            if (goodsId == null || goodsType == null) {
                // Returns a ListMsgResponse failure from this object endpoint; the declared
                // MsgResponse return type allows either.
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goodsId, goodsType);
            if (goodsInfoEntity == null) {
                GlobalServiceImpl.ErrorLogger.error("info goodsInfo: {} {} is null", goodsId
                        , goodsType);
                // A missing item gets code -10, separate from the -100 used for an unsupported
                // entity type.
                msg.setCode(-10L);
                msg.setMsg("产品不存在");
                return msg;
            }

            // The view is chosen by the entity's runtime class, tested in this order with the
            // first match winning: service module, product, gift bag series.
            if (goodsInfoEntity instanceof OrgPdServiceEntity) { // 模块
                OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO((OrgPdServiceEntity)goodsInfoEntity);

                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(goodsId, goodsType);
                vo.CopyPriceInfo(priceList);

                msg.setData(vo);
            } else if (goodsInfoEntity instanceof OrgProductEntity) { // 商品
                // Product entities are returned without a price list lookup, unlike the other two
                // kinds.
                OrgProductDescInfoVO pvo = new OrgProductDescInfoVO((OrgProductEntity)goodsInfoEntity);

                msg.setData(pvo);
            } else if (goodsInfoEntity instanceof GiftbagProductInfoEntity) { // 系列套餐
                GiftbagProductInfoEntity giftbag = (GiftbagProductInfoEntity)goodsInfoEntity;
                GiftbagProductInfoVO giftVo = new GiftbagProductInfoVO(giftbag);

                // Each gift bag link names one contained goods item by id and type, along with the
                // price policy and specs used to price it.
                List<GiftbagPdLinkEntity> giftBagGoodsLinkList = _productService.getGiftBagGoodsList(giftbag.getId());

                for (GiftbagPdLinkEntity giftGoodsLink : giftBagGoodsLinkList) {
                    GoodsInfoEntity goodsIfo = _productService.getGoodsInfo(giftGoodsLink.getGoodsId()
                            , giftGoodsLink.getGoodsType());

                    // An unresolved item is logged and skipped but stays in the list, so it
                    // reaches copyGoodsList without a name or old price.
                    if (goodsIfo == null) {
                        GlobalServiceImpl.ErrorLogger.error("套餐 {} {} 没有产品:{}-{}", giftbag.getId(),giftbag.getName(),
                                giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType());
                        continue;
                    }

                    // The link entities are changed in place, so the name and old price set here
                    // are what copyGoodsList reads.
                    giftGoodsLink.setGoodsName(goodsIfo.getName());
                    // The old price is looked up with the link's own price policy and specs and a
                    // fixed last argument of 1.
                    GoodsPriceEntity oldPrice  = _goodsPriceService.getGoodPrice(giftGoodsLink.getGoodsId()
                            , giftGoodsLink.getGoodsType(), giftGoodsLink.getPricePolicy(),
                            giftGoodsLink.getSpecs(), 1);
                    giftGoodsLink.setOldPrice(oldPrice);
                }

                giftVo.copyGoodsList(giftBagGoodsLinkList);

                msg.setData(giftVo);
            } else {
                // Any other GoodsInfoEntity subtype gets code -100 and no data.
                msg.setCode(-100L);
                msg.setMsg("不支持的商品");
            }

            return msg;
        } catch (Exception e) {
            // Any exception, such as malformed JSON in queryString, is logged with its stack trace
            // and answered with the system error code.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }
}
