/*
 * Serves two admin POST endpoints for a user's wallet: one returns the wallet of a given user, and
 * one credits a gift amount to it. The credit path first checks the amount and loads the
 * organization user. Then, under a per-user lock, it either creates a wallet with zero balances or
 * adds to the existing gift balance, and writes a wallet change record and an operation log.
 * Amounts arrive as decimals and are stored as longs scaled by 100.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.UserWalletInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserWalletInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IWalletUserDoLogDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
@description: 用户钱包管理，给用户赠送钱包金额
*/
@Path("/homekeepingmgr/user/wallet")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("用户钱包管理")
public class UserWalletInfoController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(UserWalletInfoController.class);

    @Inject
    IUserCouponDBLogic _userCouponLogic;
    @Inject
    IOrgCouponDBLogic _orgCouponLogic;
    /**
     * Loads, saves and updates wallet entities; getUserWallet finds a wallet by user id and type.
     */
    @Inject
    IUserWalletInfoDBLogic _userWalletLogic;
    /**
     * Saves one change record per credit, next to the wallet write.
     */
    @Inject
    private IWalletUserDoLogDBLogic _walletLogLogic;


    @Path("getInfo")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.wealth.wallet.view")
    @PermissionName("钱包-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token, String queryString) {

        // ObjMsgResponse carries a single data object, here the wallet view, rather than a list.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            // userId and userType are not validated here and go straight to the lookup.
            UserWalletInfoEntity walletInfoEntity = _userWalletLogic.getUserWallet(userId, userType);

            // A user with no wallet yet gets code 0 and no data, not an error.
            if (walletInfoEntity == null) {
                return msg;
            }
            UserWalletInfoVO vo = new UserWalletInfoVO(walletInfoEntity);
            msg.setData(vo);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @Path("giveMoney")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.wealth.wallet.giveMoney")
    @PermissionName("钱包-赠额")
    public MsgResponse give(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token, String queryString) {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            Double money = queryObj.getDouble("money");
            // isNaN is checked because NaN fails every comparison, so money <= 0 alone would let
            // it through.
            if (userId == null || userType == null || money == null || money.isNaN() || money <= 0) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The cap includes 1000 itself: 1000 is accepted and 1000.01 is refused.
            if (money > 1000) {
                msg.setCode(-1L);
                msg.setMsg("数额太大，无法赠送");
                return msg;
            }

            // The organization user supplies the id, org and corp fields copied into the wallet
            // and the change record. A missing user therefore stops the credit before anything is
            // written.
            OrgUserEntity orgUser = (OrgUserEntity) _userLogic.getOrgUser(userId, userType, false);
            if (orgUser == null) {
                msg.setCode(-1L);
                msg.setMsg("用户不存在");
                return msg;
            }
            // The key is the user id alone, so credits that get the same lock object run one at a
            // time. This keeps the read-modify-write of giftMoney below from interleaving between
            // them.
            synchronized (_globalService.getLockObj(userId + "")) {
                UserWalletInfoEntity walletInfoEntity = _userWalletLogic.getUserWallet(userId, userType);
                if (walletInfoEntity == null) {
                    walletInfoEntity = new UserWalletInfoEntity();
                    walletInfoEntity.setUserId(orgUser.getId());
                    walletInfoEntity.setUserType(userType);
                    walletInfoEntity.setOrgId(orgUser.getOrgId());
                    walletInfoEntity.setOrgType(orgUser.getOrgType());
                    walletInfoEntity.setPoints(0L);
                    walletInfoEntity.setCredits(0L);
                    walletInfoEntity.setCostMoney(0L);
                    // Math.round(money * 100) turns the amount into hundredths as a long: 12.34
                    // multiplies to about 1234.0 and rounds to 1234. A new wallet starts with that
                    // gift balance and zero in every other balance.
                    walletInfoEntity.setGiftMoney(Math.round(money * 100));
                    walletInfoEntity.setFrozenMoney(0L);

                    // The value returned by save replaces the local object, and the view below is
                    // built from it.
                    walletInfoEntity = (UserWalletInfoEntity) _userWalletLogic.save(walletInfoEntity);
                } else {
                    // An existing wallet keeps its other balances and only the gift balance grows:
                    // 500 plus a 12.34 credit becomes 1734.
                    walletInfoEntity.setGiftMoney(walletInfoEntity.getGiftMoney() + Math.round(money * 100));
                    _userWalletLogic.update(walletInfoEntity);
                    // cleanCache runs only in this update branch, right after the row is written;
                    // a new wallet goes through save alone.
                    _globalService.cleanCache(walletInfoEntity);
                }
                UserWalletInfoVO vo = new UserWalletInfoVO(walletInfoEntity);
                msg.setData(vo);

                //记录钱包变更记录
                WalletUserDoLogEntity walletLog = new WalletUserDoLogEntity();
                walletLog.setCorpId(orgUser.getCorpId());
                walletLog.setUserId(orgUser.getId());
                walletLog.setUserType(userType);
                walletLog.setUserName(orgUser.getUserName());
                walletLog.setOrgId(orgUser.getOrgId());
                walletLog.setOrgType(orgUser.getOrgType());
                // The change record stores the same rounded amount as the wallet credit, with zero
                // cost money, order id 0, order type 0 and no pay type. This marks it as a give
                // that is tied to no order.
                walletLog.setCostMoney(0L);
                walletLog.setGiftMoney(Math.round(money * 100));
                walletLog.setOrderId(0L);
                walletLog.setOrderType(0);
                walletLog.setPayType(PayTypeEnum.none.getIndex());
                walletLog.setCreateTime(System.currentTimeMillis());
                walletLog.setDoType(UserWealthDoTypeEnum.give.getIndex());
                _walletLogLogic.save(walletLog);


                //记录日志
                _dologLogic.addDoLog(loginUser, userIp, LogReasons.WalletLog.give, new Object[]{orgUser.getUserName() + " userid:" + orgUser.getId() + " name: " + orgUser.getUserName(), money});
            }

            // The view was set inside the lock, so the reply shows the wallet as it stood right
            // after this credit.
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            // Any exception is printed, logged, and returned as the system-error code with its
            // message.
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


}
