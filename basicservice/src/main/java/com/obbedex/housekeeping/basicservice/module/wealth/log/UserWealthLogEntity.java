package com.obbedex.housekeeping.basicservice.module.wealth.log;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.MappedSuperclass;

/**
 * Common base of the user wealth logs
 */
@MappedSuperclass
public abstract class UserWealthLogEntity extends AutoIdEntity {

}
