/*
 * Extends the generic MyBatis mapper for OrgUser4WechatEntity with two address-filtered queries.
 * User4WechatSearchSql builds their SQL text at call time: one query counts the matches and the
 * other returns a window of them.
 */
package com.obbedex.housekeeping.webbase.module.user.common.mappers;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.user.sql.User4WechatSearchSql;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IOrgUser4WechatMapper extends EntityMapper<OrgUser4WechatEntity> {

	/**
	 * Takes the same filter parameters as getUserByAddress, so a caller can pair the two to show a
	 * total next to a page; the provider method of the same name receives every argument.
	 */
	@SelectProvider(type = User4WechatSearchSql.class, method = "getUserCountByAddress")
	public long getUserCountByAddress(Wheres constWheres, Long orgId,Integer orderType, String province,String city,
			String area, String community, String address);

	/**
	 * The offset and limit go to the provider together with the filters, and the provider decides
	 * how they bound the rows.
	 */
	@SelectProvider(type = User4WechatSearchSql.class, method = "getUserByAddress")
	public List<OrgUser4WechatEntity> getUserByAddress(Wheres constWheres, Long orgId,Integer orderType,String province,String city,
			String area, String community, String address, Integer offset, Integer limit);

}
