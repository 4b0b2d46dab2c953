/*
 * Offers product browsing for WeChat users of an organization: a name search across service
 * products and gift bags, the organization's hot goods, a paged goods group, and a single goods
 * detail view. Each endpoint parses a JSON body and resolves goods details through the shared
 * product service. It then attaches price lists and any buy-give activity to view objects, and
 * returns code 0 on success or the system-error code when an exception escapes. In the list
 * endpoints, link entries whose goods details no longer resolve are logged to the global error
 * logger and skipped, so lists can come back shorter than their links. Only the search endpoint
 * checks the user token; the other three trust the ids in the body.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.product;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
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
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBuyGiveActivityService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupInfoService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IOrgHotGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/org/products")
@Produces("application/json")
public class OrgProductsController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgProductsController.class);

    /**
     * Supplies the organization's hot goods links read by getHotProductsList.
     */
    @Inject
    IOrgHotGoodsLinkService _orgHostGoodsLinkService;

    /**
     * Confirms a group exists before its goods are listed.
     */
    @Inject
    IGroupInfoService _groupInfoService;

    /**
     * Reads one page of a group's goods links from cache, and the group's total goods count.
     */
    @Inject
    IGroupGoodsLinkService _groupGoodsLinkService;

    /**
     * Used only for gift-bag members, to fetch a price for a specific price policy and specs.
     */
    @Inject
    IGoodsPriceService _goodsPriceService;

    /**
     * Looks up the buy-give activity for the goods being shown. Its result goes to the view
     * objects without a null check here.
     */
    @Inject
    IBuyGiveActivityService _buyGiveActivityService;

    @Inject
    IActiveGiveGoodsLinkService _activityGoodsLinkService;


    /**
     * 查找商品
     */
    @POST
    @Path("/find")
    @Produces("application/json")
    public MsgResponse findProduct(@Context HttpRequest request,
                                   @Context HttpResponse response,
                                   @HeaderParam("Authorization") String token,
                              String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // Search requires a valid user, because the corp id used to scope the search comes
            // from that user.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);


            String goodsName = queryObj.getString("goodsName");
            // An empty or missing name returns success with no results, not an error.
            if (StringUtils.isEmpty(goodsName)) {
                msg.setCode(0L);
                msg.setMsg("");
                return msg;
            }

            List<GoodsInfoEntity> goodsList = Lists.newArrayList();

            // Both searches are scoped to the user's corp id, and service products come before
            // gift bags in the combined list.
            List<OrgPdServiceEntity> pdgoodsList = _productService.findPdByName(orgUser.getCorpId(), goodsName);
            if (pdgoodsList != null && pdgoodsList.size() > 0) {
                goodsList.addAll(pdgoodsList);
            }

            List<GiftbagProductInfoEntity> giftList = _productService.findGiftByName(orgUser.getCorpId(), goodsName);
            if (giftList != null && giftList.size() > 0) {
                goodsList.addAll(giftList);
            }

            // Nothing found in either search returns success with an empty list.
            if (goodsList.isEmpty()) {
                return msg;
            }

            for (GoodsInfoEntity pd : goodsList) {
                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(pd);
                // Prices and the buy-give activity are looked up with the gift-bag goods type for
                // gift-bag results and the service goods type otherwise.
                Integer goodsType = pd instanceof GiftbagProductInfoEntity
                        ? GoodsTypeEnum.giftbag.getIndex() : GoodsTypeEnum.service.getIndex();
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(pd.getId(), goodsType);
                infoVO.copyPriceInfo(priceList);

                BuyGiveActivityEntity buyGiveA =
                        _buyGiveActivityService.getActiveByBuyGoods(pd.getId(), goodsType);
                infoVO.copyActivityInfo(buyGiveA);
                // Each result gets its own price list and activity lookup, so the number of
                // service calls grows with the number of results.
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

    /**
     * 获取热销商品
     */
    @POST
    @Path("/hot/getlist")
    @Produces("application/json")
    public MsgResponse getHotProductsList(@Context HttpRequest request,
                              @Context HttpResponse response,
                              @HeaderParam("Authorization") String token,
                              String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both orgId and orgType are required; if either is missing, the parameter error is
            // returned before any lookup.
            if (orgId == null || orgType == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            List<OrgHotGoodsLinkEntity> hotGoodsLinkList = _orgHostGoodsLinkService.getHotGoods(orgId, orgType);
            if (hotGoodsLinkList == null || hotGoodsLinkList.isEmpty()) {
                // No hot goods ends the call through FAIL(0L, "") instead of the prepared msg,
                // unlike search, which returns msg when nothing is found.
                return ListMsgResponse.FAIL(0L, "");
            }

            for (OrgHotGoodsLinkEntity hotLink : hotGoodsLinkList) {
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
                // A hot link whose goods no longer resolve is logged and skipped, and no price or
                // activity lookup is made for it.
                if (goodsInfoEntity == null) {
                    GlobalServiceImpl.ErrorLogger.error("hot goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
                    continue;
                }

                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(hotLink.getGoodsId(), hotLink.getGoodsType());

                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                // The goods type is taken from the link. The sort is set both before and after
                // copyPriceInfo, so the link's sort is the final value either way.
                infoVO.setGoodsType(hotLink.getGoodsType());
                infoVO.setSort(hotLink.getSort());
                infoVO.copyPriceInfo(priceList);
                infoVO.setSort(hotLink.getSort());

                BuyGiveActivityEntity buyGiveA =
                        _buyGiveActivityService.getActiveByBuyGoods(hotLink.getGoodsId(), hotLink.getGoodsType());
                infoVO.copyActivityInfo(buyGiveA);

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

    /**
     * 获取商圈特定商品列表
     */
    @POST
    @Path("/group/getlist")
    @Produces("application/json")
    public MsgResponse getGroupProductsList(@Context HttpRequest request,
                                          @Context HttpResponse response,
                                          @HeaderParam("Authorization") String token,
                                          String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long groupId = queryObj.getLong("groupId");
            // pageNo and pageSize are not checked and go to the cache lookup as they are, possibly
            // null.
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");
            if (orgId == null || orgType == null || groupId == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            // A missing group returns -1 before any of its goods are read.
            GroupInfoEntity groupInfo = _groupInfoService.getGroup(groupId);
            if (groupInfo == null) {
                msg.setCode(-1L);
                msg.setMsg("没有该分组");
                return msg;

            }


            List<GroupGoodsLinkEntity> groupGoodsLinkList=
                    _groupGoodsLinkService.getGroupGoodsFromCache(groupId, pageNo, pageSize);
            // An empty page returns through FAIL(0L, "") before the total count is set.
            if (groupGoodsLinkList == null || groupGoodsLinkList.isEmpty()) {
                return ListMsgResponse.FAIL(0L, "");
            }

            // count holds the group's total goods, while data holds only this page's resolved
            // items. For example, 25 goods with pageSize 10 gives count 25 and at most 10 items,
            // fewer if some goods fail to resolve.
            msg.setCount(_groupGoodsLinkService.getGroupGoodsCount(groupId));

            for (GroupGoodsLinkEntity hotLink : groupGoodsLinkList) {
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
                // A group link whose goods no longer resolve is logged and skipped, but it still
                // counts toward the total set above.
                if (goodsInfoEntity == null) {
                    GlobalServiceImpl.ErrorLogger.error("group goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
                    continue;
                }

                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(hotLink.getGoodsId(), hotLink.getGoodsType());
                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                infoVO.copyPriceInfo(priceList);
                infoVO.setSort(hotLink.getSort());

                BuyGiveActivityEntity buyGiveA =
                        _buyGiveActivityService.getActiveByBuyGoods(hotLink.getGoodsId(), hotLink.getGoodsType());
                infoVO.copyActivityInfo(buyGiveA);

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

    /**
     * 获取商品详情
     */
    @POST
    @Path("/Info")
    @Produces("application/json")
    public MsgResponse getProductInfo(@Context HttpRequest request,
                                      @Context HttpResponse response,
                                      @HeaderParam("Authorization") String token,
                                      String queryString) {
        // The detail endpoint answers with a single view object instead of a list.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Long goodsId = queryObj.getLong("goodsId");
            Integer goodsType = queryObj.getInteger("goodsType");
            // goodsId and goodsType are both required.
            if (goodsId == null || goodsType == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }


            // goodsType selects which goods getGoodsInfo returns, and the runtime class of the
            // result then selects the view built below.
            GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goodsId, goodsType);
            if (goodsInfoEntity == null) {
                GlobalServiceImpl.ErrorLogger.error("info goodsInfo: {} {} is null", goodsId, goodsType);
                msg.setCode(-10L);
                msg.setMsg("产品不存在");
                return msg;
            }


            // Service products get a price list but no activity, plain products get the activity
            // but no prices, and gift bags get their member goods plus the activity. Any other
            // class returns -100.
            if (goodsInfoEntity instanceof OrgPdServiceEntity) {
                OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO((OrgPdServiceEntity)goodsInfoEntity);

                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(goodsId, goodsType);
                vo.copyPriceInfo(priceList);

                msg.setData(vo);
            } else if (goodsInfoEntity instanceof OrgProductEntity) {
                OrgProductDescInfoVO pvo = new OrgProductDescInfoVO((OrgProductEntity)goodsInfoEntity);
                BuyGiveActivityEntity buyGiveA =
                        _buyGiveActivityService.getActiveByBuyGoods(goodsId, goodsType);
                pvo.copyActivityInfo(buyGiveA);
                msg.setData(pvo);
            } else if (goodsInfoEntity instanceof GiftbagProductInfoEntity) {
                GiftbagProductInfoEntity giftbag = (GiftbagProductInfoEntity)goodsInfoEntity;
                GiftbagProductInfoVO giftVo = new GiftbagProductInfoVO(giftbag);
                // Each member link is filled in place with its goods name and a price found by its
                // goods id, type, price policy and specs, with a final argument of 1.
                List<GiftbagPdLinkEntity> giftBagGoodsLinkList = _productService.getGiftBagGoodsList(giftbag.getId());

                for (GiftbagPdLinkEntity giftGoodsLink : giftBagGoodsLinkList) {
                    GoodsInfoEntity goodsIfo = _productService.getGoodsInfo(giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType());
                    // A member whose goods no longer resolve is logged and left without name or
                    // price, but it stays in the list handed to copyGoodsList.
                    if (goodsIfo == null) {
                        GlobalServiceImpl.ErrorLogger.error("套餐 {} {} 没有产品:{}-{}"
                                ,giftbag.getId(), giftbag.getName(), giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType());
                        continue;
                    }
                    giftGoodsLink.setGoodsName(goodsIfo.getName());
                    GoodsPriceEntity oldPrice = _goodsPriceService.getGoodPrice(giftGoodsLink.getGoodsId(),
                            giftGoodsLink.getGoodsType(), giftGoodsLink.getPricePolicy(), giftGoodsLink.getSpecs(), 1);
                    giftGoodsLink.setOldPrice(oldPrice);
                }

                giftVo.copyGoodsList(giftBagGoodsLinkList);

                BuyGiveActivityEntity buyGiveA =
                        _buyGiveActivityService.getActiveByBuyGoods(giftbag.getId(), GoodsTypeEnum.giftbag.getIndex());
                giftVo.copyActivityInfo(buyGiveA);

                msg.setData(giftVo);
            } else {
                // Code -100 is returned for goods that exist but are none of the three supported
                // classes.
                msg.setCode(-100L);
                msg.setMsg("不支持的商品");
                return msg;
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }
}
