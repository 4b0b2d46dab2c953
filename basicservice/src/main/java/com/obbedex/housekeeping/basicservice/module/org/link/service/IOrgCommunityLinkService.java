/*
 * Declares the lookup that finds the community link entity for an org type and a full address.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.service;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;

public interface IOrgCommunityLinkService {

	OrgCommunityLinkEntity getOrgCommunity(Integer orgType,String country, String province, String city, String district,
			String community);
}
