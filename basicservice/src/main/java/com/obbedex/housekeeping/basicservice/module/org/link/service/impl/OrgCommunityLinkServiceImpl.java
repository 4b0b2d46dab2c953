/*
 * Finds the community link for an address. It normalizes the community name, wraps it in
 * wildcards, and takes the first of up to three newest matches that the DAO returns.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.link.dao.IOrgCommunityLinkDao;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgCommunityLinkService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrgCommunityLinkServiceImpl implements IOrgCommunityLinkService {

	@Inject
	IOrgCommunityLinkDao _dao;

	@Override
	public OrgCommunityLinkEntity getOrgCommunity(Integer orgType,String country,String province,String city,String district,String community) {
		// A null org type or any empty address part returns null, so no query runs with a missing
		// filter.
		if(orgType==null||StringUtils.isEmpty(country)||StringUtils.isEmpty(country)||StringUtils.isEmpty(province)
				||StringUtils.isEmpty(city)||StringUtils.isEmpty(district)||StringUtils.isEmpty(community)){
			return null;
		}
		String tempCommunity = HomeKeepingUtils.calCommunityName(community);
		// If normalization leaves nothing, this returns null instead of searching with "%%", which
		// would match every community in the district.
		if(StringUtils.isEmpty(tempCommunity)){
			return null;
		}
		// fuzzy match on the normalized community name
		String serachCommunity = "%"+tempCommunity+"%";
		List<OrgCommunityLinkEntity> lists = _dao.searchOrgCommunity(orgType,country, province, city, district, serachCommunity, 0, 3);
		if(lists==null||lists.size()<1){
			return null;
		}
		// Only the first row is used; because rows are ordered by id descending, this is the
		// newest matching link.
		return lists.get(0);
	}

}
