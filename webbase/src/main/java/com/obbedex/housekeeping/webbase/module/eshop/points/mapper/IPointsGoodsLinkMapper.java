package com.obbedex.housekeeping.webbase.module.eshop.points.mapper;

import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 积分商品映射器
 */
public interface IPointsGoodsLinkMapper extends EntityMapper<PointsGoodsLinkEntity> {
}
