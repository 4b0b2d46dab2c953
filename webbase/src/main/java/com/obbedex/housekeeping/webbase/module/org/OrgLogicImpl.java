/*
 * Resolves organizations by type and id, and walks from an organization or organization user to
 * its corporation, delegating storage reads to the injected shop, corporation and business-partner
 * logic. getOrgInfo puts a Guava cache keyed by id and type in front of those reads. The cache is
 * filled only by an explicit put after a successful load, since its loader returns null. The two
 * getOrgCorpInfo overloads build on getOrgInfo and on each other, so a user lookup may pass
 * through the cache and then recurse over org records.
 */
package com.obbedex.housekeeping.webbase.module.org;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;

import java.util.concurrent.TimeUnit;

public class OrgLogicImpl implements IOrgLogic {
    @Inject
    IShopLogic _shopLogic;
    @Inject
    ICorpInfoLogic _corpInfoLogic;
    @Inject
    IBPartnersInfoDBLogic _bPartnersInfoLogic;

    /**
     * Shared by all calls on this instance; because of expireAfterWrite, a cached org is served
     * for up to an hour after it was stored, even if the record changes meanwhile.
     */
    LoadingCache<String, OrgInfoEntity> _orgCacheMap = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.HOURS)
            .build(new OrgCacheLoader());

    @Inject
    public OrgLogicImpl() {
    }

    @Override
    public OrgInfoEntity getOrgInfo(Integer orgType, Long orgId, boolean fromCache) {
        if (orgType == null || orgId == null || orgId < 1) {
            return null;
        }
        // Joins id then type as text, e.g. orgId 12 and orgType 3 give the key "123".
        String key = orgId + "" + orgType;
        OrgInfoEntity info = null;
        try {
            if (fromCache) {
                // On a miss Guava's get calls the loader, and a loader returning null makes get
                // throw, so an uncached key ends in the catch and is then loaded directly below.
                info = _orgCacheMap.get(key);
                if (info != null) {
                    return info;
                }
            }
        } catch (Exception e) {
            // cache miss: fall through and load from the logic layer
        }
        try {
            // With fromCache false the cache is not read, but the fresh result is still stored. An
            // orgType matching none of the three kinds leaves info null and caches nothing.
            if (orgType == OrgTypeEnum.shop.getIndex()) {
                info = _shopLogic.get(orgId);
            } else if (orgType == OrgTypeEnum.corp.getIndex()) {
                info = _corpInfoLogic.get(orgId);
            } else if (orgType == OrgTypeEnum.businessPartners.getIndex()){
                info = _bPartnersInfoLogic.get(orgId);
            }
            if (info != null) {
                _orgCacheMap.put(key, info);
            }
        } catch (Exception e) {
            // Any failure in the lookup or the put is printed and becomes a null result instead of
            // propagating.
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    @Override
    public CorpInfoEntity getOrgCorpInfo(OrgInfoEntity orgInfo) {
        if (orgInfo == null)
            return null;
        // A corporation record is its own corporation and is returned without a read.
        if (orgInfo instanceof CorpInfoEntity) {
            return (CorpInfoEntity) orgInfo;
        }
        if (orgInfo.getOrgType() == OrgTypeEnum.corp.getIndex()) {
            CorpInfoEntity corp = _corpInfoLogic.get(orgInfo.getOrgId());
            return corp;
        } else if (orgInfo.getOrgType() == OrgTypeEnum.shop.getIndex()) {
            // Reloads the shop and recurses on it, so the loaded entity's own type and id pick the
            // next step; the chain ends at a CorpInfoEntity, an unmatched type or a missing
            // record.
            ShopInfoEntity shop = _shopLogic.get(orgInfo.getOrgId());
            if (shop == null)
                return null;
            return getOrgCorpInfo(shop);
        } else if (orgInfo.getOrgType() == OrgTypeEnum.businessPartners.getIndex()){
            BPartnersInfoEntity bp = _bPartnersInfoLogic.get(orgInfo.getOrgId());
            if (bp == null) return null;
            return getOrgCorpInfo(bp);
        }
        return null;
    }



    @Override
    public CorpInfoEntity getOrgCorpInfo(OrgUserEntity orgUser) {
        if (orgUser == null) {
            return null;
        }
        // A positive corpId on the user skips the org walk. Otherwise the user's org is fetched
        // through the cache and resolved by the overload above.
        if (orgUser.getCorpId() != null && orgUser.getCorpId() > 0) {
           return _corpInfoLogic.get(orgUser.getCorpId());
        }

        OrgInfoEntity orgInfo = getOrgInfo(orgUser.getOrgType(), orgUser.getOrgId(), true);

        return getOrgCorpInfo(orgInfo);
    }
    @Override
    public CorpInfoEntity getCorpInfo(Long corpId) {
        if (corpId == null || corpId < 1) {
            return null;
        }
        return _corpInfoLogic.get(corpId);

    }

    private static class OrgCacheLoader extends CacheLoader<String, OrgInfoEntity>{
        public OrgCacheLoader() {
        }

        @Override
        public OrgInfoEntity load(String key) throws Exception {
            return null;
        }
    }
}
