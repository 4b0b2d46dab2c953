/*
 * Looks up full-give activities through the generic MapperDao base, narrowing one organization's
 * activities either by title or by minMoney. Each lookup passes a partly filled entity to find.
 * Both lookups expect a unique row and throw IllegalArgumentException when two or more match.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IFullGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IFullGiveActivityMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class FullGiveActivityDBLogicImpl extends MapperDao<FullGiveActivityEntity> implements IFullGiveActivityDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(FullGiveActivityDBLogicImpl.class);
    @Inject
    public FullGiveActivityDBLogicImpl(IFullGiveActivityMapper mapper) {
        super(mapper, FullGiveActivityEntity.class);
    }

    /**
     * Returns the organization's activity with this title. Null ids, a null or empty title, or no
     * match give null.
     */
    @Override
    public FullGiveActivityEntity getActivity(Long orgId, Integer orgType, String title) {
        if (orgId == null || orgType == null || StringUtils.isEmpty(title)) return null;

        FullGiveActivityEntity param = new FullGiveActivityEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setTitle(title);

        List<FullGiveActivityEntity> lists = find(param,null,0,3);

        if(lists != null && !lists.isEmpty())
        {
            Preconditions.checkArgument(lists.size() < 2);
            return lists.get(0);
        }
        return null;
    }

    /**
     * Returns the organization's activity stored with this minMoney, or null when any argument is
     * null or nothing matches. Two or more matches throw.
     */
    @Override
    public FullGiveActivityEntity getActivityByMinMoney(Long orgId, Integer orgType,Long minMoney) {
        if (orgId == null || orgType == null || minMoney == null) return null;

        FullGiveActivityEntity param = new FullGiveActivityEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setMinMoney(minMoney);

        List<FullGiveActivityEntity> lists = find(param,null,0,3);

        if(lists != null && !lists.isEmpty())
        {
            Preconditions.checkArgument(lists.size() < 2);
            return lists.get(0);
        }
        return null;
    }
}
