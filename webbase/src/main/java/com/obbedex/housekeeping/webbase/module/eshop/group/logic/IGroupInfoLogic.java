/*
 * Declares group lookup by organisation and name, and group creation with a sort value;
 * GroupInfoLogicImpl implements both on top of the generic entity logic.
 */
package com.obbedex.housekeeping.webbase.module.eshop.group.logic;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IGroupInfoLogic extends IEntityLogic<GroupInfoEntity> {

	GroupInfoEntity getGroupByName(Long orgId, Integer orgType, String name);

	GroupInfoEntity addGroup(Long orgId, Integer orgType, String name, Integer sort);


}
