/*
 * Serves a WeChat shop user's coupons through three JSON POST endpoints: listing the coupons the
 * user still holds, spending one unit of a held coupon, and redeeming a coupon code into a new
 * user coupon. Each endpoint first resolves the caller from the Authorization header with
 * checkWechatUserToten. When that yields no user, it returns its response untouched. User coupons
 * from IUserCouponService are matched to their coupon definitions from IOrgCouponService by
 * couponId. Each handler builds one ListMsgResponse that starts at code 0 with an empty message,
 * lets the services write into it, and turns any thrown exception into the system-error code.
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
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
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
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each endpoint under /wechateshop/user3 reads the raw body as a JSON string and the token from
 * the Authorization header; the request and response context parameters are never read in the
 * method bodies.
 */
@NettyController
@Path("/wechateshop/user3")
@Produces(MediaType.APPLICATION_JSON)
public class WechatUserCouponController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(WechatUserCouponController.class);

    /**
     * Guice injects both services; this one supplies the per-user coupon rows whose counts are
     * checked below.
     */
    @Inject
    IUserCouponService _userCouponService;
    @Inject
    IOrgCouponService _orgCouponService;

    @POST
    @Path("/getUserCoupon")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getUserCoupon(
            @Context HttpRequest request,
            @Context HttpResponse response,
            String dataJson,
            @HeaderParam("Authorization") String token
    ){
        // Code 0 with an empty message is what the client receives unless the token check or the
        // catch block changes it.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            // A null user means the token check failed, and msg goes back as that check left it,
            // with no list.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if ( orgUser == null ) {
                return msg;
            }

            //查询用户优惠券列表
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            long userId = orgUser.getId();
            // The user type here is the fixed wechatUser4Org index, whereas exchangeCounpon
            // derives it from the user with UserTypeEnum.getUserType.
            List<UserCouponEntity> userCouponList = _userCouponService.getUserCoupons(userId, userType);
            // A null list leaves the response data empty while the code stays 0.
            if ( userCouponList != null ) {
                for( UserCouponEntity userCoupon : userCouponList) {
                    // Coupons whose count is below 1 are left out, so counts of 2, 0 and 1 yield
                    // at most two entries; a null count would throw and end in the catch block.
                    if ( userCoupon.getCount().intValue() < 1 ) {
                        continue;
                    }
                    OrgCouponEntity orgCoupon = _orgCouponService.get(userCoupon.getCouponId());
                    // A user coupon whose definition is missing is logged and skipped instead of
                    // failing the whole list.
                    if ( orgCoupon == null) {
                        logger.error("用户:{} {} 优惠券不存在" , orgUser.getId() , orgUser.getUserName(), userCoupon.getCouponId());
                        continue;
                    }
                    // The VO starts from the user coupon's fields and then takes the definition's
                    // fields through copyOrgCoupon.
                    WechatUserCouponVO vo = new WechatUserCouponVO(userCoupon);
                    vo.copyOrgCoupon( orgCoupon);
                    msg.getData().add(vo);
                }
            }


        } catch (Exception e) {
            // Entries added before the exception stay in the data, but the code becomes the
            // system-error code.
            logger.error( e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    @POST
    @Path("/UsedCoupon")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse UsedCoupon(
            @Context HttpRequest request,
            @Context HttpResponse response,
            @HeaderParam("Authorization") String token,
            String queryString
    ){
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) return msg;

            // An empty or malformed body makes parsing throw or return null, and either case ends
            // in the catch block as a system error.
            JSONObject queryObj = JSONObject.parseObject( queryString);
            Long userCouponId = queryObj.getLong("userCouponId");
            String userCouponCode = queryObj.getString("userCouponCode");

            // Missing, zero or negative ids are rejected with a fresh FAIL response instead of
            // msg.
            if (userCouponId == null || userCouponId < 1) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            //判断用户优惠券是否存在
            UserCouponEntity userCoupon = _userCouponService.get(userCouponId);
            // The checks run in dependency order: the user coupon must exist and hold at least 1
            // (both failures give code -1), then its definition must exist (code -20), and only
            // then is its time window checked.
            if ( userCoupon == null) {
                msg.setCode(-1l);
                msg.setMsg("优惠券不存在");
                return msg;
            }
            if ( userCoupon.getCount().intValue() <  1) {
                msg.setCode(-1l);
                msg.setMsg("优惠券已经用光了");
                return msg;
            }
            //判断优惠券是否存在
            OrgCouponEntity orgCoupon = _orgCouponService.get(userCoupon.getCouponId());
            if ( orgCoupon == null) {
                msg.setCode(-20l);
                msg.setMsg("优惠券不存在");
                return msg;
            }
            // The window is tested against the current millisecond clock, and on false msg is
            // returned as checkTime left it.
            if ( ! OrgCouponServiceImpl.checkTime( orgCoupon , System.currentTimeMillis(), msg)) {
                return msg;
            }

            // TODO: 其他相关判断 ,减少用户余额
            _userCouponService.usedCoupon(orgUser, userCouponId, 1, UserWealthDoTypeEnum.use, msg);

        } catch (Exception e) {
            // The spend call writes its own outcome into msg, so any code it sets survives unless
            // an exception reaches this point.
            logger.error( e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * 兑换优惠券
     * @param request
     * @param response
     * @param token
     * @param queryString
     * @return
     */
    @POST
    @Path("/exchangeCounpon")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse exchangeCounpon(
            @Context HttpRequest request,
            @Context HttpResponse response,
            @HeaderParam("Authorization") String token,
            String queryString
    ){
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) return msg;

            JSONObject queryObj = JSONObject.parseObject( queryString);
            // The code is read from the couponCode field, and an empty or missing value is
            // rejected before any lock is taken.
            String userCouponCode = queryObj.getString("couponCode");

            if ( StringUtils.isEmpty(userCouponCode) ) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            // interned so that requests with the same code share one lock
            synchronized (("exchangeCounpon-"+userCouponCode).intern()) {
                //兑换 我们数据库 的优惠券

                //是否有效
                CouponCodeLinkEntity couponByCodeLink = _orgCouponService.getCouponByCode(orgUser.getId(),
                        UserTypeEnum.getUserType(orgUser), userCouponCode
                );

                // Lookup, grant and link update all run under the interned lock, so a second
                // request for code ABC123, which locks on exchangeCounpon-ABC123, waits until the
                // first has finished; the lock covers only this JVM. A null link means the code
                // was not found for this user and type.
                if ( couponByCodeLink == null) {
                    msg.setCode(-1l);
                    msg.setMsg("优惠券不存在");
                    return msg;
                }

                //获得用户优惠券
                UserCouponEntity userCoupon = _userCouponService.giveUserCoupon(orgUser.getId(), UserTypeEnum.getUserType(orgUser),
                        couponByCodeLink.getCouponId(), userCouponCode,
                        1, msg);
                // A null grant returns msg as giveUserCoupon left it and leaves the link unmarked.
                if ( userCoupon == null) {
                    return msg;
                }
                //更新优惠券x状态
                couponByCodeLink.setGiveTime( System.currentTimeMillis());
                // The link is marked as given, with its time, user and user type, only after the
                // user coupon exists, and is then saved through updateCouponCode.
                couponByCodeLink.setIsGive( 1);
                couponByCodeLink.setUserId( orgUser.getId());
                couponByCodeLink.setUserType( UserTypeEnum.getUserType(orgUser));
                _orgCouponService.updateCouponCode( couponByCodeLink);

            }

        } catch (Exception e) {
            // An exception here, including one from updateCouponCode after the grant has
            // succeeded, replaces the result with the system-error code.
            logger.error( e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }
}
