/*
 * Serves coupon entities through the cached entity service without any sub keys. A static check
 * tests a time against a coupon's validity window and writes the reason for a failure into a
 * MsgResponse. randomCode issues a coupon code by marking the first code row not yet given out as
 * given to a user. Each issue runs under a lock on the class object.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.ICouponCodeLinkDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.ICouponGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.IOrgCouponDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCouponServiceImpl extends BaseEntityDataService<OrgCouponEntity> implements IOrgCouponService {

    protected static final Logger logger = LoggerFactory.getLogger(OrgCouponServiceImpl.class);

    @Inject
    private IOrgCouponDao _dao;

    /**
     * The DAO for coupon code rows, which randomCode reads and updates.
     */
    @Inject
    ICouponCodeLinkDao _codeLinkDao;

    @Inject
    ICouponGoodsLinkDao _goodsLinkDao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.8_";
    private static final String CACHE_KEY = VERSION + "org_coupon_cache_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgCouponServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgCouponEntity.class);
    }

    @Override
    protected IDao<OrgCouponEntity> getDao() {
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(OrgCouponEntity entity) {
        // Coupons have no secondary index, so no sub keys are cached.
        return new String[0];
    }

    /**
     * 获取缓存客户端
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    /**
     * A null coupon passes. The start time is checked first, then the end time, and each null
     * bound is skipped. Both bounds are compared strictly, so a check time exactly equal to either
     * bound passes.
     */
    public static boolean checkTime(OrgCouponEntity orgCoupon, long checkTime, MsgResponse msg) {
        if (orgCoupon == null) {
            return true;
        }

        // For example, with start 1000 and a check time of 999, the method sets code -300 and
        // returns false.
        if (orgCoupon.getStartTime() != null && (checkTime < orgCoupon.getStartTime())) {
            msg.setCode(-300L);
            msg.setMsg("优惠券还未生效");
            return false;
        }

        // An end time of 100 or less is not checked at all. With end 50, any later check time
        // still passes. With end 5000, a check time of 5001 sets code -360.
        if (orgCoupon.getEndTime() != null && (orgCoupon.getEndTime() > 100L) && (checkTime > orgCoupon.getEndTime())) {
            msg.setCode(-360L);
            msg.setMsg("优惠券已经过期");
            return false;
        }


        return true;
    }

    /**
     * 发放优惠券码：取该优惠券下第一个未发放的码，标记为已发放给指定用户
     */
    @Override
    public CouponCodeLinkEntity randomCode(Long userId, Integer userType, Long couponId) {
        if (couponId == null) {
            return null;
        }
        // Locking on the class object makes the read and the mark happen together for every
        // instance in this JVM, so two calls here cannot pick the same row.
        synchronized (OrgCouponServiceImpl.class) {
            try {
                CouponCodeLinkEntity param = new CouponCodeLinkEntity();
                param.setCouponId(couponId);
                param.setIsGive(0);
                // Reads up to three rows that are still marked as not given, but only the first
                // one is used.
                List<CouponCodeLinkEntity> codeList = this._codeLinkDao.find(param, 0, 3);
                if (codeList == null || codeList.size() < 1) {
                    return null;
                }
                CouponCodeLinkEntity codelink = codeList.get(0);
                codelink.setIsGive(1);
                codelink.setGiveTime(System.currentTimeMillis());
                codelink.setUserType(userType);
                codelink.setUserId(userId);
                // The new given flag, time, user type and user id are written back before the code
                // is returned.
                this._codeLinkDao.update(codelink);
                return codelink;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return null;
            }
        }
    }

    @Override
    public CouponGoodsLinkEntity isGoodsLink(Long couponId, Integer goodsType, Long goodsId) {

        return null;
    }
}
