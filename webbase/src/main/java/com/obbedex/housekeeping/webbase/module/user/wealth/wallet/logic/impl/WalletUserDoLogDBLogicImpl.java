/*
 * Database logic for WalletUserDoLogEntity records. It is a MapperDao tied to that entity and
 * fulfils IWalletUserDoLogDBLogic using only inherited operations.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IWalletUserDoLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper.IWalletUserDoLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WalletUserDoLogDBLogicImpl extends MapperDao<WalletUserDoLogEntity>
        implements IWalletUserDoLogDBLogic {

    protected static final Logger logger = LoggerFactory
            .getLogger(WalletUserDoLogDBLogicImpl.class);

    @Inject
    public WalletUserDoLogDBLogicImpl(IWalletUserDoLogMapper mapper) {
        // Passes the Guice-injected mapper and the entity class up to MapperDao, which the
        // inherited operations rely on.
        super(mapper, WalletUserDoLogEntity.class);
    }
}
