/*
 * Looks up and creates user wallet rows through the inherited MapperDao operations, keyed by user
 * id and user type. getUserWallet queries by that pair, expects at most one match, and returns
 * null when nothing fits. createUserWallet derives the user type from an OrgUserEntity, builds a
 * wallet with every balance at zero, and saves it under a lock on the entity class. It returns
 * null instead of throwing on bad input or a failed save.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserWalletInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper.IUserWalletInfoMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户钱包Logic
 */
public class UserWalletInfoDBLogicImpl extends MapperDao<UserWalletInfoEntity>
        implements IUserWalletInfoDBLogic {

    protected static final Logger logger = LoggerFactory
            .getLogger(UserWalletInfoDBLogicImpl.class);

    @Inject
    public UserWalletInfoDBLogicImpl(IUserWalletInfoMapper mapper) {
        super(mapper, UserWalletInfoEntity.class);
    }

    @Override
    public UserWalletInfoEntity getUserWallet(Long userId,Integer userType){
        // Without both keys no lookup is made, and the caller gets null, the same answer as for a
        // user who has no wallet.
        if(null==userId || null==userType){
            return null;
        }
        UserWalletInfoEntity param = new UserWalletInfoEntity();
        param.setUserType(userType);
        param.setUserId(userId);

        List<UserWalletInfoEntity> lists = this.find(param,null,0,3);
        if(null==lists||lists.isEmpty()){
            return null;
        }
        // Two or more wallets for one user id and type make Guava throw IllegalArgumentException,
        // rather than silently returning the first.
        Preconditions.checkArgument(lists.size()<2);
        return lists.get(0);
    }

    @Override
    public UserWalletInfoEntity createUserWallet(OrgUserEntity orgUser){
        if(null==orgUser){
            return null;
        }
        Long userId = orgUser.getId();
        // A negative result from UserTypeEnum.getUserType stops creation, and the method returns
        // null.
        int userType = UserTypeEnum.getUserType(orgUser);
        if(userType<0){
            return null;
        }

        // Locking the class object makes wallet creation one-at-a-time across every instance in
        // this JVM, though not across separate processes.
        synchronized (UserWalletInfoEntity.class){
            try {
                UserWalletInfoEntity userWalletInfo = new UserWalletInfoEntity();
                userWalletInfo.setUserId(userId);
                userWalletInfo.setUserType(userType);
                userWalletInfo.setOrgId(orgUser.getOrgId());
                userWalletInfo.setOrgType(orgUser.getOrgType());
                // A new wallet starts with points, credits, cost money, gift money and frozen
                // money all at zero.
                userWalletInfo.setPoints(0L);
                userWalletInfo.setCredits(0L);
                userWalletInfo.setCostMoney(0L);
                userWalletInfo.setGiftMoney(0L);
                userWalletInfo.setFrozenMoney(0L);

                // The caller receives whatever save returns, not necessarily the local object
                // built above.
                userWalletInfo = this.save(userWalletInfo);
                return userWalletInfo;
            }catch (Exception e){
                logger.error(e.getMessage(),e);
                logger.error("创建用户钱包失败");
                return null;
            }
        }
    }
}
