/*
 * Finds the one link row that ties an org type to a full address, from country down to community,
 * by querying the inherited MapperDao find with an example entity. Incomplete input or no match
 * gives null, and more than one match makes Preconditions throw IllegalArgumentException.
 */
package com.obbedex.housekeeping.webbase.module.org.common.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgCommunityLinkMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCommunityLinkDBLogicImpl extends MapperDao<OrgCommunityLinkEntity> implements IOrgCommunityLinkDBLogic {
	protected final static Logger logger = LoggerFactory.getLogger(OrgCommunityLinkDBLogicImpl.class);

	@Inject
	public OrgCommunityLinkDBLogicImpl(IOrgCommunityLinkMapper mapper) {
		super(mapper, OrgCommunityLinkEntity.class);
	}

	@Override
	public OrgCommunityLinkEntity getOrgCommunity(Integer orgType, String country, String province, String city,
			String district, String community) {
		// Any null or empty part, as judged by StringUtils.isEmpty, returns null before any query
		// runs; whitespace-only strings still pass.
		if(orgType == null || StringUtils.isEmpty(country) 
				|| StringUtils.isEmpty(country) || StringUtils.isEmpty(province) || StringUtils.isEmpty(city)
				|| StringUtils.isEmpty(district) || StringUtils.isEmpty(community)
				) {
			return null;
		}
		OrgCommunityLinkEntity param = new OrgCommunityLinkEntity();
		param.setOrgType(orgType);
		param.setCountry(country);
		param.setProvince(province);
		param.setCity(city);
		param.setDistrict(district);
		param.setCommunity(community);
		// Asks for page 0 with up to three rows, so a duplicate link is caught by the size check
		// below instead of being hidden.
		List<OrgCommunityLinkEntity> lists = super.find(param, null, 0, 3);
		if(lists == null || lists.size() < 1) {
			return null;
		}
		// a community is expected to be linked to at most one org of a type
		Preconditions.checkArgument(lists.size() < 2);
		
		return lists.get(0);
	}

}
