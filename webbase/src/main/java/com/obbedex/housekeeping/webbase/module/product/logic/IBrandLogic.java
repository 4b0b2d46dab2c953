/*
 * Declares the data-access logic for brand entities and adds nothing to the generic IEntityLogic
 * operations.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IBrandLogic extends IEntityLogic<BrandEntity> {
}
