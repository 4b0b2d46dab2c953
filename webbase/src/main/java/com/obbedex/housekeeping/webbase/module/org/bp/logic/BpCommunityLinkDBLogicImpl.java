/*
 * Makes the generic MapperDao serve BpCommunityLinkEntity rows and meet IBpCommunityLinkDBLogic
 * with nothing added; Guice supplies the MyBatis mapper through the constructor.
 */
package com.obbedex.housekeeping.webbase.module.org.bp.logic;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BpCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.bp.mapper.IBpCommunityLinkMapper;

/**
 * Database access for business-partner community links through the shared mapper DAO.
 */
public class BpCommunityLinkDBLogicImpl extends MapperDao<BpCommunityLinkEntity> implements IBpCommunityLinkDBLogic {

    @Inject
    public BpCommunityLinkDBLogicImpl(IBpCommunityLinkMapper mapper) {
        // The entity class is passed along with the mapper because the generic type T is erased at
        // run time.
        super(mapper, BpCommunityLinkEntity.class);
    }
}
