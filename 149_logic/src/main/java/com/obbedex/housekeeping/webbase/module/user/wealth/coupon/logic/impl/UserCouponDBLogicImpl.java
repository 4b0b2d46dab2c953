/*
 * Manages the coupons that users hold: it looks up a user's holding of one coupon, counts the
 * holding records for a coupon, and grants coupons to a user. A grant checks that the recipient
 * and the organisation coupon exist. It then creates or tops up the user's single holding record
 * and writes a "give" entry through the coupon used-log logic. All of this runs under a lock
 * obtained from the global service for that recipient. Persistence goes through the MapperDao
 * base, which is bound to the user coupon mapper.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserCouponDBLogicImpl extends MapperDao<UserCouponEntity> implements
        IUserCouponDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(UserCouponDBLogicImpl.class);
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
    public UserCouponDBLogicImpl(IUserCouponMapper mapper) {
        super(mapper, UserCouponEntity.class);
    }

    /**
     * Returns the one holding record for this user, user type and coupon, or null when no record
     * matches or any key is null.
     */
    @Override
    public UserCouponEntity getUserCoupon(Long userId, Integer userType, Long couponId) {
        if (userId == null || userType == null || couponId == null) {
            return null;
        }
        UserCouponEntity param = new UserCouponEntity();
        param.setUserId(userId);
        param.setUserType(userType);
        param.setCouponId(couponId);

        // The probe entity carries all three keys, and up to three rows are requested, so a
        // duplicate record can be detected instead of being silently hidden.
        List<UserCouponEntity> lists = find(param, null, 0, 3);
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        // Throws IllegalArgumentException when two or more rows match, because a user may hold
        // only one record per coupon.
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    @Override
    public long getCouponUsedCount(Long couponId) {
        if (couponId == null) {
            return 0;
        }
        UserCouponEntity param = new UserCouponEntity();
        param.setCouponId(couponId);
        // This counts the holding records that match the coupon id, so three users holding it give
        // 3, whatever each record's count field says.
        return getCount(param);
    }

    /**
     * Invalid arguments (a null value, or a count below 1) return null without touching msg. A
     * missing recipient or coupon returns null after setting code -1 on msg, so msg must be
     * non-null for those paths.
     */
    @Override
    public UserCouponEntity giveUserCoupon(PlatformUserEntity giver, Long toUserId, Integer toUserType, Long couponId, Integer count, MsgResponse msg) {
        if (giver == null || toUserId == null || toUserType == null || couponId == null || count == null || count < 1) {
            return null;
        }
        UserCouponEntity userCoupon = null;
        // Grants to the same recipient id are serialised so that the read-then-create-or-update
        // below cannot create two records. The key ignores user type, so recipients that share an
        // id also share the lock.
        synchronized (_globalService.getLockObj("give_" + toUserId)) {
            OrgUserEntity toUser = _userLogic.getOrgUser(toUserId, toUserType, false);
            if (toUser == null) {
                msg.setMsg("请选择赠送人");
                msg.setCode(-1L);
                return null;
            }

            OrgCouponEntity orgCouponEntity = _orgCouponLogic.get(couponId);
            if (orgCouponEntity == null) {
                msg.setMsg("优惠券不存在");
                msg.setCode(-1L);
                return null;
            }

            //帮用户创建优惠券记录
            userCoupon = getUserCoupon(toUserId, toUserType, couponId);
            if (userCoupon == null) {
                userCoupon = new UserCouponEntity();
                userCoupon.setUserId(toUserId);
                userCoupon.setUserType(toUserType);
                userCoupon.setCouponId(couponId);
                userCoupon.setCouponEndTime(orgCouponEntity.getEndTime());
                userCoupon.setCouponStartTime(orgCouponEntity.getStartTime());
                userCoupon.setCount(count);

                // Only coupons whose data source is the local system get a generated coupon code;
                // records for other sources keep whatever the entity holds by default.
                if (orgCouponEntity.getDataFromType().intValue() == DataFromTypeEnum.localSys.getIndex()) {
                    userCoupon.setCouponCode(IdGen.uuid19());
                }

                // The saved entity returned by save replaces the local one, so the log below reads
                // the persisted coupon code.
                userCoupon = save(userCoupon);
            } else {
                // An existing holding is topped up: a holding of 3 given 2 more becomes 5.
                userCoupon.setCount(count + userCoupon.getCount());
                update(userCoupon);
            }

            //记录帮用户发放优惠券的记录
            CouponUsedLogEntity userLog = new CouponUsedLogEntity();
            userLog.setDoUserId(giver.getId());
            // The acting user type is always recorded as sys, whatever the giver entity is.
            userLog.setDoUserType(UserTypeEnum.sys.getIndex());
            userLog.setDoTime(System.currentTimeMillis());
            userLog.setDoType(UserWealthDoTypeEnum.give.getIndex());
            userLog.setOrgId(toUser.getOrgId());
            userLog.setOrgType(toUser.getOrgType());
            userLog.setCorpId(toUser.getCorpId());

            userLog.setToUserId(toUserId);
            userLog.setToUserType(toUserType);
            userLog.setCouponCode(userCoupon.getCouponCode());
            userLog.setCouponId(orgCouponEntity.getId());
            userLog.setCouponName(orgCouponEntity.getName());
            userLog.setCouponStartTime(orgCouponEntity.getStartTime());
            userLog.setCouponEndTime(orgCouponEntity.getEndTime());
            // The log records the amount granted in this call, for example 2, not the new total of
            // 5.
            userLog.setCount(count);
            _couponUsedLogic.save(userLog);
            return userCoupon;
        }

    }

}
