/*
 * Awards points for a goods purchase with no earlier-log check. Each call hands the unchanged
 * amount to operServ as a wallet update, then logs it under "BuyGoods".
 */
package com.obbedex.housekeeping.commonservice.module.points.script.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.IPointsGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.points.async.UserPointsUpdateAsyncImpl;
import com.obbedex.housekeeping.commonservice.module.points.script.IPointEventScript;
import com.obbedex.mycommon.async.IIoOperServ;

// 购买物品积分事件
public class BuyGoodsEventImpl implements IPointEventScript {

    public final static String NAME = "BuyGoods";

    @Inject
    private IUserWalletService _userWalletService;

    @Inject
    IPointsGoodsLinkService _pointsGoodsLinkService;

    @Override
    public void userPointsEvent(OrgUserEntity orgUser, int points, IIoOperServ operServ){

        // The points arrive unchanged from the caller, so their sign and size are the caller's
        // choice.
        operServ.execute(new UserPointsUpdateAsyncImpl(_userWalletService, orgUser, points));
        _pointsGoodsLinkService.AddrewardPointLog(orgUser,NAME, points);

    }
}
