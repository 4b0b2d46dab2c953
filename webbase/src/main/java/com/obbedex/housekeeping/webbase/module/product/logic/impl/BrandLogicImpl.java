/*
 * Provides brand data access by handing the injected IBrandMapper and the BrandEntity class to the
 * generic MapperDao, which supplies the inherited operations.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IBrandLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IBrandMapper;

public class BrandLogicImpl extends MapperDao<BrandEntity> implements IBrandLogic{

    @Inject
    IBrandMapper _brandMapper;

    /**
     * Guice calls this constructor with the mapper that MapperDao queries through.
     */
    @Inject
    public BrandLogicImpl(IBrandMapper mapper) {
        super(mapper, BrandEntity.class);
    }
}
