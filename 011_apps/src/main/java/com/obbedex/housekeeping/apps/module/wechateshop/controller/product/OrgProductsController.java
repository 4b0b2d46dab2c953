/*
 * Serves the WeChat shop's product endpoints for an organisation: search by name, the hot list,
 * one group's paged goods, and the detail of one item. Each method parses a JSON body and loads
 * goods entities through the product service. It wraps each entity in a view object and adds
 * price, activity and limited-time-buy data before returning it inside a MsgResponse subclass. The
 * list methods skip goods that cannot be loaded and goods whose status is set to anything other
 * than 1. Every method starts from a success response with code 0 and turns any exception into the
 * system-error code; only findProduct checks the Authorization token.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.product;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IActivity4AppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GiftbagProductInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GoodsBriefInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.OrgPdServiceDescInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.OrgProductDescInfoVO;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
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
@Produces({"application/json"})
public class OrgProductsController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(OrgProductsController.class);

    // Supplies the hot-goods links (goods id, goods type and sort) that getHotProductsList walks.
    @Inject
    IOrgHotGoodsLinkService _orgHostGoodsLinkService;
    @Inject
    IGroupInfoService _groupInfoService;
    // Supplies one group's goods links page by page, and the group's total link count, for
    // getGroupProductsList.
    @Inject
    IGroupGoodsLinkService _groupGoodsLinkService;
    // Used only to look up the price of each item inside a giftbag in getProductInfo.
    @Inject
    IGoodsPriceService _goodsPriceService;
    // Resolves the general activity and the limited-time-buy activity attached to a goods id and
    // type.
    @Inject
    IActivity4AppLogic _activityLogic;

    @POST
    @Path("/find")
    @Produces("application/json")
    public MsgResponse findProduct(@Context HttpRequest request, @Context HttpResponse response,
                                          @HeaderParam("Authorization") String token, String queryString){

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The token check is handed msg, so when it returns null the method returns msg
            // exactly as that check left it.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if(orgUser == null)
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String goodsName = queryObj.getString("goodsName");
            // An empty or missing name returns a success with an empty list instead of searching.
            if(StringUtils.isEmpty(goodsName)){
                msg.setCode(0L);
                msg.setMsg("");
                return msg;
            }

            // Service entities and giftbags share the GoodsInfoEntity base, so both searches merge
            // into one list, services first and then giftbags; a null or empty result adds
            // nothing.
            List<GoodsInfoEntity> goodsList = Lists.newArrayList();
            List<OrgPdServiceEntity> pdgoodsList = _productService.findPdByName(orgUser.getCorpId(), goodsName);
            if(pdgoodsList != null && pdgoodsList.size() > 0){
                goodsList.addAll(pdgoodsList);
            }
            List<GiftbagProductInfoEntity> giftList = _productService.findGiftByName(orgUser.getCorpId(), goodsName);
            if(giftList != null && giftList.size() > 0){
                goodsList.addAll(giftList);
            }
            // No match is still a success, with code 0 and an empty data list.
            if(goodsList.isEmpty())
                return msg;

            // Unlike the hot and group lists, this loop does no status check, so offline goods
            // found by name are returned too.
            for (GoodsInfoEntity pd : goodsList) {
                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(pd);
                // Price and activity lookups derive the goods type from each entity.
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(pd.getId(), GoodsTypeEnum.getGoodsType(pd));
                infoVO.copyPriceInfo(priceList);

                ActivityInfoEntity goodsActivityInfo = _activityLogic.isGoodsJoinActivity(pd.getId(), GoodsTypeEnum.getGoodsType(pd));
                infoVO.copyActivityInfo(goodsActivityInfo);

                // 加入限时购信息
                LimitBuyActivityEntity limitBuyActivityEntity = _activityLogic.getLimitBuyActivityInfo(pd.getId(), GoodsTypeEnum.getGoodsType(pd), System.currentTimeMillis());
                infoVO.copyLimitBuyActivity(limitBuyActivityEntity);

                msg.getData().add(infoVO);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        // findProduct has no return inside its try, so the success path and the error path both
        // leave here.
        return msg;
    }

    /***
     * 获取热销商品列表
     */
    @POST
    @Path("/hot/getlist")
    @Produces("application/json")
    public MsgResponse getHotProductsList(@Context HttpRequest request, @Context HttpResponse response,
                                         @HeaderParam("Authorization") String token, String queryString){
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both orgId and orgType are required; a missing one returns a parameter-error failure
            // before any lookup.
            if(orgId == null || orgType == null){
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }
            List<OrgHotGoodsLinkEntity> hotGoodsLinkList = _orgHostGoodsLinkService.getHotGoods(orgId, orgType);
            // An empty hot list is answered by FAIL built with code 0, the same code that success
            // uses.
            if(hotGoodsLinkList == null || hotGoodsLinkList.isEmpty())
                return ListMsgResponse.FAIL(0L, "");

            for(OrgHotGoodsLinkEntity hotLink : hotGoodsLinkList){
                // Each link names a goods id and type, and the entity is reloaded per link. A link
                // whose goods cannot be loaded is written to the error logger and skipped, so it
                // does not fail the whole list.
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
                if(goodsInfoEntity == null){
                    GlobalServiceImpl.ErrorLogger.error("hot goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
                    continue;
                }
                // 如果商品下线 跳过
                if(goodsInfoEntity.getNstatus() != null && goodsInfoEntity.getNstatus() != 1){
                    logger.warn("产品:{} 已经下线", goodsInfoEntity.getName());
                    continue;
                }

                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(hotLink.getGoodsId(), hotLink.getGoodsType());
                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                // The type is taken from the link rather than the entity, so the view carries the
                // type the hot list was configured with.
                infoVO.setGoodsType(hotLink.getGoodsType());
                infoVO.setSort(hotLink.getSort());

                infoVO.copyPriceInfo(priceList);
                infoVO.setSort(hotLink.getSort());

                // 加入活动信息
                ActivityInfoEntity goodsActivityInfo = _activityLogic.isGoodsJoinActivity(hotLink.getGoodsId(), hotLink.getGoodsType());
                infoVO.copyActivityInfo(goodsActivityInfo);

                // 加入限时购信息
                LimitBuyActivityEntity limitBuyActivityEntity = _activityLogic.getLimitBuyActivityInfo(hotLink.getGoodsId(), hotLink.getGoodsType(), System.currentTimeMillis());
                infoVO.copyLimitBuyActivity(limitBuyActivityEntity);

                // Items come out in the order of the link list; the link's sort value travels on
                // each view for the client.
                msg.getData().add(infoVO);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

    /***
     * 获取分组商品
     */
    @POST
    @Path("/group/getlist")
    @Produces("application/json")
    public MsgResponse getGroupProductsList(@Context HttpRequest request, @Context HttpResponse response,
                                          @HeaderParam("Authorization") String token, String queryString){
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long groupId = queryObj.getLong("groupId");
            // pageNo and pageSize are optional and are passed to the cached lookup even when null.
            Integer pageNo = queryObj.getInteger("pageNo");
            Integer pageSize = queryObj.getInteger("pageSize");
            if(orgId == null || orgType == null || groupId == null){
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            GroupInfoEntity groupInfo = _groupInfoService.getGroup(groupId);
            // An unknown group id gets code -1 with a message. This differs from the
            // missing-parameter case, which uses FAIL.
            if(groupInfo == null){
                msg.setCode(-1L);
                msg.setMsg("没有该分组");
                return msg;
            }

            List<GroupGoodsLinkEntity> groupGoodsLinkList = _groupGoodsLinkService.getGroupGoodsFromCache(groupId, pageNo, pageSize);
            // An empty page is answered by FAIL with code 0, as in the hot list.
            if(groupGoodsLinkList == null || groupGoodsLinkList.isEmpty())
                return ListMsgResponse.FAIL(0L, "");

            // The count is the group's total link count, not the size of this page, and it
            // includes goods skipped below. For example, a page of 10 links with 2 offline goods
            // returns 8 items alongside the full total.
            msg.setCount(_groupGoodsLinkService.getGroupGoodsCount(groupId));

            for(GroupGoodsLinkEntity hotLink : groupGoodsLinkList){
                GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
                if (goodsInfoEntity == null){
                    GlobalServiceImpl.ErrorLogger.error("group goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
                    continue;
                }
                // 如果商品下线 跳过
                if(goodsInfoEntity.getNstatus() != null && goodsInfoEntity.getNstatus() != 1){
                    logger.warn("产品:{} 已经下线", goodsInfoEntity.getName());
                    continue;
                }
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(hotLink.getGoodsId(), hotLink.getGoodsType());
                GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
                infoVO.copyPriceInfo(priceList);
                // The sort value comes from the group link, so the client can order items within
                // the group.
                infoVO.setSort(hotLink.getSort());

                // 加入活动信息
                ActivityInfoEntity joinActivityInfo = _activityLogic.isGoodsJoinActivity(hotLink.getGoodsId(), hotLink.getGoodsType());
                infoVO.copyActivityInfo(joinActivityInfo);

                // 加入限时购信息
                LimitBuyActivityEntity limitBuyActivityEntity = _activityLogic.getLimitBuyActivityInfo(hotLink.getGoodsId(), hotLink.getGoodsType(), System.currentTimeMillis());
                infoVO.copyLimitBuyActivity(limitBuyActivityEntity);

                msg.getData().add(infoVO);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

    /***
     * 获取商品详情
     */
    @POST
    @Path("/Info")
    @Produces("application/json")
    public MsgResponse getProductInfo(@Context HttpRequest request, @Context HttpResponse response,
                                          @HeaderParam("Authorization") String token, String queryString){
        // An object response is used because a single item is returned. The missing-parameter path
        // returns a ListMsgResponse instead, which the MsgResponse return type allows.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long goodsId = queryObj.getLong("goodsId");
            Integer goodsType = queryObj.getInteger("goodsType");
            if(goodsId == null || goodsType == null){
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goodsId, goodsType);
            // An id and type that resolve to nothing get code -10 and are logged with the request
            // values.
            if(goodsInfoEntity == null){
                GlobalServiceImpl.ErrorLogger.error("info goodsInfo: {} {} is null", goodsId, goodsType);
                msg.setCode(-10L);
                msg.setMsg("产品不存在");
                return msg;
            }
            // The first matching runtime type picks the view. Service items get only a price list.
            // Products get activity and limited-time-buy data but no price list. Giftbags get
            // their item list and activity data.
            if(goodsInfoEntity instanceof OrgPdServiceEntity){
                OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO((OrgPdServiceEntity)goodsInfoEntity);
                List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(goodsId, goodsType);
                vo.copyPriceInfo(priceList);
                msg.setData(vo);
            }else if(goodsInfoEntity instanceof OrgProductEntity){
                OrgProductDescInfoVO pvo = new OrgProductDescInfoVO((OrgProductEntity)goodsInfoEntity);

                // 加入活动信息
                ActivityInfoEntity joinActivityInfo = _activityLogic.isGoodsJoinActivity(goodsId, goodsType);
                pvo.copyActivityInfo(joinActivityInfo);

                // 加入限时购信息
                LimitBuyActivityEntity limitBuyActivityEntity = _activityLogic.getLimitBuyActivityInfo(goodsId, goodsType, System.currentTimeMillis());
                pvo.copyLimitBuyActivity(limitBuyActivityEntity);

                msg.setData(pvo);
            }else if(goodsInfoEntity instanceof GiftbagProductInfoEntity){

                GiftbagProductInfoEntity giftbag = (GiftbagProductInfoEntity)goodsInfoEntity;
                GiftbagProductInfoVO giftVo = new GiftbagProductInfoVO(giftbag);
                // A giftbag's items are link records. Each is filled in place with the item's name
                // and a price, looked up by goods id, type, price policy and specs, and the whole
                // list is then copied into the view.
                List<GiftbagPdLinkEntity> giftBagGoodsLinkList = _productService.getGiftBagGoodsList(giftbag.getId());
                // A null link list throws here and is reported through the catch block as a system
                // error.
                for(GiftbagPdLinkEntity giftGoodsLink : giftBagGoodsLinkList){
                    GoodsInfoEntity goodsIfo = _productService.getGoodsInfo(giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType());
                    // A missing item is logged and skipped but stays in the list, so it reaches
                    // copyGoodsList without the name or price this loop would set.
                    if(goodsIfo == null){
                        GlobalServiceImpl.ErrorLogger.error("套餐 {} {} 没有产品:{}-{}", giftbag.getId(), giftbag.getName(), giftGoodsLink.getGoodsId(),giftGoodsLink.getGoodsType());
                        continue;
                    }
                    giftGoodsLink.setGoodsName(goodsIfo.getName());
                    GoodsPriceEntity oldPrice = _goodsPriceService.getGoodPrice(giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType(), giftGoodsLink.getPricePolicy(), giftGoodsLink.getSpecs(),1);
                    giftGoodsLink.setOldPrice(oldPrice);
                }
                giftVo.copyGoodsList(giftBagGoodsLinkList);

                // 加入活动信息
                ActivityInfoEntity joinActivityInfo = _activityLogic.isGoodsJoinActivity(giftbag.getId(), GoodsTypeEnum.giftbag.getIndex());
                giftVo.copyActivityInfo(joinActivityInfo);

                msg.setData(giftVo);
            }else{
                // Any other entity type gets code -100 and no data.
                msg.setCode(-100L);
                msg.setMsg("不支持的商品");
                return msg;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        // Each branch that sets data falls out of the try to this line, as does the error path.
        return msg;
    }
}
