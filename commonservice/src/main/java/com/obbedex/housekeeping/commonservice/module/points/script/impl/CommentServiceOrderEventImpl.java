/*
 * Awards points for commenting on a service order with no earlier-log check. Each call hands the
 * amount to operServ as a wallet update and writes a "CommentServiceOrder" reward log.
 */
package com.obbedex.housekeeping.commonservice.module.points.script.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.IPointsGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.points.async.UserPointsUpdateAsyncImpl;
import com.obbedex.housekeeping.commonservice.module.points.script.IPointEventScript;
import com.obbedex.mycommon.async.IIoOperServ;

// 评论服务单 积分事件
public class CommentServiceOrderEventImpl implements IPointEventScript {

    public final static String NAME = "CommentServiceOrder";

    @Inject
    private IUserWalletService _userWalletService;

    @Inject
    IPointsGoodsLinkService _pointsGoodsLinkService;

    @Override
    public void userPointsEvent(OrgUserEntity orgUser, int points, IIoOperServ operServ){

        // Repeat calls for the same user each add points and a log row, because nothing here
        // checks earlier logs.
        operServ.execute(new UserPointsUpdateAsyncImpl(_userWalletService, orgUser, points));

        _pointsGoodsLinkService.AddrewardPointLog(orgUser,NAME, points);

    }



}
