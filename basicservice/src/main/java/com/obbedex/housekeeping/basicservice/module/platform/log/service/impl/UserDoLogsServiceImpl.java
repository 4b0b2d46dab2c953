/*
 * Records user operation logs. addDoLog turns a reason and its parameters into log text with
 * LogUtils, then fills a UserDoLogsEntity with the user's identity, organisation and the current
 * time. It hands the entity to asynSaveLog, which saves it through the DAO. Failures at either
 * step are logged and swallowed, so callers never see an exception.
 */
package com.obbedex.housekeeping.basicservice.module.platform.log.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.log.LogUtils;
import com.obbedex.housekeeping.basicservice.module.platform.log.dao.IUserDoLogsDao;
import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.IUserDoLogsService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDoLogsServiceImpl implements IUserDoLogsService {
	protected final static Logger logger = LoggerFactory
			.getLogger(UserDoLogsServiceImpl.class);
	@Inject IUserDoLogsDao _dao;

	@Override
	public void addDoLog(final OrgUserEntity user,final String userIp,final LogCommonReasons.ILogReason logReason,Object... params) {
		try {
			// The reason's simple class name and its toString value are stored in separate fields
			// of the entry.
			String logClass = logReason.getClass().getSimpleName();
			String logKey = logReason.toString();
			String dolog = LogUtils.buildLogObj(logReason, params);
			UserDoLogsEntity logEntity = new UserDoLogsEntity();
			logEntity.setLogclass(logClass);
			logEntity.setLogs(dolog);
			logEntity.setReason(logKey);
			// A null user throws here, and the catch below turns that into an error log entry, so
			// no record is saved.
			logEntity.setUserId(user.getId());
			logEntity.setUserType(UserTypeEnum.getUserType(user));
			logEntity.setUserName(user.getUserName());
			logEntity.setUserIp(userIp);
			logEntity.setCorpId(user.getCorpId());
			logEntity.setOrgId(user.getOrgId());
			logEntity.setOrgType(user.getOrgType());
			// Epoch milliseconds at the moment the entry is built.
			logEntity.setTime(System.currentTimeMillis());
			asynSaveLog(logEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	private void asynSaveLog(final UserDoLogsEntity logEntity) {
		 // 保存操作日志
			try {
				// The save runs in the calling thread; an exception here is printed and logged but
				// not passed back to addDoLog.
				_dao.save(logEntity);
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error(ex.getMessage(),ex);
			}
	}

}
