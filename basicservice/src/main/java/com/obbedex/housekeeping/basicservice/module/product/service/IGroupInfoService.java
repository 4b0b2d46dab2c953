package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

import java.util.List;

/**
 * 商品组套service
 */
public interface IGroupInfoService extends IEntityDataService<GroupInfoEntity> {
    /**
     * 得到组套详细列表
     * @param status
     * @return
     */
    public List<GroupInfoEntity> getGroupList(Long orgId, Integer orgType, Integer status);

    /**
     * 得到组套单个数据
     * @param groupId
     * @return
     */
    public GroupInfoEntity getGroup(Long groupId);
}
