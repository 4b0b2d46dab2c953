/*
 * Turns a user action into a UserDoLogsEntity and hands the insert to the shared executor from
 * GlobalServiceImpl, so addDoLog does not wait for it. The row copies the user's id, name, type,
 * organization and corp, the caller's IP, the reason's class name and text, and the message
 * LogUtils builds from the reason and params. Exceptions while building or saving the row are
 * logged, not passed to the caller.
 */
package com.obbedex.housekeeping.webbase.module.platform.log.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.log.LogUtils;
import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.log.logic.IDoLogLogic;
import com.obbedex.housekeeping.webbase.module.platform.log.mapper.IDoLogMapper;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoLogLogicImpl extends MapperDao<UserDoLogsEntity> implements IDoLogLogic {


    protected static final Logger _logger = LoggerFactory.getLogger(DoLogLogicImpl.class);

    @Inject
    public DoLogLogicImpl(IDoLogMapper mapper) {
        super(mapper, UserDoLogsEntity.class);
    }

    @Override
    public void addDoLog(OrgUserEntity user, String userIp, LogCommonReasons.ILogReason logReason, Object... params) {
        try {
            final String logClass = logReason.getClass().getSimpleName();
            String logKey = logReason.toString();
            String dolog = LogUtils.buildLogObj(logReason, params);
            final UserDoLogsEntity logEntity = new UserDoLogsEntity();
            logEntity.setLogclass(logClass);
            logEntity.setLogs(dolog);
            logEntity.setReason(logKey);
            // A null user throws here and lands in the catch below, so no row is saved.
            logEntity.setUserId(user.getId());
            logEntity.setUserType(UserTypeEnum.getUserType(user));
            logEntity.setUserName(user.getUserName());
            logEntity.setUserIp(userIp);
            logEntity.setOrgId(user.getOrgId());
            logEntity.setOrgType(user.getOrgType());
            logEntity.setCorpId(user.getCorpId());
            // Stamped in epoch milliseconds when addDoLog runs, not when the background save
            // happens.
            logEntity.setTime(System.currentTimeMillis());
            asynSaveLog(logEntity);
        } catch (Exception e) {
            _logger.error(e.getMessage(), e);
        }
    }

    private void asynSaveLog(final UserDoLogsEntity logEntity) {
        // logEntity is final so the anonymous Runnable can capture it.
        GlobalServiceImpl.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // 将log放入数据库中
                    DoLogLogicImpl.this.save(logEntity);
                } catch (Exception ex) {
                    // A failed insert is only logged; the caller never learns of it.
                    _logger.error(ex.getMessage(), ex);
                }
            }
        });
    }
}
