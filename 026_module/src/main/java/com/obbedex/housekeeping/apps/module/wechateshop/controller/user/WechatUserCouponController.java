/*
 * Serves two POST endpoints for a WeChat shop user's coupons: one lists the coupons held by the
 * user named by the Authorization token, the other spends one unit of a coupon. Both first resolve
 * the user through checkWechatUserToten and return its msg unchanged when no user comes back.
 * Listing joins each user coupon with its organisation coupon into a WechatUserCouponVO. Spending
 * checks ownership, remaining count and the organisation coupon's time window, then lowers the
 * count and records a CouponUsedLogEntity, all inside a per-user lock.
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
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微店用户优惠券管理
 *
 */
@NettyController
@Path("/wechateshop/user3")
@Produces(MediaType.APPLICATION_JSON)
public class WechatUserCouponController extends AppBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(WechatUserCouponController.class);
	@Inject
	IUserCouponService _userCouponService ;
    @Inject
	IOrgCouponService _orgCouponService ;
    /**
	 * 获取用户的优惠券
	 * @param request
	 * @param response
	 * @param dataJson
	 * @param token
	 * @return
	 */
    @POST
    @Path("/getUserCoupon")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getUserCoupon(
    		@Context HttpRequest request,
			@Context HttpResponse response,
			String dataJson, 
			@HeaderParam("Authorization") String token) {
    	// The response starts as success with code 0 and an empty message; later steps change them
    	// only on failure, so a user with no coupons still gets a success with an empty list.
    	ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
        	OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
    		if (orgUser == null) {
    			return msg;
    		}
    		
    		// User type is fixed to wechatUser4Org, the same type used when spending and in the
    		// used log.
    		int userType = UserTypeEnum.wechatUser4Org.getIndex();
    		long userId = orgUser.getId();
			List<UserCouponEntity> userCouponList = _userCouponService.getUserCoupons(userId, userType) ;
			if(userCouponList != null) {
				for(UserCouponEntity userCoupon : userCouponList) {
					// Each user coupon holds only the coupon id; the coupon's terms come from the
					// organisation coupon fetched here, one lookup per entry.
					OrgCouponEntity orgCoupon = _orgCouponService.get(userCoupon.getCouponId());
					if(orgCoupon == null) {
						logger.error("用户:{} {} 优惠券不存在", orgUser.getId(), orgUser.getUserName(), userCoupon.getCouponId());
						// A user coupon whose organisation coupon is gone is skipped rather than
						// failing the request, so data may hold fewer items than userCouponList.
						continue ;
					}
					
					WechatUserCouponVO vo = new WechatUserCouponVO(userCoupon);
					vo.copyOrgCoupon(orgCoupon);
					msg.getData().add(vo);
				}
			}

			return msg;
        } catch (Exception e) {
        	// Any exception gives the system error code, and the VOs already added stay in data.
        	logger.error(e.getMessage(), e);
        	msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
        	msg.setMsg("系统错误");
        }
    	
		return msg;
    }
    
    /**
     * 使用优惠券
     * @param request
     * @param response
     * @param token
     * @param queryString
     * @return
     */
    @POST
	@Path("/UsedCoupon")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse UsedCoupon(@Context HttpRequest request,
			@Context HttpResponse response,
			@HeaderParam("Authorization") String token, String queryString) {
    	ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
        	OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
    		if (orgUser == null) {
    			return msg;
    		}

    		// The body is a JSON object carrying userCouponId; a missing id or one below 1, e.g.
    		// 0, is refused before any lookup.
    		JSONObject queryObj = JSONObject.parseObject(queryString);
    		Long userCouponId = queryObj.getLong("userCouponId");
    		if (userCouponId == null || userCouponId < 1) {
    			return ListMsgResponse.FAIL(null,
    					"请求参数错误");
    		}
    		
    		// The lock key is the user id as a string, and the whole read, check, decrement and
    		// log sequence runs inside it, so that, as long as getLockObj hands back one object
    		// per key, two concurrent requests from the same user cannot both spend the last unit.
    		synchronized (_globalService.getLockObj(orgUser.getId()+"")) {
    			UserCouponEntity userCoupon = _userCouponService.get(userCouponId);
    			// Finding the coupon by id is not enough: isUserCoupon also requires the id to be
    			// among this user's own coupons, and both failures give the same -1 answer.
    			if (userCoupon == null || !isUserCoupon(orgUser.getId(), userCouponId)) {
    				msg.setCode(-1l);
    				msg.setMsg("优惠券不存在");
    				return msg;
    			}
    			
    			if (userCoupon.getCount() < 1) {
    				msg.setCode(-1l);
    				msg.setMsg("优惠券已经用光了");
    				return msg;
    			}
    			
    			OrgCouponEntity orgCoupon = _orgCouponService.get(userCoupon.getCouponId());
    			if (orgCoupon == null) {
    				msg.setCode(-20l);
    				msg.setMsg("优惠券不存在");
    				return msg;
    			}
    			
    			// checkTime tests the organisation coupon against the current time; when it
    			// returns false, msg is returned as checkTime left it.
    			if (!OrgCouponServiceImpl.checkTime(orgCoupon, System.currentTimeMillis(), msg)) {
    				return msg;
    			}
    			
    			//更新库存
    			userCoupon.setCount(userCoupon.getCount() - 1);
    			// The count is saved before the log entry is added, so each successful call lowers
    			// it by exactly one, e.g. from 3 to 2.
    			_userCouponService.update(userCoupon);
    			
    			// 加使用记录
    			CouponUsedLogEntity userLog = new CouponUsedLogEntity();
    			// The same user is both doer and receiver; org and corp are copied from the user,
    			// and name and time window from the organisation coupon, with count 1 for the
    			// single unit taken.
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
    			userLog.setCount(1);
    			_userCouponService.addUsedLog(userLog);
			}
			
			return msg;
        } catch (Exception e) {
        	logger.error(e.getMessage(), e);
        	msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
        	msg.setMsg("系统错误");
        }
		
    	return msg;
    }

    /**
     * Returns true only when userCouponId equals the id of one of the user's wechatUser4Org
     * coupons, skipping null entries; a null list or no match gives false.
     */
    private boolean isUserCoupon(long userId, long userCouponId) {
    	List<UserCouponEntity> userCouponList = _userCouponService.getUserCoupons(userId, UserTypeEnum.wechatUser4Org.getIndex());
    	if (userCouponList == null) {
    		return false;
    	}
    	for (UserCouponEntity item : userCouponList) {
    		if (item != null && item.getId() == userCouponId) {
    			return true;
    		}
    	}
    	return false;
    }
}
