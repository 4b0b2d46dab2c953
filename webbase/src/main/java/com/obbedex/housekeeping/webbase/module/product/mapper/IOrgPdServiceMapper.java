/*
 * Mapper for OrgPdServiceEntity that adds one annotated SQL inventory update to the inherited
 * EntityMapper operations.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * @describe 服务项目类数据持久化
 */
public interface IOrgPdServiceMapper extends EntityMapper<OrgPdServiceEntity>{

	/**
	 * The increment happens in SQL, so a negative count lowers stock without a separate read
	 * first.
	 */
	@Update("update t_org_product set inventory=inventory+#{count} where id=#{shopProductId}")
	public void updateInventory(@Param("shopProductId") Long shopProductId, @Param("count") Long count);
	
}
