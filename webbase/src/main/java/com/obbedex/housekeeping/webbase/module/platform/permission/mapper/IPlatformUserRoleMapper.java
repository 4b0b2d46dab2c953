/*
 * MyBatis mapper for user–role links that adds, beside the generic EntityMapper operations, one
 * paged search whose SQL text RoleSearchSql builds.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.mapper;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.platform.sql.RoleSearchSql;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

/**
 * 系统用户角色关系表（Dao接口）
 */
public interface IPlatformUserRoleMapper extends EntityMapper<PlatformUserRoleLinkEntity> {
	/**
	 * MyBatis calls RoleSearchSql.getUserRoleList with these same arguments and runs the string it
	 * returns.
	 */
	@SelectProvider(type = RoleSearchSql.class, method = "getUserRoleList")
	public List<PlatformUserRoleLinkEntity> getUserRoleList(Wheres where, Long orgId, Integer orgType, Integer pageNum, Integer pageSize);
}
