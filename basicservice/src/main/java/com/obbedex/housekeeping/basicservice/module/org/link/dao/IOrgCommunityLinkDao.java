/*
 * Declares data access for organization-to-community link rows. Its one annotated query filters by
 * org type and full address, then returns a page of the matches with the newest id first.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;

import java.util.List;

@Dao(entityClass=OrgCommunityLinkEntity.class)
public interface IOrgCommunityLinkDao extends IDao<OrgCommunityLinkEntity> {

	/**
	 * The community argument goes straight into LIKE, so the caller supplies any wildcards. From
	 * and size1 become the LIMIT offset and row count, so from 0 with size 3 returns at most three
	 * rows.
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = " "
			+ " where org_type=:orgType and country=:country and  province=:province and city=:city and district=:district and  community like :community order by id desc "
			+ "limit :from,:size1 ")
	List<OrgCommunityLinkEntity> searchOrgCommunity(@SqlParam("orgType") Integer orgType,@SqlParam("country") String country,
			@SqlParam("province") String province,@SqlParam("city") String city,@SqlParam("district") String district,
			@SqlParam("community") String community,@SqlParam("from") Integer from,@SqlParam("size1") Integer size);
}
