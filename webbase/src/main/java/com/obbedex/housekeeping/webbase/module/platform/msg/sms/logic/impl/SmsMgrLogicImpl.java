/*
 * Keeps one SMS counter row per shop and month, alongside the template DAO it inherits. getSmsMgr
 * reads that row through SmsMgrMapper. incSendSms uses that read to decide between inserting a
 * fresh row and incrementing send_count in place.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.sms.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsContentTemplateEntity;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsMgrEntity;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.logic.ISmsMgrLogic;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.mappers.SmsContentTemplateMapper;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.mappers.SmsMgrMapper;

import java.util.List;

public class SmsMgrLogicImpl extends MapperDao<SmsContentTemplateEntity> implements ISmsMgrLogic {
    @Inject
    SmsContentTemplateMapper _smsTemplateMapper;
    @Inject
    SmsMgrMapper _smsMgrMapper;

    @Inject
    public SmsMgrLogicImpl(SmsContentTemplateMapper _smsTemplateMapper) {
        super(_smsTemplateMapper, SmsContentTemplateEntity.class);
    }

    @Override
    public SmsMgrEntity getSmsMgr(long shopId, long time_month) {
        SmsMgrEntity entity = new SmsMgrEntity();
        entity.setShopId(shopId);
        entity.setTime_month(time_month);
        List<SmsMgrEntity> smsList = _smsMgrMapper.find(entity, null, null, null);
        if (smsList.size() < 1) {
            return null;
        }
        Preconditions.checkArgument(smsList.size() <= 1);
        return smsList.get(0);
    }

    @Override
    public long incSendSms(long shopId, long time_month) {
        // Read then write runs under a class-wide lock, so two first sends in the same month
        // cannot both see null and both insert.
        synchronized (SmsMgrLogicImpl.class) {
            SmsMgrEntity entity = getSmsMgr(shopId, time_month);
            // On the first send of a month the row starts at send_count 1 with free_count 50, so
            // this send is already counted.
            if (entity == null) {
                entity = new SmsMgrEntity();
                entity.setTime_month(time_month);
                entity.setShopId(shopId);
                entity.setFree_count(MAX_FREE_COUNT);
                entity.setSend_count(1L);
                return _smsMgrMapper.save(entity);
            }
            // Returns the affected-row count of the update statement (1 when the row exists), not
            // the new send_count; the insert path returns whatever save returns.
            return _smsMgrMapper.incSendSms(shopId, time_month);
        }
    }
}
