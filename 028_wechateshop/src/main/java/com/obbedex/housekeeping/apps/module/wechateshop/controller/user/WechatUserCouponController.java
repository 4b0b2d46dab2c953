/*
 * Exposes two POST endpoints under /wechateshop/user3 for a WeChat user who belongs to an
 * organization: one lists the user's coupon holdings and one spends a single unit of a holding.
 * Both first resolve the caller from the Authorization header through checkWechatUserToten, which
 * returns null and leaves msg as the reply when the token does not resolve. Listing joins each
 * holding with its organization coupon into a WechatUserCouponVO. Spending runs its
 * check-decrement-log sequence under a lock object obtained for the user's id. Any exception is
 * logged and turned into the system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.user;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.coupon.WechatUserCouponVO;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.impl.OrgCouponServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/user3")
@Produces({"application/json"})
public class WechatUserCouponController  extends AppBaseController {
    protected static final Logger logger = LoggerFactory
            .getLogger(WechatUserCouponController.class);


    // Services for the user's coupon holdings, including their used-log, and for the organization
    // coupons those holdings point to.
    @Inject
    IUserCouponService _userCouponService;
    @Inject
    IOrgCouponService _orgCouponService;


    /**
     * 用户的 优惠券
     */
    @POST
    @Path("/getUserCoupon")
    @Produces("application/json")
    public MsgResponse getUserCoupon(@Context HttpRequest request,
                                     @Context HttpResponse response,
                                     String dataJson,
                                     @HeaderParam("Authorization") String token) {
        // Code 0 with an empty message is the success reply; the branches below overwrite it only
        // on failure.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) return msg;
            // Holdings are always looked up as the wechatUser4Org user type, matching how
            // UsedCoupon and isUserCoupon query them.
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            long userId = orgUser.getId();

            List<UserCouponEntity> userCouponList = _userCouponService.getUserCoupons(userId, userType);
            if (userCouponList != null) {
                for (UserCouponEntity userCoupon : userCouponList) {
                    // Exhausted holdings are left out, so a count of 0 never reaches the client.
                    if (userCoupon.getCount() < 1) continue;
                    OrgCouponEntity orgCoupon = _orgCouponService.get(userCoupon.getCouponId());
                    // A holding whose organization coupon cannot be found is logged and skipped
                    // rather than failing the whole list.
                    if (orgCoupon == null) {
                        logger.error("用户:{} {} 优惠券不存在", orgUser.getId(), orgUser.getUserName(), userCoupon.getCouponId());
                        continue;
                    }
                    // The VO starts from the holding and then takes the organization coupon's
                    // details, so one entry shows both the user's count and the coupon's terms.
                    WechatUserCouponVO vo = new WechatUserCouponVO(userCoupon);
                    vo.copyOrgCoupon(orgCoupon);
                    msg.getData().add(vo);
                }
            }
        } catch (Exception e) {
            // Any failure, whether parsing, service or data, ends in the system-error code instead
            // of a partial list.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

    /**
     * 使用 优惠券
     */
    @POST
    @Path("/UsedCoupon")
    @Produces("application/json")
    public MsgResponse UsedCoupon(@Context HttpRequest request,
                                  @Context HttpResponse response,
                                  @HeaderParam("Authorization") String token,
                                  String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) return msg;

            // The body is JSON whose userCouponId field names a holding row, not an organization
            // coupon.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long userCouponId = queryObj.getLong("userCouponId");
            // A missing, zero or negative id is rejected before any lock is taken or any data is
            // read.
            if (userCouponId == null || userCouponId < 1) return ListMsgResponse.FAIL(null, "请求参数错误");

            //按用户加锁
            synchronized (_globalService.getLockObj(orgUser.getId()+"")) {
                // Reads happen inside the lock, so two requests that obtain the same lock object
                // see each other's decrement.
                UserCouponEntity userCoupon = _userCouponService.get(userCouponId);
                // Besides existing, the holding must appear in this user's own holdings list;
                // otherwise the reply is the same not-found code -1.
                if (userCoupon == null || !isUserCoupon(orgUser.getId(), userCouponId)) {
                    msg.setCode(-1);
                    msg.setMsg("优惠券不存在");
                    return msg;
                }
                // Example: a holding with count 0 gets -1 here, while one with count 1 passes and
                // drops to 0 below.
                if (userCoupon.getCount() < 1) {
                    msg.setCode(-1);
                    msg.setMsg("优惠券已经用光了");
                    return msg;
                }
                // -20 marks a holding whose organization coupon is gone, so it is told apart from
                // the -1 cases.
                OrgCouponEntity orgCoupon = _orgCouponService.get(userCoupon.getCouponId());
                if (orgCoupon == null) {
                    msg.setCode(-20);
                    msg.setMsg("优惠券不存在");
                    return msg;
                }

                // The current time is checked against the coupon's validity; on false, msg is
                // returned with whatever checkTime left in it.
                boolean can = OrgCouponServiceImpl.checkTime(orgCoupon, System.currentTimeMillis(), msg);
                if (!can) return msg;

                // The count is decremented and saved before the log is written, both inside the
                // lock; if either call throws, the reply becomes the system-error code.
                userCoupon.setCount(userCoupon.getCount() - 1);
                _userCouponService.update(userCoupon);

                // The log records the same user as both actor and target, with the org, corp and
                // coupon details copied from the user, holding and organization coupon.
                CouponUsedLogEntity userLog = new CouponUsedLogEntity();
                userLog.setDoUserId(orgUser.getId());
                userLog.setDoUserType(UserTypeEnum.wechatUser4Org.getIndex());
                userLog.setDoTime(System.currentTimeMillis());
                userLog.setDoType(UserWealthDoTypeEnum.use.getIndex());
                userLog.setOrgId(orgUser.getOrgId());
                userLog.setOrgType(orgUser.getOrgType());
                userLog.setCorpId(orgUser.getCorpId());
                userLog.setToUserId(orgUser.getId());
                userLog.setToUserType(UserTypeEnum.wechatUser4Org.getIndex());
                userLog.setCouponCode(userCoupon.getCouponCode());
                userLog.setCouponId(userCoupon.getCouponId());
                userLog.setCouponName(orgCoupon.getName());
                userLog.setCouponStartTime(orgCoupon.getStartTime());
                userLog.setCouponEndTime(orgCoupon.getEndTime());
                // Each call spends exactly one unit.
                userLog.setCount(1);

                _userCouponService.addUsedLog(userLog);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

    // Returns true only if userCouponId equals the id of some holding in the user's wechatUser4Org
    // list; a null list gives false.
    private boolean isUserCoupon(long userId, long userCouponId) {
        List<UserCouponEntity> userCouponList = _userCouponService.getUserCoupons(userId, UserTypeEnum.wechatUser4Org.getIndex());
        if (userCouponList == null) return false;
        Long id = Long.valueOf(userCouponId);
        for (UserCouponEntity item : userCouponList) {
            if (id.equals(item.getId())) return true;
        }
        return false;
    }

}
