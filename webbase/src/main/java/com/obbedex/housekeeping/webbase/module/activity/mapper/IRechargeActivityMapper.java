/*
 * Mapper for recharge activity entities; it adds nothing to the generic entity mapper.
 */
package com.obbedex.housekeeping.webbase.module.activity.mapper;

import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IRechargeActivityMapper extends EntityMapper<RechargeActivityEntity> {

}
