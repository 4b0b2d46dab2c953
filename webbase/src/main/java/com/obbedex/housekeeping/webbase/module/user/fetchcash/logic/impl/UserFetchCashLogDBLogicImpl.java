/*
 * Checks whether a user's cash fetch is complete. It loads the fetch record by id through the
 * MapperDao base and requires both its audit state and its progress to match the finished values.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.FetchCash4ProgressEnum;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IUserFetchCashLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.mapper.IUserFetchCashLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFetchCashLogDBLogicImpl extends MapperDao<UserFetchCashLogEntity> 
     implements IUserFetchCashLogDBLogic {
	
	protected final static Logger logger =  LoggerFactory.getLogger(UserFetchCashLogDBLogicImpl.class);
	
	@Inject
	public UserFetchCashLogDBLogicImpl(IUserFetchCashLogMapper mapper) {
		super(mapper, UserFetchCashLogEntity.class);
	}

	@Override
	public boolean isUserFetchOK(Long fetchId) {
		// Ids below 1 are rejected before any database read.
		if (fetchId == null || fetchId < 1) {
			return false;
		}
		UserFetchCashLogEntity log = get(fetchId);
		// A missing record or an unset state counts as not finished instead of failing on
		// unboxing.
		if(log ==null ||log.getAuditState()==null ||log.getProgress()==null){
			return false;
		}
		// Both conditions must hold: the audit state must equal AuditStateEnum.Pass and the
		// progress must equal FetchCash4ProgressEnum.finished, compared by their index values.
		return (log.getAuditState().intValue() == AuditStateEnum.Pass.getIndex()
				&& log.getProgress().intValue() == FetchCash4ProgressEnum.finished.getIndex());		
	}
}
