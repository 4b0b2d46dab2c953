/*
 * Points-reward contract with one hook that takes a user and their old and new phone numbers.
 */
package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

/**
 * 积分奖励系统
 */
public interface IPointsLogic {

    public void userBindedTel(OrgUserEntity orgUser, String oldTel, String newTel);
}
