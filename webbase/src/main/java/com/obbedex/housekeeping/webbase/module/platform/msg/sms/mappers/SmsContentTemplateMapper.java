/*
 * Mapper for SMS content template entities with only inherited EntityMapper operations;
 * SmsMgrLogicImpl hands it to MapperDao.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.sms.mappers;

import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsContentTemplateEntity;

public interface SmsContentTemplateMapper extends EntityMapper<SmsContentTemplateEntity> {

}
