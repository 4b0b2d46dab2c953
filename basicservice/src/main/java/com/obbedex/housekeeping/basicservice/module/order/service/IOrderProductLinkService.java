/*
 * Declares links between orders and products. Links are saved in batches and listed per order and
 * order type, and a count gives how much of a store product or SKU a user bought.
 */
package com.obbedex.housekeeping.basicservice.module.order.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;

import java.util.List;

public interface IOrderProductLinkService extends IEntityDataService<OrderProductLinkEntity>{


    List<OrderProductLinkEntity> saveList(List<OrderProductLinkEntity> links);
	List<OrderProductLinkEntity> getOrderProducts(Long orderId, Integer orderType);

	Long getUserBuyProductsCount(Long corpId, Integer buyType, Long userId, Integer payStatus, Long storeProductId,Long productSkuId);
}
