/*
 * Serves coupon definitions through BaseEntityDataService, giving it the DAO and a versioned cache
 * key pattern, and manages the redemption codes and goods links tied to each coupon. randomCode
 * takes a lock shared by every instance in the process, then marks the first unissued code for a
 * coupon as given to a user. getCouponByCode and updateCouponCode let callers look a code up and
 * save it back afterwards. checkTime is static and is called directly from
 * UserCouponServiceImpl.usedCoupon, so definition windows follow one rule in both classes.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.ICouponCodeLinkDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.ICouponGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.IOrgCouponDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机构中的优惠劵
 */
public class OrgCouponServiceImpl extends BaseEntityDataService<OrgCouponEntity>
        implements IOrgCouponService {
    protected static final Logger logger = LoggerFactory
            .getLogger(OrgCouponServiceImpl.class);
    /**
     * Handed to the base class through getDao.
     */
    @Inject
    private IOrgCouponDao _dao;

    @Inject
    ICouponCodeLinkDao _codeLinkDao;

    @Inject
    ICouponGoodsLinkDao _goodsLinkDao;

    @Inject
    IUserCouponService _userCouponService;

    @ServiceRedis
    @Inject
    protected INameResourceService<IRedis> cacheService;
    /**
     * Feeds CACHE_PRE_KEY and CACHE_KEY, so changing it changes every key built from them.
     */
    private static final String VERSION = "hk.v1.0.9_";
    private final static String CACHE_PRE_KEY = VERSION + "org_coupon_cache";
    /**
     * Holds one %s placeholder and is passed with CACHE_TIME to the base constructor as the key
     * pattern.
     */
    private final static String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgCouponServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgCouponEntity.class);
    }

    @Override
    protected IDao<OrgCouponEntity> getDao() {
        return _dao;
    }

    /**
     * A coupon definition produces no secondary cache keys.
     */
    @Override
    protected String[] getSubKeys(OrgCouponEntity entity) {
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    /**
     * Returns true when checkTime lies inside the coupon's window; otherwise it writes a code and
     * message into msg and returns false, so msg must be non-null whenever a check can fail. A
     * null coupon passes. The caller shown passes System.currentTimeMillis(). Example: a start of
     * 1000 and a checkTime of 900 gives -300.
     */
    public static boolean checkTime(OrgCouponEntity orgCoupon, long checkTime, MsgResponse msg) {
        if (orgCoupon == null) {
            return true;
        }


        if (orgCoupon.getStartTime() != null
                && checkTime < orgCoupon.getStartTime()) {
            msg.setCode(-300L);
            msg.setMsg("优惠券还未生效");
            return false;
        }
        // End times of 100 or less count as unset, so an end time of 0 never triggers -360.
        if (orgCoupon.getEndTime() != null
                && orgCoupon.getEndTime() > 100
                && checkTime > orgCoupon.getEndTime()) {
            msg.setCode(-360L);
            msg.setMsg("优惠券已经过期");
            return false;
        }
        return true;
    }


    /**
     * Marks the first unissued code (isGive 0) found for couponId as given, stamps it with the
     * current time and the receiving user, saves it and returns it. Returns null when couponId is
     * null, when no code is left, or when the lookup or save throws.
     */
    @Override
    public CouponCodeLinkEntity randomCode(Long userId, Integer userType, Long couponId) {
        if (couponId == null) {
            return null;
        }
        // The class-level lock makes concurrent calls in this process take turns between finding a
        // free code and marking it, so two callers here do not get the same row.
        synchronized (OrgCouponServiceImpl.class) {
            try {
                CouponCodeLinkEntity param = new CouponCodeLinkEntity();
                param.setCouponId(couponId);
                param.setIsGive(0);
                List<CouponCodeLinkEntity> codeList = _codeLinkDao.find(param, 0, 3);
                if (codeList == null || codeList.size() < 1) {
                    return null;
                }
                CouponCodeLinkEntity codelink = codeList.get(0);
                codelink.setIsGive(1);
                codelink.setGiveTime(System.currentTimeMillis());
                codelink.setUserType(userType);
                codelink.setUserId(userId);
                _codeLinkDao.update(codelink);
                return codelink;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * Looks up a still-unissued code by its text. userId and userType must be non-null but take no
     * part in the lookup, which uses the code and isGive 0. When more than one row matches, a
     * warning logs the count and the first row is returned; exceptions give null.
     */
    @Override
    public CouponCodeLinkEntity getCouponByCode(Long userId, Integer userType, String couponCode) {
        if (StringUtils.isEmpty(couponCode)
                || userId == null
                || userType == null) {
            return null;
        }
        try {
            CouponCodeLinkEntity param = new CouponCodeLinkEntity();
            param.setCode(couponCode);
            param.setIsGive(0);
            List<CouponCodeLinkEntity> codeList = _codeLinkDao.find(param, 0, 3);
            if (codeList == null || codeList.size() < 1) {
                return null;
            }
            if (codeList.size() == 1) {
                CouponCodeLinkEntity linkEntity = codeList.get(0);
                return linkEntity;
            }
            logger.warn("兑换码:{} 有{}个", couponCode, codeList.size());
            CouponCodeLinkEntity linkEntity = codeList.get(0);
            return linkEntity;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Any exception is logged and not rethrown.
     */
    @Override
    public void updateCouponCode(CouponCodeLinkEntity link) {
        try {
            _codeLinkDao.update(link);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Returns true when at least one goods link row exists for couponId. A null id or a failing
     * count gives false, the same answer as a coupon with no links.
     */
    @Override
    public boolean haveGoodsLimit(Long couponId) {
        if (couponId == null) {
            return false;
        }
        try {
            CouponGoodsLinkEntity param = new CouponGoodsLinkEntity();
            param.setCouponId(couponId);
            return _goodsLinkDao.count(param) > 0;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Finds the link for one coupon, goods type and goods id. A null argument, no match or an
     * error gives null. Two or more matches make checkArgument throw, and the catch turns that
     * into null, so duplicates read the same as no link.
     */
    @Override
    public CouponGoodsLinkEntity isGoodsLink(Long couponId, Integer goodsType, Long goodsId) {
        if (couponId == null || goodsType == null || goodsId == null) {
            return null;
        }
        try {
            CouponGoodsLinkEntity param = new CouponGoodsLinkEntity();
            param.setCouponId(couponId);
            param.setGoodsId(goodsId);
            param.setGoodsType(goodsType);
            List<CouponGoodsLinkEntity> goodsList = _goodsLinkDao.find(param, 0, 3);
            if (goodsList == null || goodsList.size() < 1) {
                return null;
            }

            Preconditions.checkArgument(goodsList.size() < 2);
            return goodsList.get(0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

}
