/*
 * Serves JSON POST endpoints for a WeChat shop that search an organisation's goods by name, list
 * its hot goods, list one goods group page by page, and return one item's detail. Each handler
 * parses the raw request body with fastjson and loads goods through _productService. It enriches
 * each item with price rows and with any activity found by _activityLogic, then adds it to a
 * response object created with code 0 and an empty message. Any exception inside a handler is
 * logged and turns that response into a system-error code.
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
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handlers under this path share the injected services below and the _productService,
 * checkWechatUserToten and response helpers reached through AppBaseController.
 */
@NettyController
@Path("/wechateshop/org/products")
@Produces(MediaType.APPLICATION_JSON)
public class OrgProductsController extends AppBaseController {
	
	protected static final Logger logger = LoggerFactory.getLogger(OrgProductsController.class);
	
	/**
	 * Gives the ordered hot-goods links for an organisation id and type, used only by
	 * getHotProductsList.
	 */
	@Inject
	IOrgHotGoodsLinkService _orgHostGoodsLinkService;
	
	/**
	 * Used to confirm that a requested group exists before its goods are read.
	 */
	@Inject
	IGroupInfoService _groupInfoService;
	
	/**
	 * Supplies the cached, paged goods links of a group and the group's total goods count.
	 */
	@Inject
	IGroupGoodsLinkService _groupGoodsLinkService;
	
	/**
	 * Read only for gift-bag components, to attach each component's own price.
	 */
	@Inject
	IGoodsPriceService _goodsPriceService;
	
	/**
	 * Looks up the activity a goods id and type takes part in; the result is copied onto each
	 * response item.
	 */
	@Inject
	IActivity4AppLogic _activityLogic;
	
	
	/**
	 * Name search, the only handler here that requires the Authorization token; the search is
	 * limited to the corp id of the user the token resolves to.
	 */
	@POST
	@Path("/find")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse findProduct(@Context HttpRequest request, @Context HttpResponse response,
			@HeaderParam(value="Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// A null user means the token check failed, so msg is returned as it stands after that
			// call.
			OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
			if(orgUser == null) return msg;
			
			// A missing or non-object body ends in the catch block and yields the system-error
			// code.
			JSONObject queryObj =  JSONObject.parseObject(queryString);
			String goodsName = queryObj.getString("goodsName");
			
			// An empty or missing name is not an error: the reply keeps code 0 and carries no
			// entries.
			if(StringUtils.isEmpty(goodsName)) {
				msg.setCode(0L);
				msg.setMsg("");
				return msg;
			}
			// Service goods are added first and gift bags after them, so results keep that order
			// whatever the names are.
			List<GoodsInfoEntity> goodsList = Lists.newArrayList();
			
			List<OrgPdServiceEntity> pdgoodsList = _productService.findPdByName(orgUser.getCorpId(), goodsName);
			if(pdgoodsList != null && pdgoodsList.size() > 0) goodsList.addAll(pdgoodsList);
			
			List<GiftbagProductInfoEntity> giftList = _productService.findGiftByName(orgUser.getCorpId(), goodsName);
			if(giftList != null && giftList.size() > 0) goodsList.addAll(giftList);
			
			// Nothing matched, so the empty success response is returned.
			if(goodsList.isEmpty()) return msg;
			
			for(GoodsInfoEntity pd : goodsList){
				
				GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(pd);
				// The goods type is derived from the entity's class here, because search results
				// carry no link record holding a type.
				List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(pd.getId(), GoodsTypeEnum.getGoodsType(pd));
				infoVO.copyPriceInfo(priceList);
				
				// The activity lookup result is passed to copyActivityInfo as returned, even when
				// no activity matches.
				ActivityInfoEntity goodsActivityInfo = _activityLogic.isGoodsJoinActivity(pd.getId(), GoodsTypeEnum.getGoodsType(pd));
				infoVO.copyActivityInfo(goodsActivityInfo);
				msg.getData().add(infoVO);
			}
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
	}
	
	/**
	 * Public list of an organisation's hot goods, needing orgId and orgType in the body; the token
	 * header is accepted but not read.
	 */
	@POST
	@Path("/hot/getlist")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getHotProductsList(@Context HttpRequest request, @Context HttpResponse response,
			@HeaderParam(value="Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			JSONObject queryObj =  JSONObject.parseObject(queryString);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			// Missing keys return a new FAIL response instead of msg.
			if(orgId == null || orgType == null) return ListMsgResponse.FAIL(null, "请求参数错误");
			
			List<OrgHotGoodsLinkEntity> hotGoodsLinkList = _orgHostGoodsLinkService.getHotGoods(orgId, orgType);
			// With no hot links the handler returns FAIL(0L, "") rather than the prepared msg.
			if(hotGoodsLinkList == null || hotGoodsLinkList.isEmpty()) return ListMsgResponse.FAIL(0L, "");

			// Items follow the order the link service returns; each also carries the link's sort
			// value for the client.
			for(OrgHotGoodsLinkEntity hotLink : hotGoodsLinkList){
				GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
				// A link pointing at goods that no longer load is logged to the error log and
				// skipped, so the list can be shorter than the link list.
				if(goodsInfoEntity==null) {
					GlobalServiceImpl.ErrorLogger.error("hot goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
					continue;
				}
				List<GoodsPriceEntity> priceList =_productService.getGoodsPriceList(hotLink.getGoodsId(), hotLink.getGoodsType());
				GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
				// The type comes from the link record and is set explicitly, overriding whatever
				// the VO constructor took from the entity.
				infoVO.setGoodsType(hotLink.getGoodsType());
				infoVO.setSort(hotLink.getSort());
				infoVO.copyPriceInfo(priceList);
				infoVO.setSort(hotLink.getSort());
				ActivityInfoEntity goodsActivityInfo = _activityLogic.isGoodsJoinActivity(hotLink.getGoodsId(), hotLink.getGoodsType());
				infoVO.copyActivityInfo(goodsActivityInfo);
				msg.getData().add(infoVO);
			}
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
	}

	/**
	 * Paged list of one group's goods; orgId, orgType and groupId are required, while pageNo and
	 * pageSize go to the cache lookup unchecked and may be null.
	 */
	@POST
	@Path("/group/getlist")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getGroupProductsList(@Context HttpRequest request, @Context HttpResponse response,
			@HeaderParam(value="Authorization") String token, String queryString) {

		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			JSONObject queryObj =  JSONObject.parseObject(queryString);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long groupId=queryObj.getLong("groupId");
			Integer pageNo=queryObj.getInteger("pageNo");
			Integer pageSize=queryObj.getInteger("pageSize");
			
			if(orgId == null || orgType == null || groupId == null) return ListMsgResponse.FAIL(null, "请求参数错误");
			
			GroupInfoEntity groupInfo = _groupInfoService.getGroup(groupId);
			// An unknown group id gets code -1 and no data.
			if(groupInfo == null) { msg.setCode(-1L); msg.setMsg("没有该分组"); return msg;}
			
			//获取分组商品
			List<GroupGoodsLinkEntity> groupGoodsLinkList = _groupGoodsLinkService.getGroupGoodsFromCache(groupId,pageNo,pageSize);
			// An empty page, such as one past the end, returns FAIL(0L, "") instead of msg.
			if(groupGoodsLinkList == null || groupGoodsLinkList.isEmpty()) return ListMsgResponse.FAIL(0L, "");

			// Count is the group's total, not this page's size, and is set before missing goods
			// are skipped. For example, 25 links with pageSize 10 and one missing item on the page
			// give count 25 and nine entries.
			msg.setCount(_groupGoodsLinkService.getGroupGoodsCount(groupId));
			
			
			// Each link is resolved the same way as a hot link, but the type is left as the VO
			// constructor sets it.
			for(GroupGoodsLinkEntity hotLink : groupGoodsLinkList){
				
				GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(hotLink.getGoodsId(), hotLink.getGoodsType());
				if(goodsInfoEntity==null) {
					GlobalServiceImpl.ErrorLogger.error("group goodsInfo: {} {} is null", hotLink.getGoodsId(), hotLink.getGoodsType());
					continue;
				}
				
				List<GoodsPriceEntity> priceList =_productService.getGoodsPriceList(hotLink.getGoodsId(), hotLink.getGoodsType());

				GoodsBriefInfoVO infoVO = new GoodsBriefInfoVO(goodsInfoEntity);
				infoVO.copyPriceInfo(priceList);
				infoVO.setSort(hotLink.getSort());
				
				ActivityInfoEntity joinActivityInfo = _activityLogic.isGoodsJoinActivity(hotLink.getGoodsId(), hotLink.getGoodsType());
				infoVO.copyActivityInfo(joinActivityInfo);
				msg.getData().add(infoVO);
			}
			
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		
		return msg;
	
	}

	
	/**
	 * Detail of one item chosen by goodsId and goodsType; the payload shape depends on the
	 * entity's runtime class.
	 */
	@POST
	@Path("/Info") 
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getProductInfo(@Context HttpRequest request, @Context HttpResponse response,
			@HeaderParam(value="Authorization") String token, String queryString) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			JSONObject queryObj =  JSONObject.parseObject(queryString);
			Long goodsId = queryObj.getLong("goodsId");
			Integer goodsType = queryObj.getInteger("goodsType");
			// This early return is a ListMsgResponse, unlike the ObjMsgResponse returned on every
			// other path.
			if(goodsId == null || goodsType == null) return ListMsgResponse.FAIL(null, "请求参数错误");
			
			GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goodsId, goodsType);
			// Unknown goods log an error and return code -10.
			if(goodsInfoEntity==null) {
				GlobalServiceImpl.ErrorLogger.error("info goodsInfo: {} {} is null", goodsId, goodsType);
				msg.setCode(-10L);
				msg.setMsg("产品不存在");
				return msg;
			}
			
			// Service items get price rows but no activity information.
			if(goodsInfoEntity instanceof OrgPdServiceEntity) {
				
				OrgPdServiceDescInfoVO vo = new OrgPdServiceDescInfoVO((OrgPdServiceEntity)goodsInfoEntity);
				
				List<GoodsPriceEntity> priceList =_productService.getGoodsPriceList(goodsId, goodsType);
				vo.copyPriceInfo(priceList);
				msg.setData(vo);
			}
			else if(goodsInfoEntity instanceof OrgProductEntity) {
				OrgProductDescInfoVO pvo = new OrgProductDescInfoVO((OrgProductEntity)goodsInfoEntity);
				
				ActivityInfoEntity joinActivityInfo = _activityLogic.isGoodsJoinActivity(goodsId, goodsType);
				pvo.copyActivityInfo(joinActivityInfo);
				msg.setData(pvo);
			}
			else if(goodsInfoEntity instanceof GiftbagProductInfoEntity) {
				GiftbagProductInfoEntity giftbag = (GiftbagProductInfoEntity) goodsInfoEntity;
				GiftbagProductInfoVO giftVo = new GiftbagProductInfoVO(giftbag);
				List<GiftbagPdLinkEntity> giftBagGoodsLinkList = _productService.getGiftBagGoodsList(giftbag.getId());
				for(GiftbagPdLinkEntity giftGoodsLink: giftBagGoodsLinkList) {
					GoodsInfoEntity goodsIfo = _productService.getGoodsInfo(giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType());
					// A component whose goods no longer load is logged with the bag's id and name
					// and skipped, but it stays in the list passed to copyGoodsList without a name
					// or price.
					if(goodsIfo==null) {
						GlobalServiceImpl.ErrorLogger.error("套餐 {} {} 没有产品:{}-{}", giftbag.getId(), giftbag.getName() ,giftGoodsLink.getGoodsId(),giftGoodsLink.getGoodsType());
						continue;
					}
					giftGoodsLink.setGoodsName(goodsIfo.getName());
					// The price is looked up by the component's own id, type, price policy and
					// specs, with the fixed last argument 1, and is stored on the link as its old
					// price.
					GoodsPriceEntity oldPrice = _goodsPriceService.getGoodPrice(giftGoodsLink.getGoodsId(), giftGoodsLink.getGoodsType(), giftGoodsLink.getPricePolicy(), giftGoodsLink.getSpecs(), 1);
					giftGoodsLink.setOldPrice(oldPrice);
				}
				giftVo.copyGoodsList(giftBagGoodsLinkList);
				
				// The activity is looked up with the gift-bag type index rather than the goodsType
				// sent in the request.
				ActivityInfoEntity joinActivityInfo = _activityLogic.isGoodsJoinActivity(giftbag.getId(), GoodsTypeEnum.giftbag.getIndex());
				giftVo.copyActivityInfo(joinActivityInfo);
				msg.setData(giftVo);
			}
			else {
				msg.setCode(-100L);
				msg.setMsg("不支持的商品");
			}
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
	}
}
