/*
 * Implements the user coupon logic by handing the coupon mapper and the UserCouponEntity class to
 * MapperDao, so all behaviour comes from that base class.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.logic;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.wealth.mapper.IUserCouponMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserCouponDBLogicImpl extends MapperDao<UserCouponEntity> implements IUserCouponDBLogic {
    protected final static Logger logger = LoggerFactory.getLogger(UserCouponDBLogicImpl.class);

    /**
     * Guice supplies the mapper through this constructor, so instances come from the injector.
     */
    @Inject
    public UserCouponDBLogicImpl(IUserCouponMapper mapper) {
        super(mapper, UserCouponEntity.class);
    }
}
