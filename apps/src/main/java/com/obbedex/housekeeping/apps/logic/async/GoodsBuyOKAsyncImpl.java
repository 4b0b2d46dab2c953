/*
 * Asynchronous task run after goods are bought: doIo adds the bought line to the goods sales count
 * through the goods service, then logs the goods name, id and type, and always returns 0.
 */
package com.obbedex.housekeeping.apps.logic.async;

import com.google.common.base.Preconditions;
import com.obbedex.housekeeping.apps.logic.IGoods4AppService;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoodsBuyOKAsyncImpl extends AbstractBindTaskOper {


    private static final Logger logger = LoggerFactory.getLogger(GoodsBuyOKAsyncImpl.class);

    OrderProductLinkEntity _buyGoods;

    IGoods4AppService _goodsLogic;

    public GoodsBuyOKAsyncImpl(OrderProductLinkEntity buyGoods, IGoods4AppService goodsLogic
    ) {
        this._buyGoods = buyGoods;
        this._goodsLogic = goodsLogic;
    }

    /**
     * 任务ID
     *
     * @return
     */
    @Override
    public String getBindTaskID() {
        // The task ID is goods id and type, e.g. "42-1", so buys of the same goods share one ID.
        return "" + _buyGoods.getGoodsId() + "-" + _buyGoods.getGoodsType();
    }

    @Override
    public int doIo() {

        //更新销量
        addSavleCount();


        logger.info("购买产品成功后的异步处理,产品名称:{}, 产品ID:{},产品类型:{}", _buyGoods.getGoodsName(), _buyGoods.getGoodsId(), _buyGoods.getGoodsType());
        return 0;
    }


    private void addSavleCount() {
        try {
            // A null line makes checkArgument throw, which the catch below logs like any service
            // failure, so doIo still logs and returns 0.
            Preconditions.checkArgument(_buyGoods != null);

            _goodsLogic.addGoodsSaleCount(_buyGoods);           //更新销量
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }


}
