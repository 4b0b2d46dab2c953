package com.obbedex.housekeeping.basicservice.module.platform.permission.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Platform request url
 */
@Entity
@Table(name = "t_platform_req_url")
public class PlatformReqURLEntity extends AutoIdEntity {

}
