/*
 * Implements the points hook as a no-op and keeps the reward amounts for phone binding and
 * comments as public constants.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.obbedex.housekeeping.apps.logic.IPointsLogic;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public class PointsLogicImpl implements IPointsLogic {

    /**
     * 绑定手机号积分奖励(老用户)
     */
    public static final Integer PONTS_REWARD_BIND_TEL_OLDUSRE = 1500;
    /**
     * 绑定手机号积分奖励(新用户)
     */
    public static final Integer PONTS_REWARD_BIND_TEL_NEWUSRE = 500;

    /**
     * 评论积分奖励
     */
    public static final Integer PONTS_REWARD_COMMENT = 5;

    /**
     * Returns at once without reading the user or either number, so callers see no reward and no
     * side effect.
     */
    @Override
    public void userBindedTel(OrgUserEntity orgUser, String oldTel, String newTel) {
        // 当前不发放绑定手机号积分奖励
    }

}
