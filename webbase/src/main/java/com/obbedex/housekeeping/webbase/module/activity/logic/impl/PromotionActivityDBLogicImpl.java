/*
 * Gives promotion activity entities the inherited MapperDao data access through the promotion
 * activity mapper, with no queries of its own.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.PromotionActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IPromotionActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IPromotionActivityMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class PromotionActivityDBLogicImpl extends MapperDao<PromotionActivityEntity> implements IPromotionActivityDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(PromotionActivityDBLogicImpl.class);
    /**
     * Guice injects the mapper, which the base receives together with the entity class.
     */
    @Inject
    public PromotionActivityDBLogicImpl(IPromotionActivityMapper mapper) {
        super(mapper, PromotionActivityEntity.class);
    }
}
