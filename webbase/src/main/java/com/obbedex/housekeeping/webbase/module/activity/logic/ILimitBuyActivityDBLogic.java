package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 限购活动数据仓储
 */
public interface ILimitBuyActivityDBLogic extends IEntityLogic<LimitBuyActivityEntity> {

    /**
     * 根据商品code获取活动
     * @param shopId
     * @param goodsType
     * @param goodsCode
     * @return
     */
    LimitBuyActivityEntity getActivity(Long shopId, Integer goodsType, String goodsCode);
}
