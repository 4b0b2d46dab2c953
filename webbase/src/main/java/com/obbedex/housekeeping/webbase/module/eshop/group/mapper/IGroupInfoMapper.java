package com.obbedex.housekeeping.webbase.module.eshop.group.mapper;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 团购活动数据库映射器
 *
 */
public interface IGroupInfoMapper extends EntityMapper<GroupInfoEntity> {
}
