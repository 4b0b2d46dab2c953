/*
 * Looks up the pay-type link for one organisation by example. A blank entity carrying the three
 * key values is handed to the inherited find, and the single matching row comes back. Missing keys
 * and no match both yield null.
 */
package com.obbedex.housekeeping.webbase.module.org.common.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgPayTypeLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgPayTypeLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgPayTypeLinkDBLogicImpl extends MapperDao<OrgPayTypeLinkEntity> implements IOrgPayTypeLinkDBLogic
{
    protected static final Logger logger = LoggerFactory.getLogger(OrgPayTypeLinkDBLogicImpl.class);

    @Inject
    public OrgPayTypeLinkDBLogicImpl(IOrgPayTypeLinkMapper mapper)
    {
        super(mapper, OrgPayTypeLinkEntity.class);
    }

    @Override
    public OrgPayTypeLinkEntity getOrgPayType(Long orgId, Integer orgType, Integer payType)
    {
        if (orgId == null || orgType == null || payType == null)
        {
            return null;
        }

        OrgPayTypeLinkEntity param = new OrgPayTypeLinkEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setPayType(payType);
        List<OrgPayTypeLinkEntity> lists = find(param, null, 0, 3);

        if (lists == null || lists.size() < 1)
        {
            return null;
        }

        // More than one match makes Guava's checkArgument throw IllegalArgumentException to the
        // caller, so duplicated links surface as a failure instead of an arbitrary pick.
        Preconditions.checkArgument(lists.size() < 2);

        return lists.get(0);
    }
}
