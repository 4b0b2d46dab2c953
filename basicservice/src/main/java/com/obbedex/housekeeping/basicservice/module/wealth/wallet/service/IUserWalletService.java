/*
 * Wallet operations keyed by user id and user type: find or create a user's wallet, adjust its
 * points, and record wallet operation logs and recharge logs tied to an order.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;

public interface IUserWalletService extends IEntityDataService<UserWalletInfoEntity> {

	/**
	 * The user id and user type pair identifies a wallet; in the implementation, a null for either
	 * returns null.
	 */
	public UserWalletInfoEntity getUserWallet(Long userId, Integer userType);
	
	/**
	 * In the implementation, returns the wallet already stored for the user if there is one, and
	 * null when the user type cannot be derived or saving fails.
	 */
	public UserWalletInfoEntity createUserWallet(OrgUserEntity user);
	
	/**
	 * points is a delta added to the stored value, not the new total.
	 */
	public void updatePoints(UserWalletInfoEntity userWallet, Integer points);
	
	public WalletUserDoLogEntity addWalletLog(WalletUserDoLogEntity logEntity);
	
	/**
	 * 获取充值订单
	 * @param userId
	 * @param userType
	 * @param orderId
	 * @param orderType
	 * @return
	 */
	public UserRechargeLogEntity getRechargeLogByOrder(Long userId, Integer userType, Long orderId, Integer orderType);
	
	/**
	 * 添加用户充值日志
	 * @param log
	 * @return
	 */
	public UserRechargeLogEntity addRechargeLog(UserRechargeLogEntity log);
	
	public void updateRechargeLog(UserRechargeLogEntity log);
}
