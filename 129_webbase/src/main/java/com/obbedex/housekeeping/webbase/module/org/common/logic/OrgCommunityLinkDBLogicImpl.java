package com.obbedex.housekeeping.webbase.module.org.common.logic;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgCommunityLinkMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database access for organisation-to-community links through the generic mapper base.
 */
public class OrgCommunityLinkDBLogicImpl extends MapperDao<OrgCommunityLinkEntity> implements IOrgCommunityLinkDBLogic {
	protected static final Logger logger = LoggerFactory.getLogger(OrgCommunityLinkDBLogicImpl.class);

	@Inject
	public OrgCommunityLinkDBLogicImpl(IOrgCommunityLinkMapper mapper) {
		super(mapper, OrgCommunityLinkEntity.class);
	}


}
