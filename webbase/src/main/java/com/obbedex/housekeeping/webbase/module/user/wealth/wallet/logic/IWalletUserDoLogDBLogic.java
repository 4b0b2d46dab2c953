/*
 * Logic contract for WalletUserDoLogEntity records, adding nothing beyond the generic operations
 * it inherits from IEntityLogic.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IWalletUserDoLogDBLogic extends IEntityLogic<WalletUserDoLogEntity> {
}
