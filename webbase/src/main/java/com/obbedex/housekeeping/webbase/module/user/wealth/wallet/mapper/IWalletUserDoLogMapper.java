/*
 * Mapper for WalletUserDoLogEntity rows; it declares nothing itself and relies on EntityMapper for
 * every operation.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IWalletUserDoLogMapper extends EntityMapper<WalletUserDoLogEntity> {
}
