package com.obbedex.housekeeping.commonservice.module.points.constant;

// 积分奖励常量表
public class PointsRewardConst {

  // 绑定手机奖励
   public final static  Integer  PONTS_REWARD_BIND_TEL  = 1000;

  // 绑定手机奖励--已有的使用过服务单用户
  public final static  Integer  PONTS_REWARD_BIND_TEL_OLDADD  = 1000;

   // 评论奖励
    public final static  Integer  PONTS_REWARD_COMMENT  = 100;

  // 分享微信好友奖励
  public final static  Integer  PONTS_REWARD_SHARE_WECHAT  = 100;

  // 关注微信奖励
 public final static  Integer  PONTS_REWARD_FOLLOW_WECHAT  = 0;


  // 兑换奖励
  public final static  Integer  PONTS_REWARD_BUY_GOODS  = 1;
}
