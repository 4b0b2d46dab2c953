/*
 * Counts coupon usage log entries by filling a query-by-example entity and passing it to the
 * generic count of the mapper DAO.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponUsedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponUsedLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CouponUsedLogDBLogicImpl extends MapperDao<CouponUsedLogEntity> implements ICouponUsedLogDBLogic
{
    protected final static Logger logger = LoggerFactory.getLogger(CouponUsedLogDBLogicImpl.class);

    @Inject
    public CouponUsedLogDBLogicImpl(ICouponUsedLogMapper mapper)
    {
        super(mapper, CouponUsedLogEntity.class);
    }

    /**
     * 获取优惠券的数量
     */
    @Override
    public long getCouponCountByUsed(Long couponId, Integer usedType)
    {
        if(couponId == null || usedType == null)
        {
            return 0;
        }

        CouponUsedLogEntity param = new CouponUsedLogEntity();
        param.setCouponId(couponId);
        // usedType is matched against the log's doType field. giveUserCoupon fills that same field
        // with the give action index, so passing that index counts the grants of the coupon.
        param.setDoType(usedType);
        return super.getCount(param);
    }
}
