/*
 * MyBatis mapper for telephone-linked org users. It keeps the generic EntityMapper operations and
 * adds two address-filtered queries whose SQL comes from User4TelSearchSql methods of the same
 * names.
 */
package com.obbedex.housekeeping.webbase.module.user.common.mappers;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webbase.common.mapper.EntityMapper;
import com.obbedex.housekeeping.webbase.common.mapper.where.Wheres;
import com.obbedex.housekeeping.webbase.module.user.User4TelSearchSql;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IOrgUser4TelMapper extends EntityMapper<OrgUser4TelEntity> {

    /**
     * Counts the rows that the paged query below returns, given the same where clause and address
     * parts.
     */
    @SelectProvider(type = User4TelSearchSql.class, method = "getUserCountByAddress")
    long getUserCountByAddress(Wheres where, String province, String city, String district, String town, String community);

    /**
     * Returns one page of matches, using offset as rows skipped and limit as page size.
     */
    @SelectProvider(type = User4TelSearchSql.class, method = "getUserByAddress")
    List<OrgUser4TelEntity> getUserByAddress(Wheres where, String province, String city, String district, String town, String community, Integer offset, Integer limit);
}
