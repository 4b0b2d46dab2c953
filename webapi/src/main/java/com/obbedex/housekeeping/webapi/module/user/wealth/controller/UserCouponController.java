/*
 * Serves two admin POST endpoints for user coupons. The first lists the coupons held by one user,
 * page by page, and merges each with its organization coupon definition. The second grants a
 * number of copies of an organization coupon to a WeChat user. Both read the login token from the
 * Authorization header, return early when checkLogin rejects it, and parse the raw body as a JSON
 * object. Replies use code 0 on success, -1 for rejected input, and the system-error code with the
 * exception message when anything throws.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.UserCouponVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponUsedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 用户优惠券管理，给用户赠送优惠券
 */
@Path("/homekeepingmgr/user/coupon")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("用户优惠券管理")
public class UserCouponController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(UserCouponController.class);

    /**
     * Counts and pages user coupon rows, and performs the grant itself through giveUserCoupon.
     */
    @Inject
    IUserCouponDBLogic _userCouponLogic;
    /**
     * Loads organization coupon definitions by id, both for the list view and for the status and
     * quota checks before a grant.
     */
    @Inject
    IOrgCouponDBLogic _orgCouponLogic;
    /**
     * Counts the give records of a coupon; the grant quota is measured against this count.
     */
    @Inject
    ICouponUsedLogDBLogic _couponUsedLogLogic;


    @Path("findlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.wealth.coupon.view")
    @PermissionName("用户优惠券-查看")
    public MsgResponse getlist(@Context HttpRequest request ,@HeaderParam(value = "Authorization") String token,String queryString) {

        // ListMsgResponse carries a total count and a data list; the code starts at 0 and is
        // overwritten only on failure.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if ( !checkLogin(loginUser,msg) ) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum =queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the body has no pageSize key,
            // and castToInt accepts a number or a numeric string; pageNum has no default and is
            // passed on as read.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE));
            Long userId=queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            // userId and userType are both required, so one query never spans more than one user's
            // coupons.
            if(userId==null||userType==null){
                msg.setMsg("参数错误");
                msg.setCode(-1L);
                return msg;
            }

            Wheres wheres=Wheres.where().equal("userId",userId).equal("userType",userType);
            // The total uses the same filters as the page query, so count covers every matching
            // row while data holds at most pageSize of them.
            long count = _userCouponLogic.getWhereCount(UserCouponEntity.class,wheres);
            msg.setCount(count);
            List<UserCouponEntity> lists = _userCouponLogic.findWhere(UserCouponEntity.class,wheres,pageNum,pageSize);
            for(UserCouponEntity coupon:lists){
                // An id that is null or below 1 is only logged; the loop still looks it up and
                // builds a view for it.
                if(coupon.getCouponId()==null||coupon.getCouponId()<1){
                    logger.info("优惠券不存在:{} {}",coupon.getCouponId(),JSONObject.toJSON(coupon));
                }
                OrgCouponEntity couponInfo=(OrgCouponEntity)_orgCouponLogic.get(coupon.getCouponId());

                UserCouponVO vo = new UserCouponVO(coupon);
                vo.copyCouponInfo(couponInfo);
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            // Any exception is printed, logged, and turned into the system-error code with the
            // exception message as the reply text.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @Path("give")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.wealth.coupon.give")
    @PermissionName("用户优惠券-赠送")
    public MsgResponse giveCoupon(@Context HttpRequest request ,@HeaderParam(value = "Authorization") String token,String queryString) {

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if ( !checkLogin(loginUser,msg) ) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Long toUserId=queryObj.getLong("toUserId");
            Integer toUserType = queryObj.getInteger("toUserType");
            Long couponId=queryObj.getLong("couponId");
            Integer count = queryObj.getInteger("count");
            // A body with count 0, a missing count or an id that fails isValidId ends here with
            // code -1.
            if(!HomeKeepingUtils.isValidId(toUserId)||toUserType==null||!HomeKeepingUtils.isValidId(couponId)||count==null||count<1){
                msg.setMsg("参数错误");
                msg.setCode(-1L);
                return msg;
            }

            OrgCouponEntity orgCouponEntity=(OrgCouponEntity)_orgCouponLogic.get(couponId);
            if(orgCouponEntity==null){
                msg.setMsg("优惠券不存在");
                msg.setCode(-1L);
                return msg;
            }

            // Only the WeChat user type is accepted as a recipient, and this is checked before the
            // recipient is looked up.
            if(toUserType!=UserTypeEnum.wechatUser4Org.getIndex()){
                msg.setMsg("只能赠送给微信用户");
                msg.setCode(-1L);
                return msg;
            }

            // The recipient is loaded by id and type through the base-class user logic; null means
            // there is no such organization user.
            OrgUserEntity toUser=(OrgUserEntity)_userLogic.getOrgUser(toUserId,toUserType,false);
            if(toUser==null){
                msg.setMsg("请选择赠送人");
                msg.setCode(-1L);
                return msg;
            }

            // The key joins the operator id and the recipient id as text. Grants that get the same
            // lock object therefore run the status check, the quota check and the give one at a
            // time.
            synchronized (_globalService.getLockObj(loginUser.getId()+""+toUser.getId())){//同步处理
                //检查优惠券
                if(orgCouponEntity.getNstatus()==null||orgCouponEntity.getNstatus()!=1){
                    msg.setMsg("优惠券没有上架");
                    msg.setCode(-1L);
                    return msg;
                }
                // A null or non-positive limitCount means there is no quota. Otherwise the give
                // records so far are compared: with limitCount 10, 10 records refuse the grant and
                // 9 let it proceed.
                if(orgCouponEntity.getLimitCount()!=null&&orgCouponEntity.getLimitCount()>0){
                    long giveCount=_couponUsedLogLogic.getCouponCountByUsed(orgCouponEntity.getId(), UserWealthDoTypeEnum.give.getIndex());
                    if(orgCouponEntity.getLimitCount()<=giveCount){
                        msg.setMsg("赠送数量已经超出限制!");
                        msg.setCode(-1L);
                        return msg;
                    }
                }
                //赠送给用户
                UserCouponEntity userCoupon=_userCouponLogic.giveUserCoupon(loginUser,toUserId,toUserType,orgCouponEntity.getId(),count,msg);
                // A null result means giveUserCoupon refused; msg goes back as that call left it,
                // and no operation log is written.
                if(userCoupon==null){
                    return msg;
                }
                //记录日志
                _dologLogic.addDoLog(loginUser,userIp, LogReasons.couponLog.give,new Object[]{toUser.getUserName()+" userid:"+toUser.getId()+" name: "+toUser.getUserName(),orgCouponEntity.getName()+",id:"+orgCouponEntity.getId(),count});
            }

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

}
