/*
 * Declares per-shop, per-month SMS counter lookups and increments on top of generic template
 * entity logic.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.sms.logic;

import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsContentTemplateEntity;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsMgrEntity;

public interface ISmsMgrLogic extends IEntityLogic<SmsContentTemplateEntity> {
	/**
	 * Implicitly static final; SmsMgrLogicImpl writes it into free_count of every new counter row.
	 */
	Long MAX_FREE_COUNT = 50L;

	SmsMgrEntity getSmsMgr(long shopId, long time_month);
	long incSendSms(long shopId, long time_month);
}
