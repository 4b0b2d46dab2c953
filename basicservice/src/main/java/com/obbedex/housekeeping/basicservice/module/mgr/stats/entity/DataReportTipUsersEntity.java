/*
 * JPA entity for the t_mgr_report_tips_users table, holding one user id and type code per row.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.stats.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_mgr_report_tips_users")
public class DataReportTipUsersEntity extends AutoIdEntity {

    private Long tipsUserId;
    private Integer tipsUserType;//1.个人，2.组织

}
