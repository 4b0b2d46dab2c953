/*
 * Reads business-partner records through the generic MapperDao base, bound to IBPartnersInfoMapper
 * by the injected constructor. It adds a lookup of one partner by owning org, org type and name.
 */
package com.obbedex.housekeeping.webbase.module.org.bp.logic;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.bp.mapper.IBPartnersInfoMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BPartnersInfoDBLogicImpl extends MapperDao<BPartnersInfoEntity> implements IBPartnersInfoDBLogic {
    protected final static Logger logger = LoggerFactory.getLogger(BPartnersInfoDBLogicImpl.class);

    @Inject
    public BPartnersInfoDBLogicImpl(IBPartnersInfoMapper mapper) {
        super(mapper, BPartnersInfoEntity.class);
    }


    @Override
    public BPartnersInfoEntity getbPartnersByName(Long orgId, Integer orgType, String name) {
        if (orgId == null || orgType == null || StringUtils.isEmpty(name)) {
            return null;
        }
        // The probe carries the owning org, its type and the name as criteria for find; a missing
        // argument returns null before any query.
        BPartnersInfoEntity param = new BPartnersInfoEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setName(name);
        List<BPartnersInfoEntity> lists = find(param, null, 0, 3);
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        // Two or more matches make checkArgument throw IllegalArgumentException rather than return
        // an arbitrary one; a single match is returned.
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }
}
