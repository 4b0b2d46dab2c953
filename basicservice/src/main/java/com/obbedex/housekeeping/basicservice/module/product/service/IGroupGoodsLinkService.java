package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

import java.util.List;

/**
 * 组套商品关联service
 */
public interface IGroupGoodsLinkService extends IEntityDataService<GroupGoodsLinkEntity> {
    /**
     * 根据组套得到商品的数据
     * @param groupId
     * @param status
     * @return
     */
    public List<GroupGoodsLinkEntity> getGroupGoodsFromCache(long groupId, Integer goodsType, Integer status);

    /**
     * 得到组套商品数量
     * @param groupId
     * @return
     */
    public long getGroupGoodsCount(long groupId);

    /**
     * 从缓存中删除掉
     * @param entity
     */
    @Override
    public void delFromCache(GroupGoodsLinkEntity entity);
}
