/*
 * Entity data service contract for recharge activities. It adds one lookup, which returns the
 * activities that match a given organisation id and organisation type.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

import java.util.List;

public interface IRechargeActivityService extends IEntityDataService<RechargeActivityEntity> {
    List<RechargeActivityEntity> getRechargeList(Long orgId, Integer orgType);
}
