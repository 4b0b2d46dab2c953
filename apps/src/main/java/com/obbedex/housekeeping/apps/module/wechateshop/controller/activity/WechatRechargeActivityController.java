/*
 * Serves two POST endpoints for a WeChat user of an organization: one lists recharge activities,
 * the other starts a WeChat payment for a chosen activity. Both first resolve the user from the
 * Authorization token and return early when that fails. The pay path validates the activity id and
 * checks that the activity matches the user's org id and type and has a positive cost. It then
 * saves a recharge log through the wallet service and asks the eshop logic for payment signing
 * data. Any exception on either path is logged and returned as the system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.activity;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.OrgEshopOrderVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.PayOrderRespVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatRechargVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IRechargeActivityService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Objects;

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

@NettyController
@Path("/wechateshop/activity/recharge/wechat")
@Produces(MediaType.APPLICATION_JSON)
public class WechatRechargeActivityController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(WechatRechargeActivityController.class);

    @Inject
    IRechargeActivityService _rechargeActivityService;
    /**
     * Builds the payment request for a saved recharge log and returns signing data. When it
     * returns null, msg is sent back as that call left it.
     */
    @Inject
    IWechatEshopLogic _wechatEshopLogic;
    /**
     * Stores and then updates the recharge log that the payment refers to.
     */
    @Inject
    IUserWalletService _userWalletService;

    /**
     * 充值列表
     * @param request
     * @param response
     * @param dataJson
     * @param token
     * @return
     */
    @Path("/getlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getRechargeList(@Context HttpRequest request, @Context HttpResponse response, String dataJson,
                                       @HeaderParam("Authorization") String token){
        // Same flow as the banner list: the response starts as a success, and failures overwrite
        // the code and message.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {


            OrgUser4WechatEntity orgUser = checkWechatUserToten(token,msg);
            if(orgUser==null){
                return msg;
            }

            // Looked up with the org id and org type of the token's user; an empty result is still
            // a success.
            List<RechargeActivityEntity> rechargeList = _rechargeActivityService.getRechargeList(orgUser.getOrgId(),orgUser.getOrgType());
            for(RechargeActivityEntity recharge:rechargeList){
                msg.getData().add(recharge);
            }

            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /**
     * 充值支付
     * @param request
     * @param response
     * @param dataJson
     * @param token
     * @return
     */
    @Path("/wechat/pay")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse payRecharge(@Context HttpRequest request, @Context HttpResponse response, String dataJson,
                                       @HeaderParam("Authorization") String token){
        // Holds one data object, a PayOrderRespVO that is filled in over several later steps.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            OrgUser4WechatEntity orgUser = checkWechatUserToten(token,msg);
            if(orgUser==null){
                return msg;
            }

            logger.info(dataJson);
            WechatRechargVO rechargVO = JSONUtil.json2Obj(dataJson,WechatRechargVO.class);
            // A missing id or one below 1, for example 0, is rejected with code -1 before any
            // lookup or write happens.
            if(rechargVO.getRechargId()==null||rechargVO.getRechargId()<1){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The client IP is read up front and passed on to the payment logic.
            String clientIp = IpAddressUtil.getIpAddr(request);

            RechargeActivityEntity rechargeEntity = _rechargeActivityService.get(rechargVO.getRechargId());
            // A lookup by id alone is not enough: the activity's org id and org type must also
            // equal the user's, so an id from another org gets the same not-found reply.
            // Objects.equals keeps a null field from throwing.
            if(rechargeEntity==null || !Objects.equals(rechargeEntity.getOrgId(), orgUser.getOrgId())
                    || !Objects.equals(rechargeEntity.getOrgType(), orgUser.getOrgType())){
                msg.setCode(-1L);
                msg.setMsg("充值活动不存在");
                return msg;
            }
            // A null cost or one below 1 marks the activity as cancelled, so no log is written for
            // a zero amount.
            if(rechargeEntity.getCostMoney()==null||rechargeEntity.getCostMoney()<1){
                msg.setCode(-1L);
                msg.setMsg("充值活动已经取消。请稍后参加");
                return msg;
            }

            // respVO is attached to msg before it is filled, so anything set later also appears in
            // an early return after the payment call.
            PayOrderRespVO respVO = new PayOrderRespVO();
            msg.setData(respVO);
            UserRechargeLogEntity rechargeLogEntity = new UserRechargeLogEntity();
            // A new UUID becomes the order code. The log copies its cost and gift amounts from the
            // activity and starts with result 0 before any payment is tried.
            String outTrade = IdGen.uuid();
            rechargeLogEntity.setOrderCode(outTrade);
            rechargeLogEntity.setOrderType(OrderTypeEnum.wehatPay.getIndex());
            rechargeLogEntity.setUserId(orgUser.getId());
            rechargeLogEntity.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
            rechargeLogEntity.setUserName(orgUser.getUserName());
            rechargeLogEntity.setCostMoney(rechargeEntity.getCostMoney());
            rechargeLogEntity.setGiftMoney(rechargeEntity.getGiftMoney());
            rechargeLogEntity.setPayType(PayTypeEnum.PAY_WEIXIN.getIndex());
            rechargeLogEntity.setRechargeTime(System.currentTimeMillis());
            rechargeLogEntity.setCreateTime(System.currentTimeMillis());
            rechargeLogEntity.setResult(0);
            // The id is only known after this insert, which is why a second update follows to
            // store it.
            rechargeLogEntity = _userWalletService.addRechargeLog(rechargeLogEntity);
            rechargeLogEntity.setOrderId(rechargeLogEntity.getId()); // the trade number payRecharge sends and the recharge callback looks up
            _userWalletService.updateRechargeLog(rechargeLogEntity);
            // The order view is built after the update, so it carries the order id.
            respVO.setOrderVO(new OrgEshopOrderVO(rechargeLogEntity));

            // The product name is the activity cost divided by 100 with a fixed suffix.
            String pdname = (rechargeEntity.getCostMoney()/100)+"元钱包";
            // orgUser.getWeixinId() fills two of the argument positions, alongside the open id,
            // the user and the client IP.
            WXPaySignInfo paySignInfo = _wechatEshopLogic.payRecharge(rechargeLogEntity,pdname, orgUser.getWeixinId(), orgUser.getWeixinId(),
                    orgUser.getOpenId(), orgUser, clientIp,msg);
            if(paySignInfo==null){
                return msg;
            }
            // The amount sent to the client is the cost divided by 100 in floating point; for
            // example, 1050 becomes 1050 * 1.0 / 100 = 10.5.
            paySignInfo.setPayMent(rechargeLogEntity.getCostMoney().longValue()*1.0/100);
            respVO.setPaySignInfo(paySignInfo);
            logger.info("relt msg:{}",JSONUtil.obj2Json(msg));
            return msg;
        }catch (Exception e){
            // Failures at any step, including ones after the log is saved, are logged and become
            // the same system-error reply.
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
}
