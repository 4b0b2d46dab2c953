/*
 * Data access for OrgUser4TelEntity records, adding a paged search that matches a name against
 * telephone or user name within one organization.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;

import java.util.List;

@Dao(entityClass = OrgUser4TelEntity.class)
public interface IShopUser4TelDao extends IDao<OrgUser4TelEntity> {

	/**
	 * 搜索 电话运营账号
	 * 
	 * @param orgId
	 * @param orgType
	 * @param searchName
	 * @param from
	 * @param size
	 * @return
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where org_id=:orgId and org_type=:orgType and ( tel like :serachName "
			+ "or user_name like :serachName ) order by id desc limit :from,:size1 ")
	List<OrgUser4TelEntity> searchUser(@SqlParam("orgId") Long orgId,
			@SqlParam("orgType") Integer orgType,
			@SqlParam("serachName") String searchName,
			@SqlParam("from") Integer from,
			@SqlParam("size1") Integer size);
}
