/*
 * Grants a reward for sharing on WeChat at most once per day. It checks only the user's latest
 * "ShareWechat" log. When that log falls on the same day as now, it stops. Otherwise it logs the
 * share, hands the wallet update to operServ and writes a new log.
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
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 分享微信
public class ShareWechatImpl implements IPointEventScript {

    protected static final Logger logger = LoggerFactory.getLogger(ShareWechatImpl.class);

    public final static String NAME = "ShareWechat";

    @Inject
    private IUserWalletService _userWalletService;

    @Inject
    IPointsGoodsLinkService _pointsGoodsLinkService;



    @Override
    public void userPointsEvent(OrgUserEntity orgUser, int points, IIoOperServ operServ) {

        long userId = orgUser.getId(); //用户
        int  userType = UserTypeEnum.getUserType(orgUser);
        // Taken once, so the day comparison uses a single instant.
        long timeNow = System.currentTimeMillis();

        // 判断今天是否已经获取过了
        UserPointsUsedLogEntity pointLog = _pointsGoodsLinkService.getLastRewardLog(userId, userType, NAME);
        if(pointLog!=null) {
            // Compares the start of day of now and of the log time. A log at 09:00 with a call at
            // 18:00 the same day is refused. A log at 23:59 with a call at 00:01 the next day is
            // granted.
            if(TimeUtils.getBeginOfDay(timeNow)==TimeUtils.getBeginOfDay(pointLog.getLogTime())) {
                return;
            }
        }

        // The amount is passed through unchanged, with no bonus.
        int givePoint = points;

        logger.info("{}分享,送积分:{}",orgUser.getUserName(),givePoint);

        operServ.execute(new UserPointsUpdateAsyncImpl(_userWalletService, orgUser, givePoint));
        _pointsGoodsLinkService.AddrewardPointLog(orgUser,NAME, givePoint);

    }
}
