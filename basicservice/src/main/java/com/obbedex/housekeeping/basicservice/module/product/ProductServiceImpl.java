/*
 * Resolves goods of several kinds by routing on a numeric goods type to the matching per-kind
 * service: product services, organisation products, gift bags and coupons. The other methods wrap
 * single service calls with argument checks and return an empty list, without calling any service,
 * when inputs are missing or invalid. On bad input getGoodsInfo returns null instead.
 * getGiftBagPrice reuses getGoodsInfo to confirm that a gift bag item still resolves before
 * turning its link data into a price.
 */
package com.obbedex.housekeeping.basicservice.module.product;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagPdLinkDBService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagProductInfoDbService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgPdServiceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgProductService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProductServiceImpl implements IProductService {

	@Inject IOrgProductService _orgProductService;
	@Inject IOrgPdServiceService _orgPdService;
	@Inject IGiftbagProductInfoDbService _giftBagInfoService;
	@Inject IGoodsPriceService _goodsPriceService;
	@Inject IGiftbagPdLinkDBService _giftbagGoodsLinkService;
	@Inject IOrgCouponService _orgCouponService;
	@Override
	public GoodsInfoEntity getGoodsInfo(Long goodsId, Integer goodsType) {
		if (goodsId == null || goodsType == null) {
			return null;
		}
		// Each GoodsTypeEnum index selects one service. For example, a type equal to the giftbag
		// index reads from the gift bag info service, and an index that matches none of the four
		// returns null.
		if (goodsType.intValue() == GoodsTypeEnum.service.getIndex()) {
			return _orgPdService.get(goodsId);
		}else if(goodsType.intValue() ==  GoodsTypeEnum.orgProduct.getIndex()){
			return _orgProductService.get(goodsId);
		}else if(goodsType.intValue() ==  GoodsTypeEnum.giftbag.getIndex()){
			return _giftBagInfoService.get(goodsId);
		}else if(goodsType.intValue() ==  GoodsTypeEnum.coupon.getIndex()){
			return _orgCouponService.get(goodsId);
		}else{
			return null;
		}
	}
	@Override
	public List<GiftbagPdLinkEntity> getGiftBagGoodsList(Long giftbagId) {
		if(giftbagId==null){
			return  Lists.newArrayList();
		}
		List<GiftbagPdLinkEntity> giftgoodsList = _giftbagGoodsLinkService.getGoodsFromCache(giftbagId);
		// A null from the cache lookup is replaced by a new empty list, so callers can iterate
		// without a null check.
		if(giftgoodsList==null){
			return  Lists.newArrayList();
		}
		return giftgoodsList;
	}
	
	/**
	 * Builds a single price entry from a gift bag link. The link's price is copied into price,
	 * contract price and business price, and times is fixed at 1. Returns null when the link is
	 * null or when its goods id and type no longer resolve through getGoodsInfo.
	 */
	GoodsPriceEntity getGiftBagPrice(GiftbagPdLinkEntity giftGoods){
		if(giftGoods==null){
			return null;
		}
		GoodsInfoEntity goods = getGoodsInfo(giftGoods.getGoodsId(), giftGoods.getGoodsType());
		if(goods==null){
			return null;
		}
		GoodsPriceEntity price = new GoodsPriceEntity();
		price.setGoodsType(giftGoods.getGoodsType());
		price.setGoodsId(giftGoods.getGoodsId());
		price.setTimes(1);
		price.setPricePolicy(giftGoods.getPricePolicy());
		price.setPrice(giftGoods.getPrice());
		price.setContractPrice(giftGoods.getPrice());
		price.setBusinessPrice(giftGoods.getPrice());
		price.setPerunit(giftGoods.getPerunit());
		price.setSpecs(giftGoods.getSpecs());
		return price;
	}
	@Override
	public List<GoodsPriceEntity> getGoodsPriceList(Long goodsId,
													Integer goodsType) {
		if(goodsId==null || goodsType==null){
			return  Lists.newArrayList();
		}
		// Gift bags get an empty list here instead of a price lookup; every other type goes to the
		// goods price service.
		if(goodsType.intValue()==GoodsTypeEnum.giftbag.getIndex()){
			List<GoodsPriceEntity> priceList = Lists.newArrayList();
			return priceList;
		}
		return _goodsPriceService.getGoodsPriceList(goodsId, goodsType);
	}
	@Override
	public List<OrgPdServiceEntity> getPdServiceList(Long orgId, Integer orgType) {
		if(orgId==null || orgType==null){
			return Lists.newArrayList();
		}
		OrgPdServiceEntity param = new OrgPdServiceEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		// Only entries whose nstatus is 0 are matched, along with org id and type; the two
		// trailing arguments are passed as null.
		param.setNstatus(0);
		return _orgPdService.find(param, null, null);
	}
	@Override
	public List<OrgPdServiceEntity> findPdByName(Long corpId, String name) {
		// A corpId below 1 counts as invalid, as does an empty name, and either one returns an
		// empty list.
		if(StringUtils.isEmpty(name) || corpId==null || corpId<1){
			return Lists.newArrayList();
		}
		return _orgPdService.findByName(corpId, name);
	}
	@Override
	public List<GiftbagProductInfoEntity> findGiftByName(Long corpId, String name) {
		// Applies the same guard as findPdByName before the gift bag name search.
		if(StringUtils.isEmpty(name) || corpId==null || corpId<1){
			return Lists.newArrayList();
		}
		return _giftBagInfoService.findByName(corpId, name);
	}

}
