/*
 * Grants a one-time reward for binding a phone number. A user who already has a "BindTel" reward
 * log gets nothing. Otherwise the reward starts from the given points, and a WeChat user with a
 * member phone gets PONTS_REWARD_BIND_TEL_OLDADD more when orders exist for that phone in the same
 * corp. The wallet update is then handed to operServ as a task, and a reward log holding the final
 * amount is written.
 */
package com.obbedex.housekeeping.commonservice.module.points.script.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.IPointsGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.points.async.UserPointsUpdateAsyncImpl;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.housekeeping.commonservice.module.points.script.IPointEventScript;
import com.obbedex.mycommon.async.IIoOperServ;

import org.apache.commons.lang3.StringUtils;

// 绑定手机积分事件
public class BindTelEventImpl implements IPointEventScript {

    /**
     * Used for both the log lookup and the log write, so the two always use the same name.
     */
    public final static String NAME = "BindTel";

    @Inject
    private IUserWalletService _userWalletService;

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IPointsGoodsLinkService _pointsGoodsLinkService;

    @Inject
    IOrgUser4TelService _orgUser4TelServie;


    @Override
    public void userPointsEvent(OrgUserEntity orgUser, int points, IIoOperServ operServ){

        long userId = orgUser.getId(); //用户
        int  userType = UserTypeEnum.getUserType(orgUser);

        // 判断是否已经获取过了
        UserPointsUsedLogEntity pointLog = _pointsGoodsLinkService.getLastRewardLog(userId, userType, NAME);
        // Any earlier log at all blocks the reward, so it is granted at most once per user and
        // type.
        if(pointLog!=null) {
            return;
        }

        // For example, 1000 given points for a user with past orders becomes 1000 + 1000 = 2000.
        int givePoint = points;
        // Only OrgUser4WechatEntity users with a non-empty member phone are checked for the bonus.
        if(orgUser instanceof  OrgUser4WechatEntity){
            OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity)orgUser;
            if(StringUtils.isNotEmpty(wechatUser.getMemberTel())){
                // 判断用户在系统中是否是一个已经用过的老用户
                HouseServiceOrderEntity param = new HouseServiceOrderEntity();
                param.setCorpId(wechatUser.getCorpId()); // 公众号
                param.setCustomerTelephone(wechatUser.getMemberTel());
                // Counts orders that match both corp id and customer phone, and any count above
                // zero earns the bonus.
                long  orderCount = _houseServiceOrderService.count(param);
                if(orderCount>0){
                    // 老用户 多奖励积分
                    givePoint += PointsRewardConst.PONTS_REWARD_BIND_TEL_OLDADD;
                }

            }
        }


        operServ.execute(new UserPointsUpdateAsyncImpl(_userWalletService, orgUser, givePoint));
        // The log is written after the task is handed to operServ, and it records givePoint
        // including any bonus.
        _pointsGoodsLinkService.AddrewardPointLog(orgUser,NAME, givePoint);
    }

}
