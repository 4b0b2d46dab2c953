/*
 * Binds the generic MyBatis entity mapper to UserSuggestionsInfoEntity and adds no queries beyond
 * the inherited ones.
 */
package com.obbedex.housekeeping.webbase.module.user.common.mappers;

import com.obbedex.housekeeping.basicservice.module.user.entity.UserSuggestionsInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserSuggestionsInfoMapper extends EntityMapper<UserSuggestionsInfoEntity> {

}
