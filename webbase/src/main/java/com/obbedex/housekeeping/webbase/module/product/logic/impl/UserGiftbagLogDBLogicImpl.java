/*
 * Data access for user giftbag log entities: every operation comes from MapperDao, bound by the
 * constructor to the injected log mapper and the entity class, and the class adds no methods of
 * its own.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IUserGiftbagLogDBLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IUserGiftbagLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserGiftbagLogDBLogicImpl extends MapperDao<UserGiftbagLogEntity> implements IUserGiftbagLogDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(UserGiftbagLogDBLogicImpl.class);


	@Inject
	public UserGiftbagLogDBLogicImpl(IUserGiftbagLogMapper mapper) {
		super(mapper, UserGiftbagLogEntity.class);
	}



}
