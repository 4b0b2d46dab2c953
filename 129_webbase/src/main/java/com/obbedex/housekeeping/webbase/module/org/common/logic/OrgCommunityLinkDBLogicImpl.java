/*
 * Looks up the link between an organization type and a community at a full address, from country
 * down to district, through the mapper passed to the base class. The community name is first
 * normalized with HomeKeepingUtils.calCommunityName and then matched with like.
 */
package com.obbedex.housekeeping.webbase.module.org.common.logic;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgCommunityLinkMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCommunityLinkDBLogicImpl extends MapperDao<OrgCommunityLinkEntity> implements IOrgCommunityLinkDBLogic {
	protected static final Logger logger = LoggerFactory.getLogger(OrgCommunityLinkDBLogicImpl.class);

	@Inject
	public OrgCommunityLinkDBLogicImpl(IOrgCommunityLinkMapper mapper) {
		super(mapper, OrgCommunityLinkEntity.class);
	}

	@Override
	public OrgCommunityLinkEntity getOrgCommunity(Integer orgType, String country, String province, String city, String districtId, String community) {
		String tempCommunity = HomeKeepingUtils.calCommunityName(community);
		// The check uses the normalized name, so a community that normalizes to empty returns null
		// without a query, just as any null or empty address part does.
		if (orgType == null || StringUtils.isAnyEmpty(country, province, city, districtId, tempCommunity)) {
			return null;
		}
		Wheres wheres = Wheres.where().equal("orgType", orgType).equal("country", country).equal("province", province)
				.equal("city", city).equal("district", districtId).like("community", tempCommunity);
		// findWhere is called with 0 and 3, and the first row is returned, or null when there are
		// none. No order is set, so which of several matches comes first is up to the database.
		List<OrgCommunityLinkEntity> lists = findWhere(OrgCommunityLinkEntity.class, wheres, 0, 3);
		return lists == null || lists.isEmpty() ? null : lists.get(0);
	}

}
