package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.housekeeping.basicservice.module.product.entity.OrgCouponEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = OrgCouponEntity.class)
public interface IOrgCouponDao extends IDao<OrgCouponEntity> {
}
