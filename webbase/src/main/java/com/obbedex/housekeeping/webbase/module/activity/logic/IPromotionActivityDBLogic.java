package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.PromotionActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 促销活动业务逻辑
 */
public interface IPromotionActivityDBLogic extends IEntityLogic<PromotionActivityEntity> {

}
