/*
 * Binds the shared dictionary DAO contract, including getTrees by dtype, to OrgDicTreeEntity.
 */
package com.obbedex.housekeeping.basicservice.module.dic.dao;

import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;

@Dao(entityClass = OrgDicTreeEntity.class)
public interface IOrgDicTreeDao extends IDicBaseDao<OrgDicTreeEntity> {

}
