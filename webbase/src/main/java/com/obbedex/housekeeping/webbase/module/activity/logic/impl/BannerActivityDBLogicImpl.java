/*
 * Gives banner activity entities the inherited MapperDao data access through the banner activity
 * mapper, adding no queries of its own.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBannerActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IBannerActivityMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class BannerActivityDBLogicImpl extends MapperDao<BannerActivityEntity> implements IBannerActivityDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(BannerActivityDBLogicImpl.class);
    /**
     * Guice injects the mapper, which the base receives together with the entity class.
     */
    @Inject
    public BannerActivityDBLogicImpl(IBannerActivityMapper mapper) {
        super(mapper, BannerActivityEntity.class);
    }
}
