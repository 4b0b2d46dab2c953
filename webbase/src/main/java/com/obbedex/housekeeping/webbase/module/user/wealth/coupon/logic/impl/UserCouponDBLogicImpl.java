/*
 * Manages coupons held by users. giveUserCoupon checks the recipient and the coupon, then either
 * creates the holding with its validity window or adds to an existing holding's count. It then
 * writes a usage log entry, all inside a lock keyed by recipient id. updateUserCouponTime copies a
 * coupon's new fixed window onto each of its holdings and clears the cache around each update.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.log.logic.IDoLogLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponUsedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.IUserCouponMapper;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  用户赠送优惠券
 */
public class UserCouponDBLogicImpl extends MapperDao<UserCouponEntity> implements IUserCouponDBLogic
{
    protected final static Logger logger = LoggerFactory.getLogger(UserCouponDBLogicImpl.class);

    /**
     * Supplies the per-recipient lock objects for giveUserCoupon and the cache clearing used by
     * updateUserCouponTime.
     */
    @Inject
    IGlobalService _globalService;

    @Inject
    IUserLogic _userLogic;

    @Inject
    IOrgCouponDBLogic _orgCouponLogic;

    @Inject
    ICouponUsedLogDBLogic _couponUsedLogic;

    @Inject
    protected IDoLogLogic _dologLogic;

    @Inject
    public UserCouponDBLogicImpl(IUserCouponMapper mapper)
    {
        super(mapper, UserCouponEntity.class);
    }

    @Override
    public UserCouponEntity getUserCoupon(Long userId, Integer userType, Long couponId)
    {

        if(userId == null || userType == null || couponId == null)
        {
            return null;
        }

        UserCouponEntity param = new UserCouponEntity();
        param.setUserId(userId);
        param.setUserType(userType);
        param.setCouponId(couponId);
        // Up to three rows are fetched so that a duplicate holding makes the check below throw
        // IllegalArgumentException. giveUserCoupon relies on there being one row per user, type
        // and coupon when it adds to counts.
        List<UserCouponEntity> lists = super.find(param, null, 0, 3);
        if(lists == null || lists.isEmpty())
        {
            return null;
        }
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    /**
     * 获取领取过该优惠券的用户优惠券记录数
     */
    @Override
    public long getCouponUsedCount(Long couponId)
    {
        if(couponId == null)
        {
            return 0;
        }
        UserCouponEntity param = new UserCouponEntity();
        param.setCouponId(couponId);
        // Counts holding rows, not the sum of their count fields.
        return super.getCount(param);
    }

    /**
     * 赠送优惠券
     */
    @Override
    public UserCouponEntity giveUserCoupon(
            PlatformUserEntity giver,
            Long toUserId, Integer toUserType,
            Long couponId, Integer count, MsgResponse msg)
    {

        // Bad arguments return null and leave msg unset. The later failures set msg code -1 with a
        // message instead.
        if(giver == null || toUserId == null || toUserType == null || couponId == null || count == null || count < 1)
        {
            return null;
        }

        // Locks the object that getLockObj returns for a key built only from the recipient id, for
        // example give_42 for id 42, so user type plays no part in the key. The holding is read
        // and then saved or updated while this lock is held.
        synchronized (_globalService.getLockObj("give_" + toUserId))
        {

            OrgUserEntity toUser = _userLogic.getOrgUser(toUserId, toUserType, false);
            if(toUser == null)
            {
                msg.setMsg("请选择赠送人");
                msg.setCode(-1L);
                return null;
            }

            OrgCouponEntity orgCouponEntity = _orgCouponLogic.get(couponId);
            if(orgCouponEntity == null)
            {
                msg.setMsg("优惠券不存在");
                msg.setCode(-1L);
                return null;
            }

            UserCouponEntity userCoupon = null;
            // 查看是否领取过
            userCoupon = getUserCoupon(toUserId, toUserType, couponId);
            if(userCoupon == null)
            {
                userCoupon = new UserCouponEntity();
                userCoupon.setUserId(toUserId);
                userCoupon.setUserType(toUserType);
                userCoupon.setCouponId(couponId);
                userCoupon.setCouponEndTime(orgCouponEntity.getEndTime());
                userCoupon.setCouponStartTime(orgCouponEntity.getStartTime());
                userCoupon.setCount(count);
                // With effectiveTimeType 1 the window is set at grant time: it starts now, and the
                // coupon's startTime is read as a number of days.
                if(orgCouponEntity.getEffectiveTimeType() != null && orgCouponEntity.getEffectiveTimeType() == 1)
                {
                    // 在领取时修改
                    userCoupon.setCouponStartTime(System.currentTimeMillis());
                    int days = 30;
                    if(orgCouponEntity.getStartTime() != null)
                    {
                        days = orgCouponEntity.getStartTime().intValue();
                    }
                    // The upper bound is one day in milliseconds, 86,400,000. A startTime that is
                    // null, below 1 or above that bound falls back to 30 days.
                    if(days < 1 || days > TimeUnit.DAYS.toMillis(1L))
                    {
                        days = 30;
                    }
                    // For 7 days the end is now plus 7 × 86,400,000 ms. The product is computed in
                    // long, because toMillis returns a long.
                    userCoupon.setCouponEndTime(System.currentTimeMillis() + days * TimeUnit.DAYS.toMillis(1L));
                }
                userCoupon = save(userCoupon);
            }
            else
            {
                // A repeat grant only adds to the count. The stored window is kept as it was, so
                // an effectiveTimeType 1 holding keeps its first expiry.
                userCoupon.setCount(count + userCoupon.getCount());
                update(userCoupon);
            }

            /////////////////////////////////////////////////////
            // 记录日志
            CouponUsedLogEntity userLog = new CouponUsedLogEntity();

            userLog.setDoUserId(giver.getId());
            // The actor type is always recorded as sys, whatever kind of user the giver is; only
            // the giver's id is taken from the giver.
            userLog.setDoUserType(UserTypeEnum.sys.getIndex());
            userLog.setDoTime(System.currentTimeMillis());
            userLog.setDoType(UserWealthDoTypeEnum.give.getIndex());

            userLog.setOrgId(toUser.getOrgId());
            userLog.setOrgType(toUser.getOrgType());
            userLog.setCorpId(toUser.getCorpId());
            userLog.setToUserId(toUserId);
            userLog.setToUserType(toUserType);

            userLog.setCouponId(orgCouponEntity.getId());
            userLog.setCouponName(orgCouponEntity.getName());

            // The log stores the coupon's own start and end times, not the holding's window. For
            // effectiveTimeType 1, the start field therefore holds the day count.
            userLog.setCouponStartTime(orgCouponEntity.getStartTime());
            userLog.setCouponEndTime(orgCouponEntity.getEndTime());

            userLog.setCount(count);
            // The log is saved after the holding has been written. If this save throws, the
            // exception leaves the method with the holding change already made.
            _couponUsedLogic.save(userLog);
            return userCoupon;
        }
    }

    @Override
    public long updateUserCouponTime(Long couponId, Long startTime, Long endTime)
    {

        if(couponId == null || startTime == null || endTime == null)
        {
            return 0;
        }

        try
        {
            OrgCouponEntity orgCoupon = _orgCouponLogic.get(couponId);
            // Holdings of an effectiveTimeType 1 coupon have per-user windows fixed at grant time,
            // so they are left unchanged and 0 is returned.
            if(orgCoupon.getEffectiveTimeType() != null && orgCoupon.getEffectiveTimeType() == 1)
            {
                // 在领取时修改   不用处理
                return 0;
            }

            UserCouponEntity param = new UserCouponEntity();
            param.setCouponId(couponId);
            List<UserCouponEntity> userCouponEntityList = super.find(param, null, null, null);
            if(userCouponEntityList == null || userCouponEntityList.size() < 1)
            {
                return 0;
            }
            int updateCount = 0;
            for(UserCouponEntity userCoupon : userCouponEntityList)
            {
                // Each update is built from a clone made by cloneEntityOnlyId, with only the two
                // time fields set, rather than from the loaded row.
                UserCouponEntity updateUserCoupon = (UserCouponEntity) HomeKeepingUtils.cloneEntityOnlyId(userCoupon);
                updateUserCoupon.setCouponStartTime(startTime);
                updateUserCoupon.setCouponEndTime(endTime);
                // The holding's cache entry is cleared both before and after the update. A copy
                // cached from the old row while the update runs is then dropped as well.
                _globalService.cleanCache(updateUserCoupon);
                update(updateUserCoupon);
                _globalService.cleanCache(updateUserCoupon);
                updateCount ++;
            }
            return updateCount;
        }
        catch (Exception e)
        {
            // Any exception returns 0, even when some rows were already updated, so the count is
            // exact only when the loop finishes.
            logger.error(e.getMessage(), e);
            return 0;
        }
    }
}
