package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

/**
 * 商品的操作类,子类型是从多个表中合成的,合并多个表的关键字段的处理类似服务器原产品的展示操作
 */
public interface IGoodsLogic {

    /**
     * 删除商品的缓存
     */
    void delGoodsCache();

    /**
     * 获取商品信息
     * @param goodsType
     * @param goodsId
     * @param fromCache
     * @return
     */
    GoodsInfoEntity getGoods(Integer goodsType, Long goodsId, boolean fromCache);

    /**
     * 能否删除商品
     * @param goodsType
     * @param goodsId
     * @param msg
     * @return
     */
    boolean canDeleteGoods(Integer goodsType, Long goodsId,MsgResponse msg);



    void changeGoodsState(Integer goodsType, Long goodsId, Integer nstatus);
}
