/*
 * Extends the group-entity logic with looking up a group by organisation and name, and with
 * creating a group in an organisation.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IGroupInfoLogic extends IEntityLogic<GroupInfoEntity> {


    GroupInfoEntity getGroupByName(final Long orgId, final Integer orgType , String name);

    /*
    * 添加一个分组
    * */
    GroupInfoEntity addGroup(Long orgId,Integer orgType,String name, Integer sort);

}
