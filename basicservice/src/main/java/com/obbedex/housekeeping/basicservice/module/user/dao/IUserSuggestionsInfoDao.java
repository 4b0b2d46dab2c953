package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserSuggestionsInfoEntity;

/**
 * 用户意见反馈DAO
 */
@Dao(entityClass = UserSuggestionsInfoEntity.class)
public interface IUserSuggestionsInfoDao extends IDao<UserSuggestionsInfoEntity> {

}
