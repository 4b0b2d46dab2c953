/*
 * MyBatis mapper for WeChat-linked org users. It has the same two address queries as the telephone
 * mapper, but its SQL comes from User4WechatSearchSql and its rows are OrgUser4WechatEntity.
 */
package com.obbedex.housekeeping.webbase.module.user.common.mappers;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.common.mapper.EntityMapper;
import com.obbedex.housekeeping.webbase.common.mapper.where.Wheres;
import com.obbedex.housekeeping.webbase.module.user.User4WechatSearchSql;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IOrgUser4WechatMapper extends EntityMapper<OrgUser4WechatEntity> {

    /**
     * Total match count for the same filters as getUserByAddress, for working out page numbers.
     */
    @SelectProvider(type = User4WechatSearchSql.class, method = "getUserCountByAddress")
    long getUserCountByAddress(Wheres where, String province, String city, String district, String town, String community);

    /**
     * One page of WeChat-linked users matching the where clause and address parts, starting at
     * offset and holding up to limit rows.
     */
    @SelectProvider(type = User4WechatSearchSql.class, method = "getUserByAddress")
    List<OrgUser4WechatEntity> getUserByAddress(Wheres where, String province, String city, String district, String town, String community, Integer offset, Integer limit);
}
