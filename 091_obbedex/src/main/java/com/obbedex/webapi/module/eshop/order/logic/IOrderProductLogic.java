/*
 * Declares the order-product operations on top of the generic entity logic. These cover reading an
 * order's product rows, adding or deleting them in batches, counting virtual goods, and turning
 * catalog goods into unsaved order-product rows that carry the company's pickup details.
 */
package com.obbedex.webapi.module.eshop.order.logic;

import com.obbedex.walnut.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.product.entity.GoodsInfoEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.webapi.module.eshop.order.mapper.IOrderProductMapper;
import com.obbedex.webapi.module.eshop.order.vo2.OrderGoodsView;
import com.obbedex.webbase.common.mapper.IEntityLogic;
import com.obbedex.webbase.common.mapper.where.Wheres;

import java.util.List;
import java.util.Map;

/**
 * 订单商品 <code>OrderProduct</code> 操作接口.
 */
public interface IOrderProductLogic extends IEntityLogic<OrderProductEntity> {

    IOrderProductMapper getDaoMapper();


    /**
     * Returns how many of the given rows are virtual goods; the implementation counts ticket and
     * coupon types and gives 0 for a null or empty list.
     */
    int getVirtualProductCount(List<OrderProductEntity> orderProducts);

    /**
     * 获取某条件的 分组商品数量
     */
    List<OrderProductEntity> getProductCountWhere(Wheres where);

    /**
     * 根据订单获取 订单-商品列表
     */
    List<OrderProductEntity> getProductByOrderCode(String orderCode);

    /**
     * 添加 订单最终商品信息
     */
    boolean addOrderProduct(List<OrderProductEntity> productList);


    /**
     * 删除 订单最终商品信息
     */
    boolean delOrderProduct(List<OrderProductEntity> productList);


    OrderProductEntity createOrderProduct(GoodsInfoEntity product, String orderCode, int count, CorpInfoEntity corpInfo, ShopInfoEntity shopInfo);

    /**
     * Builds one unsaved row per requested goods entry, keyed by goods id joined to goods type, so
     * a repeated item keeps only its last entry.
     */
    Map<String, OrderProductEntity> createOrderProductList(String orderCode, List<OrderGoodsView> goodsList, CorpInfoEntity corpInfo, ShopInfoEntity shopInfo) throws Exception;
}
