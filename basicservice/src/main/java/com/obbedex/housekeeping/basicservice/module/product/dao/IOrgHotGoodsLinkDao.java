package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * 推荐商品关联dao接口
 */
@Dao(entityClass = OrgHotGoodsLinkEntity.class)
public interface IOrgHotGoodsLinkDao extends IDao<OrgHotGoodsLinkEntity> {
}
