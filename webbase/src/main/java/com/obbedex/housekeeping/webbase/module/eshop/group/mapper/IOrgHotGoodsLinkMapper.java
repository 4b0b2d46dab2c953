package com.obbedex.housekeeping.webbase.module.eshop.group.mapper;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 护理机构-热卖实体映射器
 *
 */
public interface IOrgHotGoodsLinkMapper extends EntityMapper<OrgHotGoodsLinkEntity> {


}
