/*
 * Brand service over BrandEntity, adding a brand, a condition-based list and a lookup by id to the
 * generic data operations.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;

import java.util.List;

/**
 * 
 * 品牌Service描述
 */
public interface IBrandService extends IEntityDataService<BrandEntity> {
	public void addBrand(BrandEntity brand);

	/**
	 * The condition parameter is itself a BrandEntity used as the filter.
	 */
	public List<BrandEntity> getBrands(BrandEntity condition);

	BrandEntity getBrand(Long brandId);
}
