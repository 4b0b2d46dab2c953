/*
 * Resolves one goods record by sending its id to the logic for its goods type. getGoodsInfo checks
 * its arguments and compares goodsType with the service and org product indexes. It then returns
 * whatever the matching logic's get yields.
 */
package com.obbedex.housekeeping.webbase.module.product;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;

public class ProductLogicImpl implements IProductLogic {
    @Inject
    IOrgPdServiceLogic _orgPdService;
    @Inject
    IOrgProductLogic _orgProductLogic;

    /**
     * 获取商品的信息
     * @param goodsId
     * @param goodsType
     * @return
     */
    @Override
    public GoodsInfoEntity getGoodsInfo(Long goodsId,Integer goodsType){
        // A null type or id, or an id of zero or below, returns null without any lookup.
        if(goodsType == null || goodsId == null || goodsId < 1){
            return null;
        }
        if(goodsType == GoodsTypeEnum.service.getIndex()){
            return _orgPdService.get(goodsId);
        }else if(goodsType == GoodsTypeEnum.orgProduct.getIndex()){
            return _orgProductLogic.get(goodsId);
        }
        // Any goods type other than service or org product also returns null.
        return null;
    }

}
