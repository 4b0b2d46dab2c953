/*
 * Gives database access to organisation coupon entities by binding the generic MapperDao to the
 * coupon mapper. It declares no methods, so all of its behaviour comes from MapperDao.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgCouponMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCouponDBLogicImpl extends MapperDao<OrgCouponEntity> implements IOrgCouponDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(OrgCouponDBLogicImpl.class);

	/**
	 * Guice supplies the coupon mapper, which is passed to the base class along with the entity
	 * class.
	 */
	@Inject
	public OrgCouponDBLogicImpl(IOrgCouponMapper brandMapper) {
		super(brandMapper, OrgCouponEntity.class);
	}


}
