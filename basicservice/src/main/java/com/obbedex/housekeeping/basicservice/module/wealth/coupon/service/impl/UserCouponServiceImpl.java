/*
 * Keeps each user's coupon holdings on top of BaseEntityDataService, one row per user, user type
 * and coupon id, each with a count. giveUserCoupon raises an existing row's count or creates a row
 * whose validity window comes from the definition fetched through IOrgCouponService. usedCoupon
 * reloads the row under a per-id lock and checks the definition's window, the row's window and the
 * count. It saves a usage log first, and only then decrements the row, or deletes it once the row
 * is emptied.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.ICouponUsedLogDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao.IUserCouponDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户优惠券
 */
public class UserCouponServiceImpl extends BaseEntityDataService<UserCouponEntity>
        implements IUserCouponService {
    protected static final Logger logger = LoggerFactory.getLogger(UserCouponServiceImpl.class);

    @Inject
    IUserCouponDao _dao;

    @Inject
    ICouponUsedLogDao _usedLogDao;

    @Inject
    IOrgCouponService _orgCouponService;

    @ServiceRedis
    @Inject
    protected INameResourceService<IRedis> cacheService;
    /**
     * Differs from OrgCouponServiceImpl's prefix and feeds both key strings below, so changing it
     * changes every key built from them.
     */
    private final static String VERSION = "hk.V1.0.6_";
    private final static String CACHE_PRE_KEY = VERSION + "user_wealth_coupon_cache";
    private final static String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public UserCouponServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, UserCouponEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected IDao<UserCouponEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(UserCouponEntity entity) {
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    /**
     * Never returns null: null arguments or an empty result give a new empty list. Rows come from
     * the DAO query, so only positive counts appear, highest coupon id first.
     */
    @Override
    public List<UserCouponEntity> getUserCoupons(Long userId, Integer userType) {
        if (userId == null || userType == null) {
            return Lists.newArrayList();
        }
        List<UserCouponEntity> lists = _dao.getUserCouponList(userId, userType);
        if (lists == null || lists.size() < 1) {
            return Lists.newArrayList();
        }

        return lists;
    }

    /**
     * Returns the single holding for user, type and coupon, or null when an argument is null or no
     * row exists. Two or more rows make checkArgument throw IllegalArgumentException, and nothing
     * here catches it.
     */
    @Override
    public UserCouponEntity getUserCoupon(Long userId, Integer userType, Long couponId) {
        if (userId == null
                || userType == null
                || couponId == null) {
            return null;
        }
        UserCouponEntity param = new UserCouponEntity();
        param.setUserId(userId);
        param.setUserType(userType);
        param.setCouponId(couponId);
        List<UserCouponEntity> lists = _dao.find(param, 0, 3);
        if (lists == null || lists.size() < 1) {
            return null;
        }
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    /**
     * Grants count coupons and returns the saved holding, or null for a null or non-positive
     * argument, a missing definition or any exception. A new holding copies the definition's start
     * and end times and the given couponCode. An existing holding only has its count raised, e.g.
     * 2 plus 3 becomes 5.
     */
    @Override
    public UserCouponEntity giveUserCoupon(Long userId, Integer userType, Long couponId, String couponCode,
                                           Integer count, MsgResponse msg) {
        if (userId == null
                || userType == null
                || couponId == null
                || count == null
                || count < 1) {
            return null;
        }
        try {
            OrgCouponEntity orgCoupon = (OrgCouponEntity) _orgCouponService.get(couponId);
            if (orgCoupon == null) {
                return null;
            }

            logger.info(" user:{} - {} coupon:{} count:{}", userId, userType, couponId, count);
            UserCouponEntity userCoupon = null;
            // Exceptions from getUserCoupon, including its duplicate-row check, reach the catch
            // below and give null.
            userCoupon = this.getUserCoupon(userId, userType, couponId);
            if (userCoupon == null) {
                userCoupon = new UserCouponEntity();
                userCoupon.setUserId(userId);
                userCoupon.setUserType(userType);
                userCoupon.setCouponId(couponId);
                userCoupon.setCouponEndTime(orgCoupon.getEndTime());
                userCoupon.setCouponStartTime(orgCoupon.getStartTime());
                userCoupon.setCount(count);

                // effective time type 1: start time holds a number of days counted from now
                if (orgCoupon.getEffectiveTimeType() != null
                        && orgCoupon.getEffectiveTimeType().intValue() == 1) {
                    userCoupon.setCouponStartTime(System.currentTimeMillis());
                    // Thirty days applies when the definition has no start time.
                    int days = 30;
                    if (orgCoupon.getStartTime() != null) {
                        days = orgCoupon.getStartTime().intValue();
                    }
                    if (days < 1 || days > TimeUnit.DAYS.toMillis(1)) {
                        days = 30;
                    }
                    // Example: a start time of 7 gives an end of now + 7 × 86,400,000 = now +
                    // 604,800,000 ms; the product is a long because toMillis returns long.
                    userCoupon.setCouponEndTime(System.currentTimeMillis() + days * TimeUnit.DAYS.toMillis(1));
                }
                userCoupon.setCouponCode(couponCode);

                userCoupon = (UserCouponEntity) add(userCoupon);
                return userCoupon;
            } else {
                // Only the count changes here: the existing start, end and code stay as they were,
                // even for effective-time type 1.
                userCoupon.setCount(userCoupon.getCount() + count);
                this.update(userCoupon);
                return userCoupon;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns the saved log, or null when the save throws; usedCoupon treats null as a failed
     * save.
     */
    @Override
    public CouponUsedLogEntity addUsedLog(CouponUsedLogEntity userLog) {
        try {
            return _usedLogDao.save(userLog);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Any exception is logged and not rethrown.
     */
    @Override
    public void updateUserLog(CouponUsedLogEntity log) {
        try {
            _usedLogDao.update(log);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Spends count coupons from holding userCouponId on behalf of orgUser and returns the saved
     * log. A null orgUser, userCouponId or doType, or a count below 1, throws before the try and
     * reaches the caller as an exception. Other failures return null and set msg: -1 for most
     * cases, -20 for a missing definition, and -300 or -360 from checkTime.
     */
    @Override
    public CouponUsedLogEntity usedCoupon(OrgUserEntity orgUser,
                                          Long userCouponId, int count,
                                          UserWealthDoTypeEnum doType,
                                          MsgResponse msg) {

        Preconditions.checkNotNull(orgUser);
        Preconditions.checkNotNull(userCouponId);
        Preconditions.checkNotNull(doType);
        Preconditions.checkArgument(count > 0);
        try {

            // Interning gives one lock object per id within this process, so spends of the same
            // holding run their reload, checks and decrement one after another.
            synchronized (("usedCoupont" + userCouponId).intern()) {
                UserCouponEntity userCoupon = this.get(userCouponId);
                if (userCoupon == null) {
                    msg.setCode(-1L);
                    msg.setMsg("优惠券不存在");
                    return null;
                }

                // A holding at zero is rejected here; the comparison against count comes later.
                if (userCoupon.getCount() < 1) {
                    msg.setCode(-1L);
                    msg.setMsg("优惠券已经用光了");
                    return null;
                }

                OrgCouponEntity orgCoupon = _orgCouponService.get(userCoupon.getCouponId());
                if (orgCoupon == null) {
                    msg.setCode(-20L);
                    msg.setMsg("优惠券不存在");
                    return null;
                }

                // For effective-time type 1 the definition's start time holds a day count such as
                // 7, so now < 7 is false and the start test passes. The holding's own window,
                // checked next, carries the computed start and end.
                if (!OrgCouponServiceImpl.checkTime(orgCoupon, System.currentTimeMillis(), msg)) {
                    return null;
                }

                long now = System.currentTimeMillis();
                // Follows the rule in checkTime: a null start means no start, and an end of 100 or
                // less means no end.
                if ((userCoupon.getCouponStartTime() != null && now < userCoupon.getCouponStartTime())
                        || (userCoupon.getCouponEndTime() != null && userCoupon.getCouponEndTime() > 100 && now > userCoupon.getCouponEndTime())) {
                    msg.setCode(-1L);
                    msg.setMsg("优惠券不在有效期内");
                    return null;
                }

                CouponUsedLogEntity userLog = new CouponUsedLogEntity();
                userLog.setDoUserId(orgUser.getId());
                userLog.setDoUserType(UserTypeEnum.getUserType(orgUser));
                userLog.setDoTime(System.currentTimeMillis());
                userLog.setDoType(doType.getIndex());

                userLog.setOrgId(orgUser.getOrgId());
                userLog.setOrgType(orgUser.getOrgType());
                userLog.setCorpId(orgUser.getCorpId());

                // The receiver fields repeat orgUser, so the doer and the receiver are the same
                // user in this log.
                userLog.setToUserId(orgUser.getId());
                userLog.setToUserType(UserTypeEnum.getUserType(orgUser));
                userLog.setCouponId(userCoupon.getCouponId());
                userLog.setCouponName(orgCoupon.getName());
                // The log records the definition's start and end, not the holding's window.
                userLog.setCouponStartTime(orgCoupon.getStartTime());
                userLog.setCouponEndTime(orgCoupon.getEndTime());
                userLog.setCount(count);

                // Example: a holding of 3 with count 4 fails here with -1, and the holding stays
                // unchanged.
                if (userCoupon.getCount() < count) {
                    logger.error("用户优惠券{} 不够, 原来数量: {} 使用数量:{}", userCoupon.getCouponId(), userCoupon.getCount(), count);
                    msg.setCode(-1L);
                    msg.setMsg("优惠券数量不足");
                    return null;
                }

                // The log is saved before the holding changes, so a failed save returns with the
                // count untouched.
                userLog = this.addUsedLog(userLog);
                if (userLog == null) {
                    msg.setCode(-1L);
                    msg.setMsg("优惠券使用记录保存失败");
                    return null;
                }

                // Example: a holding of 3 spending 2 is updated to 1, while spending 3 deletes the
                // row, so no holding is kept at zero.
                if (userCoupon.getCount() > count) {
                    userCoupon.setCount(userCoupon.getCount() - count);
                    this.update(userCoupon);
                } else {
                    this.delete(userCoupon.getId());
                }
                return userLog;
            }
        } catch (Exception e) {
            // Exceptions from loading, saving, updating or deleting end here, with code -1 and the
            // exception text in msg.
            if (msg != null) {
                msg.setCode(-1L);
                msg.setMsg(e.getMessage());
            }
            return null;
        }
    }
}
