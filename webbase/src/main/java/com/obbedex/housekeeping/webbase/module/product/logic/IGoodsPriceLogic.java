package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 商品的价格信息逻辑
 *
 */
public interface IGoodsPriceLogic extends IEntityLogic<GoodsPriceEntity> {
    /**
     * 删除缓存中的所有price信息
     */
    void delAllCache();

    /**
     * 获取商品的价格策略信息
     * @param goodsId
     * @param goodsType
     * @return
     */
    List<GoodsPriceEntity> getGoodsPriceList(Long goodsId, Integer goodsType);

    /**
     * 删除商品的价格信息
     * @param goodsId
     * @param goodsType
     * @return
     */
    long delGoodsPrice(Long goodsId, Integer goodsType);

    /**
     * 保存商品价格策略列表
     * @return
     * @param pdService
     * @param priceLists
     */
    long saveGoodsPriceList(OrgPdServiceEntity pdService, List<GoodsPriceEntity> priceLists);

    /**
     * 根据具体信息查询详细商品
     * @param goodsId
     * @param goodsType
     * @param pricePolicy
     * @param specs
     * @param perunit
     * @return
     */
    GoodsPriceEntity getGoodPrice(Long goodsId, Integer goodsType, Integer pricePolicy, String specs, Integer perunit);
}
