/*
 * Resolves an address given down to community level into one stored community link row. The query
 * is built with the inherited MapperDao helpers over the injected mapper: exact matches on the
 * address fields and a pattern match on a community name derived from the input. It returns the
 * first hit, or null.
 */
package com.obbedex.housekeeping.webbase.module.org.common.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgCommunityLinkMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCommunityLinkDBLogicImpl extends MapperDao<OrgCommunityLinkEntity> implements IOrgCommunityLinkDBLogic
{
    protected static final Logger logger = LoggerFactory.getLogger(OrgCommunityLinkDBLogicImpl.class);

    @Inject
    public OrgCommunityLinkDBLogicImpl(IOrgCommunityLinkMapper mapper)
    {
        super(mapper, OrgCommunityLinkEntity.class);
    }

    @Override
    public OrgCommunityLinkEntity getOrgCommunity(Integer orgType, String country, String province, String city, String districtId, String community)
    {
        // A null org type or any empty address part returns null before querying, so null from
        // this method means either bad input or no match.
        if (orgType == null || StringUtils.isEmpty(country) || StringUtils.isEmpty(country) || StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(districtId) || StringUtils.isEmpty(community))
        {
            return null;
        }

        // The query matches on the value HomeKeepingUtils.calCommunityName derives from the raw
        // name, not on the raw name itself; if that value is empty, nothing is searched.
        String tempCommunity = HomeKeepingUtils.calCommunityName(community);
        if (StringUtils.isEmpty(tempCommunity))
        {
            return null;
        }

        Wheres wheres = Wheres.where().equal("orgType", orgType)
                .equal("country", country)
                .equal("province", province)
                .equal("city", city)
                .equal("district", districtId)
                .like("community", tempCommunity);
        List<OrgCommunityLinkEntity> lists = findWhere(OrgCommunityLinkEntity.class, wheres, 0, 3);

        if (lists == null || lists.size() < 1)
        {
            return null;
        }
        // Several matches are only logged, and the first row is returned; the query sets no
        // ordering, so which row comes first depends on the database.
        if (lists.size() > 1)
        {
            logger.info(" {} have more {}", community, lists.size());
        }

        return lists.get(0);
    }
}
