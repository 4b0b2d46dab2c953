package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * 组套与商品关联接口
 */
@Dao(entityClass = GroupGoodsLinkEntity.class)
public interface IGroupGoodsLinkDao extends IDao<GroupGoodsLinkEntity> {
}
