/*
 * Looks up limit-buy activities through the generic MapperDao base, adding one lookup by
 * organization and title to the inherited methods.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.ILimitBuyActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.ILimitBuyActivityMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class LimitBuyActivityDBLogicImpl extends MapperDao<LimitBuyActivityEntity> implements ILimitBuyActivityDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(LimitBuyActivityDBLogicImpl.class);
    @Inject
    public LimitBuyActivityDBLogicImpl(ILimitBuyActivityMapper mapper) {
        super(mapper, LimitBuyActivityEntity.class);
    }

    /**
     * Null ids or a null or empty title return null without a query. Otherwise the three fields
     * fill a filter entity, which is passed to find with 0 and 3.
     */
    @Override
    public LimitBuyActivityEntity getActivity(Long orgId, Integer orgType, String title) {
        if (orgId == null || orgType == null || StringUtils.isEmpty(title)) return null;

        LimitBuyActivityEntity param = new LimitBuyActivityEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setTitle(title);

        List<LimitBuyActivityEntity> lists = find(param,null,0,3);

        if(lists != null && !lists.isEmpty())
        {
            // Title must be unique within an organization. A second match throws
            // IllegalArgumentException, which this method does not catch, so it reaches the
            // caller.
            Preconditions.checkArgument(lists.size() < 2);
            return lists.get(0);
        }
        return null;
    }
}
