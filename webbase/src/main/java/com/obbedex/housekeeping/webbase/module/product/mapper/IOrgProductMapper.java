/*
 * Mapper for OrgProductEntity that adds one annotated SQL inventory update to the inherited
 * EntityMapper operations.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * @describe 产品类数据持久化
 */
public interface IOrgProductMapper extends EntityMapper<OrgProductEntity>{
	/**
	 * In one statement, stock 10 with count 5 becomes 15, and with count -5 becomes 5.
	 */
	@Update("update t_org_product set inventory=inventory+#{count} where id=#{shopProductId}")
	public void updateInventory(@Param("shopProductId") Long shopProductId, @Param("count") Long count);
}
