/*
 * Looks up one organisation-community link from an org type, a full location path and part of a
 * community name, and returns null when any input is missing or nothing matches; more than one
 * match is treated as an error.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.service.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.link.dao.IOrgCommunityLinkDao;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgCommunityLinkService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrgCommunityLinkServiceImpl implements IOrgCommunityLinkService {

	@Inject
	IOrgCommunityLinkDao _dao;
	
	@Override
	public OrgCommunityLinkEntity getOrgCommunity(Integer orgType, String country, String province, String city,
			String district, String community) {
		if(orgType == null || StringUtils.isEmpty(country) || StringUtils.isEmpty(country) || StringUtils.isEmpty(province)
				|| StringUtils.isEmpty(city) || StringUtils.isEmpty(district) || StringUtils.isEmpty(community)) {
			return null;
		}
		// The community name is wrapped in % wildcards, so "Park" becomes "%Park%" and a stored
		// name that contains it can match, not only an exact one.
		String serachCommunity = "%"+community+"%";
		List<OrgCommunityLinkEntity> lists = _dao.searchOrgCommunity(orgType, country, province, city, district, serachCommunity, 0, 3);
		if(lists == null || lists.size() < 1) {
			return null;
		}
		// With two or more rows returned, checkArgument throws IllegalArgumentException, so the
		// search must pick out a single link.
		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}

	
}
