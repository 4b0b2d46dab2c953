/*
 * Declares the DAO for points-goods link rows: the annotation binds it to PointsGoodsLinkEntity,
 * and its operations all come from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.points.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;

@Dao(entityClass = PointsGoodsLinkEntity.class)
public interface IPointsGoodsLinkDao extends IDao<PointsGoodsLinkEntity> {
}
