/*
 * Product lookups: resolving a goods id and type to its info, the contents of a gift bag, price
 * lists per goods, an organisation's product services, and name searches for product services and
 * gift bags within a corporation.
 */
package com.obbedex.housekeeping.basicservice.module.product;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;

import java.util.List;

public interface IProductService {
	GoodsInfoEntity getGoodsInfo(Long goodsId, Integer goodsType);
	List<GiftbagPdLinkEntity> getGiftBagGoodsList(Long giftId);
	List<GoodsPriceEntity> getGoodsPriceList(Long goodsId, Integer goodsType);
	List<OrgPdServiceEntity> getPdServiceList(Long orgId, Integer orgType);
	List<OrgPdServiceEntity> findPdByName(Long corpId, String name);
	List<GiftbagProductInfoEntity> findGiftByName(Long corpId, String name);
}
