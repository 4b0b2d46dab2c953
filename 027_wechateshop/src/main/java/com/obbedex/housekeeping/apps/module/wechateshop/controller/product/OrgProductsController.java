/*
 * Exposes the WeChat shop's product endpoints for an organisation: name search, hot goods, paged
 * group goods and single-goods detail. Each handler parses a JSON body, loads goods through
 * IProductService by id and type, and converts them into view objects that carry price lists and,
 * for list entries, any buy-give activity whose bought goods is that item. Only the search
 * endpoint resolves the caller from the Authorization token and uses that user's corporation id;
 * the others take organisation or goods ids from the body. Every handler starts from a code-0
 * response and turns any exception into a logged system-error response.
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
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBuyGiveActivityService;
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
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/org/products")
@Produces(MediaType.APPLICATION_JSON)
public class OrgProductsController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgProductsController.class);
    /**
     * Supplies the organisation's hot-goods links, each read here for goods id, goods type and
     * sort value.
     */
    @Inject
    IOrgHotGoodsLinkService _orgHostGoodsLinkService;
    @Inject
    IGroupInfoService _groupInfoService;
    @Inject
    IProductService _productService;
    @Inject
    IGroupGoodsLinkService _groupGoodsLinkService;
    /**
     * Used only by the gift-bag branch of getProductInfo to price each bundled goods item.
     */
    @Inject
    IGoodsPriceService _goodsPriceService;
    /**
     * Queried for each listed goods to attach a buy-give activity in which that goods is the item
     * bought.
     */
    @Inject
    IBuyGiveActivityService _buyGiveActivityService;
    @Inject
    IActiveGiveGoodsLinkService _activityGoodsLinkService;
    @POST
    @Path("/find")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse findProduct(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // When the token yields no WeChat user, msg is returned in whatever state it holds
            // after the check.
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String goodsName = queryObj.getString("goodsName");
            // An empty or missing name is not an error: the client gets code 0 with an empty list
            // instead of a search result.
            if (StringUtils.isEmpty(goodsName)) {
                msg.setCode(0L);
                msg.setMsg("");
                return msg;
            }
            List<OrgPdServiceEntity> goodsList = _productService.findPdByName(orgUser.getCorpId(),goodsName);
            if (goodsList == null) {
                return msg;
            }
            // Prices and activity are read with the service type index for every result, because
            // findPdByName returns service entities; e.g. a match with id 12 is priced through
            // getGoodsPriceList(12, service index).
            for (OrgPdServiceEntity pd : goodsList) {
                OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO(pd);
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(pd.getId(), GoodsTypeEnum.service.getIndex());
                vo.copyPriceInfo(priceList);

                BuyGiveActivityEntity buyGiveA = _buyGiveActivityService.getActiveByBuyGoods(pd.getId(), GoodsTypeEnum.service.getIndex());
                vo.copyActivityInfo(buyGiveA);
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
    //获取机构热销商品列表
    @POST
    @Path("/hot/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getHotProductsList(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            if (orgId == null || orgType == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }
            List<OrgHotGoodsLinkEntity> hotGoodsLinkList = _orgHostGoodsLinkService.getHotGoods(orgId, orgType);
            // No hot goods yields ListMsgResponse.FAIL(0L, "") rather than the prepared msg, so
            // the caller gets a separate response object.
            if (hotGoodsLinkList == null || hotGoodsLinkList.isEmpty()) {
                return ListMsgResponse.FAIL(0L, "");
            }

            // Links whose goods can't be found are written to the shared error logger and skipped,
            // so the result can be shorter than the link list; each kept entry takes its goods
            // type, link fields, prices, sort value and activity.
            for (OrgHotGoodsLinkEntity hotLink : hotGoodsLinkList) {
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
                if (goodsInfoEntity == null) {
                    GlobalServiceImpl.ErrorLogger.error("hot goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
                    continue;
                }
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(hotLink.getGoodsId(), hotLink.getGoodsType());
                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                infoVO.setGoodsType(hotLink.getGoodsType());
                infoVO.copyInfo(hotLink);
                infoVO.copyPriceInfo(priceList);
                infoVO.setSort(hotLink.getSort());

                BuyGiveActivityEntity buyGiveA = _buyGiveActivityService.getActiveByBuyGoods(hotLink.getGoodsId(), hotLink.getGoodsType());
                infoVO.copyActivityInfo(buyGiveA);
                msg.getData().add(infoVO);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    //获取机构分组商品列表
    @POST
    @Path("/group/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getGroupProductsList(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long groupId = queryObj.getLong("groupId");
            // pageNo and pageSize are not validated; they go to getGroupGoodsFromCache exactly as
            // read, null included.
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");

            if (orgId == null || orgType == null || groupId == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }
            // The group must exist, otherwise code -1 is returned before any goods are read.
            GroupInfoEntity groupInfo = _groupInfoService.getGroup(groupId);
            if (groupInfo == null) {
                msg.setCode(-1L);
                msg.setMsg("没有该分组");
                return msg;
            }

            // The page of links comes from the cache lookup, while the count below is read
            // separately by group id only.
            List<GroupGoodsLinkEntity> groupGoodsLinkList = _groupGoodsLinkService.getGroupGoodsFromCache(groupId, pageNo, pageSize);
            if (groupGoodsLinkList == null || groupGoodsLinkList.isEmpty()) {
                return ListMsgResponse.FAIL(0L, "");
            }

            // The count is the group total, not the page length; e.g. a group of 25 goods reports
            // 25 whatever this page holds, and entries skipped below do not lower it.
            msg.setCount(_groupGoodsLinkService.getGroupGoodsCount(groupId));
            for (GroupGoodsLinkEntity hotLink : groupGoodsLinkList) {
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
                if (goodsInfoEntity == null) {
                    GlobalServiceImpl.ErrorLogger.error("group goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
                    continue;
                }
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(hotLink.getGoodsId(), hotLink.getGoodsType());
                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                infoVO.copyPriceInfo(priceList);
                infoVO.copyInfo(hotLink);
                infoVO.setSort(hotLink.getSort());

                BuyGiveActivityEntity buyGiveA = _buyGiveActivityService.getActiveByBuyGoods(hotLink.getGoodsId(), hotLink.getGoodsType());
                infoVO.copyActivityInfo(buyGiveA);
                msg.getData().add(infoVO);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    @POST
    @Path("/Info")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getProductInfo(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try
        {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long goodsId = queryObj.getLong("goodsId");
            Integer goodsType = queryObj.getInteger("goodsType");

            if(goodsId == null || goodsType == null)
            {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }
            
            
            GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goodsId, goodsType);
            // A missing item is logged and answered with code -10, which the client can tell apart
            // from the bad-parameter failure.
            if (goodsInfoEntity == null) {
                GlobalServiceImpl.ErrorLogger.error("info goodsInfo: {} {} is null", goodsId, goodsType);
                msg.setCode(-10L);
                msg.setMsg("产品不存在");
                return msg;
            }

            // Service goods get their price list, plain products are returned without prices, and
            // gift bags have their contents resolved below.
            if (goodsInfoEntity instanceof OrgPdServiceEntity) {
                OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO((OrgPdServiceEntity) goodsInfoEntity);
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(goodsId, goodsType);
                vo.copyPriceInfo(priceList);
                msg.setData(vo);
            }
            else if(goodsInfoEntity instanceof OrgProductEntity)
            {
                OrgProductDescInfoVO pvo = new OrgProductDescInfoVO((OrgProductEntity) goodsInfoEntity);
                msg.setData(pvo);
            }
            else if (goodsInfoEntity instanceof GiftbagProductInfoEntity) {

                GiftbagProductInfoEntity giftbag = (GiftbagProductInfoEntity) goodsInfoEntity;
                GiftbagProductInfoVO giftVo = new GiftbagProductInfoVO(giftbag);
                List<GiftbagPdLinkEntity> giftBagGoodsLinkList = _productService.getGiftBagGoodsList(giftbag.getId());
                // Each bundled link is filled in place with its goods name and a price looked up
                // by goods id, type, price policy and specs. Links whose goods are missing are
                // logged and skipped, yet still reach copyGoodsList without a name or price.
                for (GiftbagPdLinkEntity giftGoodsLink : giftBagGoodsLinkList) {
                    GoodsInfoEntity goodsIfo = _productService.getGoodsInfo(giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType());
                    if (goodsIfo == null) {
                        GlobalServiceImpl.ErrorLogger.error("套餐 {} {} 没有产品:{}-{}", giftbag.getId(), giftbag.getName(), giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType());
                        continue;
                    }
                    giftGoodsLink.setGoodsName(goodsIfo.getName());
                    GoodsPriceEntity oldPrice = _goodsPriceService.getGoodPrice(giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType(), giftGoodsLink.getPricePolicy(), giftGoodsLink.getSpecs(), 1);
                    giftGoodsLink.setOldPrice(oldPrice);
                }
                giftVo.copyGoodsList(giftBagGoodsLinkList);
                msg.setData(giftVo);
            }
            else
            {
                // Any other goods class returns code -100 with no data.
                msg.setCode(-100L);
                msg.setMsg("不支持的商品");
            }
            return msg;
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
}
