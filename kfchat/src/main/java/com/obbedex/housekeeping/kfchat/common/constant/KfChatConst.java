/*
 * Shared constants for the chat module: a cache group key, the system-error response code and the
 * token-error value.
 */
package com.obbedex.housekeeping.kfchat.common.constant;

public class KfChatConst {
	
	public static final String CACHE_GROUP_OBJ_LOG = "cache_group_obj_log";
	//接口返回CODE
	public static final Integer RESPONSE_CODE_SYS_ERROR = -1111;

	/**
	 * tonken鉴权异常提示值
	 */
	public static final Long TOKEN_ERROR = -100000L;
	
}
