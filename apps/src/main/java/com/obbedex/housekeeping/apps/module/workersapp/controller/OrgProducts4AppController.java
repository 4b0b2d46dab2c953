/*
 * Serves two POST endpoints for the housekeeping worker app. getProductsList resolves the worker
 * from the Authorization token, finds the worker's corp through _orgService, and returns that
 * corp's product services. Each product is wrapped in an OrgPdServiceDescInfoVO with its price
 * rows turned into GoodsPrice4UserVO items. getspecs reads goodsId and goodsType from the JSON
 * body, checks no token, and returns the distinct non-empty spec strings among that goods' prices.
 */
package com.obbedex.housekeeping.apps.module.workersapp.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GoodsPrice4UserVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.OrgPdServiceDescInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.mycommon.annotation.NettyController;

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
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 家政工App产品查询
 * 
 */
@NettyController
@Path("/homekeepapp/org/products")
@Produces(MediaType.APPLICATION_JSON)
public class OrgProducts4AppController extends AppBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(OrgProducts4AppController.class);
	@Inject
	IHouseWorkerService _houseWorkerService ;
	
	/**
	 * Used only by getspecs; getProductsList reads prices through _productService instead.
	 */
	@Inject
	IGoodsPriceService _goodsPriceService ;

	/**
	 * 获取产品列表
	 * @param request
	 * @param response
	 * @param token
	 * @param queryString
	 * @return
	 * 
	 */
	@POST
	@Path("/getlist")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getProductsList(@Context HttpRequest request,
			@Context HttpResponse response,
			@HeaderParam("Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");

		try {
			//验证用户
			HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
			// A token that matches no worker returns the token error code, which sets it apart
			// from the -1 given when the worker has no corp.
			if (workerentity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "家政工不存在");
			}
			//获取物业信息
			CorpInfoEntity corpInfoEntity =  _orgService.getOrgCorpInfo(workerentity);
			if(corpInfoEntity == null) {
				return ObjMsgResponse.FAIL(-1l, "家政工账号错误,请联系管理员");
			}
			
			JSONObject.parseObject(queryString);
			// Products are looked up by the corp's id with the corp org type, so every worker of
			// the same corp gets the same list.
			List<OrgPdServiceEntity> productsList =  _productService.getPdServiceList(corpInfoEntity.getId(),OrgTypeEnum.corp.getIndex());
			if (productsList == null || productsList.isEmpty()) {
				// A null or empty product list returns a new response with code 0 and an empty
				// message instead of msg.
				return ListMsgResponse.FAIL(0l, "");
			}
			// count is the number of products, e.g. 4 products give 4L, set before the loop, so it
			// matches the length of data when no exception occurs.
			msg.setCount(productsList.size() * 1l);
			for (OrgPdServiceEntity pd : productsList) {
				OrgPdServiceDescInfoVO infoVO = new OrgPdServiceDescInfoVO(pd);
				//获取物业变价列表
				List<GoodsPriceEntity> priceList = _productService.getGoodsPriceList(infoVO.getGoodsId(), infoVO.getGoodsType());
				List<GoodsPrice4UserVO> GoodsPrice4UserVOlist = Lists.newArrayList();
				for (GoodsPriceEntity item : priceList) {
					GoodsPrice4UserVO goodsPrice4UserVO = new GoodsPrice4UserVO(item);
					GoodsPrice4UserVOlist.add(goodsPrice4UserVO);
				}
				infoVO.setPriceList(GoodsPrice4UserVOlist);
				msg.getData().add(infoVO);
			}
		} catch (Exception e) {
			// On an exception the code becomes system error, while data keeps the products already
			// added and count keeps the full product count.
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
	}
 
	@Path("getspecs")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getspecs(@Context HttpRequest request,
			@HeaderParam("Authorization") String token, String dataString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");

		try {
			JSONObject queryObj = JSONObject.parseObject(dataString);
			Long goodsId = queryObj.getLong("goodsId");
			Integer goodsType = queryObj.getInteger("goodsType");
			
			if (goodsId == null || goodsType == null) {
				// A missing goodsId or goodsType gives an empty success list rather than an error.
				return msg;
			}
			
			List<GoodsPriceEntity> priceList = _goodsPriceService.getGoodsPriceList(goodsId, goodsType);
			if (priceList == null || priceList.size() < 1) {
				return msg;
			}
			
			// The map is keyed and valued by the spec string, so repeated specs collapse to one;
			// rows with specs A, B, A and empty give A and B, in HashMap iteration order rather
			// than price order.
			Map<String, String> specsMap = Maps.newHashMap();
			for (GoodsPriceEntity price : priceList) {
				if (StringUtils.isEmpty(price.getSpecs())) {
					continue;
				}
				specsMap.put(price.getSpecs(), price.getSpecs());
			}

			msg.getData().addAll(specsMap.values());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			// Here the exception message itself is sent back as msg, where getProductsList sends a
			// fixed text.
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
}
