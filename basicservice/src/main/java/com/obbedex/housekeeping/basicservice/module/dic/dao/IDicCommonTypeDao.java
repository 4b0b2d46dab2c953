/*
 * Binds the shared dictionary DAO contract, including getTrees by dtype, to DicCommonTypeEntity.
 */
package com.obbedex.housekeeping.basicservice.module.dic.dao;

import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.dic.entity.DicCommonTypeEntity;

@Dao(entityClass = DicCommonTypeEntity.class)
public interface IDicCommonTypeDao extends IDicBaseDao<DicCommonTypeEntity> {

}
