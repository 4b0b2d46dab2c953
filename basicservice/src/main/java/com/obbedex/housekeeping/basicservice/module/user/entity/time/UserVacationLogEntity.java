package com.obbedex.housekeeping.basicservice.module.user.entity.time;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <p>
 * 用户请假表
 * </p>
 */
@Entity
@Table(name = "t_user_vocation_log")
public class UserVacationLogEntity extends AutoIdEntity {
    /**
     * 机构ID
     */
    private Long orgId;
    /**
     * 机构类型
     */
    private Integer orgType;
    /**
     * 用户类型
     */
    private Integer userType;
    /**
     * 用户ID
     */
    private Long userId;
    /**
     * 请假开始时间
     */
    private Long startTime;
    /**
     *	请假结束时间
     */
    private Long endTime;


}
