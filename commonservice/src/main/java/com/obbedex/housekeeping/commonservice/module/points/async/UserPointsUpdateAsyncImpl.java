/*
 * Runs as a bound task that adds a points amount to a user's wallet. The constructor captures the
 * wallet service, user and amount. getBindTaskID keys the task by that user, and doIo does the
 * work: it skips users who are not OrgUser4WechatEntity or whose type is negative, then loads or
 * creates the wallet, evicts it from the cache, updates points, reloads it and logs the result.
 */
package com.obbedex.housekeeping.commonservice.module.points.async;

import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPointsUpdateAsyncImpl  extends AbstractBindTaskOper {

  protected static final Logger logger = LoggerFactory.getLogger(UserPointsUpdateAsyncImpl.class);

  private IUserWalletService _userWalletService;
  private OrgUserEntity _orgUser;

  private final Integer _points;

  public UserPointsUpdateAsyncImpl(final IUserWalletService userWalletService, final OrgUserEntity orgUser, final int points) {
    _userWalletService = userWalletService;
    _orgUser = orgUser;
    _points = points;
  }


  @Override
  public String getBindTaskID() {
        // Joins id and type as text with no separator, for example id 42 and type 3 give "423".
        return _orgUser.getId()+""+UserTypeEnum.getUserType(_orgUser);
  }

  @Override
  public int doIo(){
    try {
      logger.info("UserPointsUpdateAsyncImpl");
      if(! (_orgUser instanceof OrgUser4WechatEntity) ){
        return 0;
      }
      int userType = UserTypeEnum.getUserType(_orgUser);
      if(userType<0)
        return 0;

      UserWalletInfoEntity userWalletInfo = _userWalletService.getUserWallet(_orgUser.getId(),userType);
      // A user with no wallet yet gets one created, so the first reward still lands.
      if(userWalletInfo==null)
      {
        userWalletInfo = _userWalletService.createUserWallet(_orgUser);
      }

      // The cached wallet is dropped before the update, and the reload below goes through
      // getUserWallet again.
      _userWalletService.delFromCache(userWalletInfo);
      _userWalletService.updatePoints(userWalletInfo, _points);

      // The original balance is derived, not read: a reloaded balance of 1100 after adding 100
      // logs 1000.
      userWalletInfo = _userWalletService.getUserWallet(_orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
      logger.info("用户:{} {} {} 现在积分:{} 原来积分:{} 操作积分:{}",_orgUser.getUserName(), _orgUser.getId(), userType, userWalletInfo.getPoints()
          ,userWalletInfo.getPoints()-_points, _points);

    }catch (Exception ex){
      logger.error(ex.getMessage(),ex);
    }
    return 0;
  }



}
