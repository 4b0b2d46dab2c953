/*
 * Adds one in-place increment of send_count to the generic SMS counter mapper.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.sms.mappers;

import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity.SmsMgrEntity;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

public interface SmsMgrMapper extends EntityMapper<SmsMgrEntity> {
	 /**
	  * Increments in SQL rather than by read-modify-write; MyBatis returns the affected-row count,
	  * which is 0 when no row matches that shop and month.
	  */
	 @Update("update t_mgr_sms set send_count=send_count+1 where shopId=#{shopId} and time_month=#{timeMonth}")
	 long incSendSms(@Param("shopId")Long shopId, @Param("timeMonth")Long timeMonth);
}
