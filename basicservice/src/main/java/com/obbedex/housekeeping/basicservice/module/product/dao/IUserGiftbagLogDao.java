/*
 * DAO bound to UserGiftbagLogEntity, offering only the generic entity operations inherited from
 * IDao.
 */
package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;

@Dao(entityClass = UserGiftbagLogEntity.class)
public interface IUserGiftbagLogDao extends IDao<UserGiftbagLogEntity> {

}
