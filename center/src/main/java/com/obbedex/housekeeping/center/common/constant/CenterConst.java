/*
 * Shared constants: two cache group names, and the numeric code -1111 used for system-error
 * responses.
 */
package com.obbedex.housekeeping.center.common.constant;

public class CenterConst {
    /**
     * 操作日志缓存区
     */
    public static final String CACHE_GROUP_OBJ_LOG = "cache_group_obj_log";
    /**
     * 逆地址缓存区
     */
    public static final String CACHE_REGION_ENTITY_IPS = "cache_region_entity_ips";
    /**
     * 系统错误
     */
    public static final Integer RESPONSE_CODE_SYS_ERROR = -1111;
}
