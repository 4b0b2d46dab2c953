package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 满减、满赠活动业务逻辑
 */
public interface IFullGiveActivityDBLogic extends IEntityLogic<FullGiveActivityEntity> {

    /**
     * 获取活动
     * @param shopId
     * @param type
     * @param goodsCode
     * @return
     */
    FullGiveActivityEntity getActivity(Long shopId, Integer type, String goodsCode);

    /**
     * 获取满减、满赠活动
     * @param shopId
     * @param type
     * @param minMoney
     * @return
     */
    FullGiveActivityEntity getActivityByMinMoney(Long shopId, Integer type, Long minMoney);
}
