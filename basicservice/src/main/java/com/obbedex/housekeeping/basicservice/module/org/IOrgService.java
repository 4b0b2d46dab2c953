/*
 * Declares lookups of shops, corps and business partners by id and type, finding the corp that an
 * organisation or org user belongs to, and an existence check that writes any failure into a
 * MsgResponse.
 */
package com.obbedex.housekeeping.basicservice.module.org;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public interface IOrgService {

    /**
     * 获取组织
     * @param orgId
     * @return
     */
    OrgInfoEntity getOrg(Long orgId, Integer orgType);

    /**
     * 获取归属组织的 企业
     * @param orgInfo
     * @return
     */
    CorpInfoEntity getOrgCorpInfo(OrgInfoEntity orgInfo);


    CorpInfoEntity getCorpInfo(Long corpId);


    /**
     * Finds the corp for an org user by way of its organisation id and type.
     */
    CorpInfoEntity getOrgCorpInfo(OrgUserEntity orgUser);

    /**
     * 检测组织
     * @param orgId
     * @param orgType
     * @return
     */
    boolean checkOrg(Long orgId, Integer orgType, MsgResponse resp);
}
