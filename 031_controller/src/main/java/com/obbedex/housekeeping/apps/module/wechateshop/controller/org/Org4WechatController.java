/*
 * Serves a POST endpoint that returns the shops of the calling WeChat user's company that lie
 * within a radius of a given point. The Authorization token is checked first through
 * checkWechatUserToten, which yields the user and its corp id. The JSON body then supplies lat,
 * lng and radius, which go with the corp's full shop list to the shop service's distance filter.
 * Each matching shop is wrapped as a Shop4WechatVO and added to the list response.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.org;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.org.Shop4WechatVO;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path(value = "/wechateshop/org")
@Produces(MediaType.APPLICATION_JSON)
public class Org4WechatController extends AppBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(Org4WechatController.class);
	
	/**
	 * Supplies both the corp's shop list and the filter that picks the near shops from it.
	 */
	@Inject
	IShopService _shopService;
	
	@POST
	@Path("/getShopList")
	@Produces("application/json")
	public MsgResponse getShopList(@Context HttpRequest request, @Context HttpResponse response, String dataJson ,@HeaderParam("Authorization") String token){
		ListMsgResponse msg = new ListMsgResponse();
		// Code 0 with an empty message is the success reply; it stands unless the token check or
		// the catch block changes it.
		msg.setCode(0l);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			// A null user means the token was rejected; msg, which was handed to the check, is
			// returned without any shop data.
			if(orgUser ==null){
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Double lat = queryObj.getDouble("lat");
			Double lng = queryObj.getDouble("lng");
			// getDouble gives null for a missing key; null lat or lng is passed on as null, and
			// radius is passed on as read.
			Double radius= queryObj.getDouble("radius");
			//获取公司所有门店
			List<ShopInfoEntity> shopList = _shopService.getCorpShops(orgUser.getCorpId());
			
			// Coordinates are multiplied by GeoUtils.SCALE and rounded to a long; for example,
			// 31.2304 with a scale of 100 gives 3123.04, which rounds to 3123.
			List<ShopInfoEntity> nearShops = _shopService.getNearShops2(shopList, lat==null?null:Math.round(lat * GeoUtils.SCALE), lng==null?null:Math.round(lng * GeoUtils.SCALE), radius);
			for (ShopInfoEntity shop : nearShops) {
				Shop4WechatVO vo = new Shop4WechatVO(shop);
				msg.getData().add(vo);
			}
		} catch (Exception e) {
			// Any failure in parsing, lookup or filtering is logged with its stack trace and
			// reported with the system error code.
			logger.error(e.getMessage(), e);
			
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
		
	}
	
	
	
}
