package com.obbedex.housekeeping.webbase.module.eshop.group.mapper;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 团购商品映射器
 *
 */
public interface IGroupGoodsLinkMapper extends EntityMapper<GroupGoodsLinkEntity> {
}
