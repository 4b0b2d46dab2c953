package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

/**
 * Goods of every kind looked up and updated by type, for the app.
 */
public interface IGoods4AppService {

	/**
	 * Both arguments are needed, because the id is looked up within the given goods type.
	 */
	GoodsInfoEntity getGoods(Integer goodsType, Long goodsId);

	void update(GoodsInfoEntity goods);

	void addGoodsSaleCount(OrderProductLinkEntity pd);
}
