/*
 * Declares the lookup that resolves an organisation type plus country, province, city, district
 * and community name to one community link entity.
 */
package com.obbedex.housekeeping.webbase.module.org.common.logic;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IOrgCommunityLinkDBLogic extends IEntityLogic<OrgCommunityLinkEntity>
{
    OrgCommunityLinkEntity getOrgCommunity(Integer orgType, String country, String province, String city, String districtId, String community);
}
