/*
 * Grants a one-time reward for following on WeChat. It looks up the user's last "FollowWechat"
 * reward log and stops, logging the user name, when one exists. Otherwise it hands the given
 * points to operServ as a wallet update, then writes a log under the same name so later calls are
 * refused.
 */
package com.obbedex.housekeeping.commonservice.module.points.script.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.IPointsGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.points.async.UserPointsUpdateAsyncImpl;
import com.obbedex.housekeeping.commonservice.module.points.script.IPointEventScript;
import com.obbedex.mycommon.async.IIoOperServ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 关注微信积分事件
public class FollowWechatEventImpl implements IPointEventScript {

    protected static final Logger logger = LoggerFactory.getLogger(FollowWechatEventImpl.class);

    public final static String NAME = "FollowWechat";

    @Inject
    private IUserWalletService _userWalletService;

    @Inject
    IPointsGoodsLinkService _pointsGoodsLinkService;


    @Override
    public void userPointsEvent(OrgUserEntity orgUser, int points, IIoOperServ operServ){

        long userId = orgUser.getId(); //用户
        int  userType = UserTypeEnum.getUserType(orgUser);

        // 判断是否已经获取过了
        UserPointsUsedLogEntity pointLog = _pointsGoodsLinkService.getLastRewardLog(userId, userType, NAME);
        // Any existing log, however old, blocks the reward, so each user and type gets it at most
        // once.
        if(pointLog!=null) {
            logger.info("用户{} 已经领取关注微信积分", orgUser.getUserName());
            return;
        }

        operServ.execute(new UserPointsUpdateAsyncImpl(_userWalletService, orgUser, points));
        // This log entry is what the lookup above finds on the next call.
        _pointsGoodsLinkService.AddrewardPointLog(orgUser,NAME, points);
    }
}
