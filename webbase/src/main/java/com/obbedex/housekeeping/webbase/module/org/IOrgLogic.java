/*
 * Declares lookups of an organization by type and id, optionally through a cache, and of the
 * corporation record behind an organization, an organization user or a plain corporation id.
 */
package com.obbedex.housekeeping.webbase.module.org;

import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public interface IOrgLogic {
    OrgInfoEntity getOrgInfo(Integer orgType, Long orgId, boolean fromCache);
    CorpInfoEntity getOrgCorpInfo(OrgInfoEntity orgInfo);
    CorpInfoEntity getCorpInfo(Long corpId);
    CorpInfoEntity getOrgCorpInfo(OrgUserEntity orgUser) ;

}
