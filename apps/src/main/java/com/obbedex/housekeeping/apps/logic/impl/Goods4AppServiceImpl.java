/*
 * Provides one entry point for goods of several kinds: services, gift bags, org products and
 * coupons. getGoods chooses the backing service from a numeric goods type, and update chooses it
 * from the entity's runtime class. addGoodsSaleCount joins the two: it loads the goods named by an
 * order line and then writes back a higher sales count.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IGoods4AppService;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagProductInfoDbService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgPdServiceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgProductService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Goods4AppServiceImpl implements IGoods4AppService {

	protected final static Logger logger = LoggerFactory.getLogger(Goods4AppServiceImpl.class);
	
	@Inject
	IOrgPdServiceService _orgpdService;
	
	@Inject
	IOrgProductService _productService;
	
	@Inject
	IGiftbagProductInfoDbService _giftbagService;
	
	@Inject
	IOrgCouponService _couponService;
	
	@Override
	public GoodsInfoEntity getGoods(Integer goodsType, Long goodsId) {
		if (goodsType == null || goodsId == null) {
			return null;
		}

		GoodsInfoEntity info = null;

		try {
			if (goodsType == GoodsTypeEnum.service.getIndex()) {
				return _orgpdService.get(goodsId);
			}else if (goodsType == GoodsTypeEnum.giftbag.getIndex()){
				info = _giftbagService.get(goodsId);
				
			} else if (goodsType == GoodsTypeEnum.orgProduct.getIndex()) {
				info = _productService.get(goodsId);
				
			} else if (goodsType == GoodsTypeEnum.coupon.getIndex()) {
				info = _couponService.get(goodsId);
			} 
			
			return info;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return null;
	}
	
	@Override
	public void update(GoodsInfoEntity goods) {
		if (goods == null) {
			return;
		}
		
		
		if (goods instanceof OrgPdServiceEntity) {
			_orgpdService.update((OrgPdServiceEntity)goods);
		} else if (goods instanceof OrgProductEntity) {
			_productService.update((OrgProductEntity)goods);
		} else if (goods instanceof GiftbagProductInfoEntity) {
			_giftbagService.update((GiftbagProductInfoEntity)goods);
		} else if (goods instanceof OrgCouponEntity) {
			_couponService.update((OrgCouponEntity)goods);
		} else {
			Preconditions.checkArgument(false);
		}
		
	}
	
	@Override
	public void addGoodsSaleCount(OrderProductLinkEntity pd) {
		if (pd == null)
			return ;
		
		if (pd.getCount() == null || pd.getCount() < 1) {
			logger.error("购买商品数量:{},产品名称:{}, 产品ID:{},产品类型:{}",
					pd.getCount(),
					pd.getGoodsName(),
					pd.getGoodsId(),
					pd.getGoodsType());
			return;
		}
		
		GoodsInfoEntity goodsInfoEntity = this.getGoods(pd.getGoodsType(), pd.getGoodsId());
		
		Preconditions.checkArgument(goodsInfoEntity != null);
		
		// A null stored sales count is taken as zero, so the first sale starts from nothing.
		long oldSales = 0L;
		if (goodsInfoEntity.getSalesCount() != null) {
			oldSales = goodsInfoEntity.getSalesCount();
		}
		
		// The update goes through a copy made by cloneEntityOnlyId that carries the new sales
		// count. For example, stored sales 5 plus an order count of 3 writes 8.
		GoodsInfoEntity goods3 = (GoodsInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(goodsInfoEntity);
		goods3.setSalesCount(oldSales + pd.getCount());
		this.update(goods3);
	}
}
