/*
 * Provides the database logic for organisation coupon records by binding the injected organisation
 * coupon mapper and the OrgCouponEntity class into the generic MapperDao base, which supplies all
 * lookup and persistence behaviour. The injected mappers are held as fields, and the logger is
 * shared by every instance.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgCouponMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponCodeLinkMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCouponDBLogicImpl extends MapperDao<OrgCouponEntity> implements IOrgCouponDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(OrgCouponDBLogicImpl.class);

    @Inject
    IOrgCouponMapper _dao;

    @Inject
    ICouponCodeLinkMapper _couponCodeLinkDao;

    /**
     * Guice supplies the mapper here so that the base class is fully set up before either
     * field-injected mapper is filled in.
     */
    @Inject
    public OrgCouponDBLogicImpl(IOrgCouponMapper mapper) {
        super(mapper,OrgCouponEntity.class);
    }
}
