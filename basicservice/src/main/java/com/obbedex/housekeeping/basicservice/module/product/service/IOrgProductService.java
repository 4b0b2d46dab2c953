/*
 * Product service over OrgProductEntity, offering cached and direct lookups, creation and name
 * search.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;

import java.util.List;

/**
 * 
 * 描述商品Service接口
 */
public interface IOrgProductService extends IEntityDataService<OrgProductEntity> {
	
	/**
	 * The only method whose name promises a cache; the other lookups carry no such marker.
	 */
	public List<OrgProductEntity> getOrgProductFromCache(Long orgId, Integer orgType);
	
	public List<OrgProductEntity> getOrgProduct(Long id, Integer type, Integer status, Integer categoryId);
	
	public OrgProductEntity getOrgProduct(Long id);
	
	public OrgProductEntity getOrgProduct(Long orgId, Integer orgtype, String name);

	/**
	 * Returns an OrgProductEntity, so callers should use the returned instance after adding.
	 */
	public OrgProductEntity addOrgProduct(OrgProductEntity product);
	
	/**
	 * Its parameters match IOrgProductDao.searchProductByName, which does a substring match.
	 */
	public List<OrgProductEntity> searchProductByName(Long orgId,Integer type,String name);

}
