/*
 * Declares the mapper for ActivityGoodsJoinLinkEntity rows; it adds no methods, so every operation
 * it offers comes from EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.activity.mapper;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IActiveGoodsJoinLinkMapper extends EntityMapper<ActivityGoodsJoinLinkEntity> {
}
