package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * 商品组套dao接口
 */
@Dao(entityClass = GroupInfoEntity.class)
public interface IGroupInfoDao extends IDao<GroupInfoEntity> {
}
