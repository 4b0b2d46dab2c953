package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.housekeeping.basicservice.module.product.entity.link.GroupGoodsLinkEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

/**
 * 组套与商品关联接口
 */
@Dao(entityClass = GroupGoodsLinkEntity.class)
public interface IGroupGoodsLinkDao extends IDao<GroupGoodsLinkEntity> {
}
