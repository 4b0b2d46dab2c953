/*
 * Declares the database logic for recharge activities, adding a lookup of the single activity
 * matching an organization, type and cost.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IRechargeActivityDBLogic extends IEntityLogic<RechargeActivityEntity> {


    // 根据机构类型查询续费活动
    RechargeActivityEntity getRecharge(Long orgId,Integer orgType,Double costMoney);

}
