/*
 * Adds shop lookups beyond the generic entity operations: one shop by org and name, and a page of
 * an org's valid shops ordered by descending id.
 */
package com.obbedex.housekeeping.webbase.module.org.shop.logic;

import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public abstract interface IShopLogic extends
    IEntityLogic<ShopInfoEntity> {
  
  /**
   * get by name
   * @param name
   * @return
   */
  public abstract ShopInfoEntity getByName(Long orgId, Integer orgType, String name);
  
  /**
   * 
   * getShopsByCorp:分页获取机构下的有效店铺，按id倒序. <br/> 
   *
   * @param orgId
   * @return
   */
  public abstract List<ShopInfoEntity> getShopsByCorp(long orgId, int orgType, Integer pageNum, Integer pageSize);
  
}
