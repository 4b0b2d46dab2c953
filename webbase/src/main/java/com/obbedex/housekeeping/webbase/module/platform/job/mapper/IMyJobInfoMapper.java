/*
 * MyBatis mapper for MyJobInfoEntity with every operation from EntityMapper; MyJobInfoDBLogicImpl
 * receives it by injection.
 */
package com.obbedex.housekeeping.webbase.module.platform.job.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IMyJobInfoMapper extends EntityMapper<MyJobInfoEntity> {

}
