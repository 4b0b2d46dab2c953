package com.obbedex.housekeeping.basicservice.module.finance.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Money is a Long and times are Longs; orderType holds an OrderTypeEnum index.
 */
@Entity
@Table(name="t_finance_io_log")
public class FinanceIOLogEntity extends AutoIdEntity{

	private Long orderId;
	
	private Integer orderType;
	
	private Integer ioType;
	
	private Long money;
	
	private String ioStyle;
	
	private String auditReson;
	
	private Long auditTime;
	
	private Long auditUser;
	
	private Integer auditState;
	
	private Integer doUserId;
	
	private Long doTime;
	
	private Integer doResult;
	
}
