/*
 * Maps rows of t_mgr_report_tips_users, each holding a user id and a user type alongside the
 * inherited id.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_mgr_report_tips_users")
public class DataReportTipUsersEntity extends AutoIdEntity {

    private Long tipsUserId;
    private Integer tipsUserType;
}
