/*
 * MyBatis mapper for user attendance records that adds two search queries to the generic entity
 * mapper. Both queries get their SQL from User4AttendanceInfoSearchSql, so the filtering, scoping
 * and paging rules are in that class.
 */
package com.obbedex.housekeeping.webbase.module.user.times.mapper;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.user.sql.User4AttendanceInfoSearchSql;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IUserAttendanceInfoMapper extends EntityMapper<UserAttendanceInfoEntity>
{
    /////////////////////////////////////////////////////////
    // userAttendanceInfo获取关联数据
    @SelectProvider(type = User4AttendanceInfoSearchSql.class, method = "getUserAttendanceInfo")
    List<UserAttendanceInfoEntity> getUserAttendanceInfoList(
            Wheres wheres,
            Long corpId,
            Long orgId,
            Integer orgType,
            Integer dateType, final Integer offset,
            final Integer limit);

    /**
     * This count query goes with the list query above. It takes the same Wheres and corp/org
     * scope, but has calType where the list has dateType, and has no offset or limit. Its SQL
     * comes from the getUserAttendanceCount method of the same provider.
     */
    @SelectProvider(type = User4AttendanceInfoSearchSql.class, method = "getUserAttendanceCount")
    long getUserAttendanceCount(
            Wheres wheres,
            Long corpId,
            Long orgId,
            Integer orgType,
            Integer calType);
}
