/*
 * Resolves organisations from a numeric org type by sending the lookup to the shop, corp or
 * business-partner service. It walks from any organisation or org user up to its corp: the
 * org-user overload calls getOrg and then the entity overload, which calls itself again on the
 * fetched shop or partner. checkOrg uses the same type dispatch and reports a missing or
 * unsupported organisation through the response object. The services are injected by Guice.
 */
package com.obbedex.housekeeping.basicservice.module.org;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.service.IBPartnersInfoService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgServiceImpl implements IOrgService{

    private static final Logger logger = LoggerFactory.getLogger(OrgServiceImpl.class);

    @Inject
    IShopService _shopService;

    @Inject
    ICorpInfoService _corpInfoService;

    @Inject
    IBPartnersInfoService _bPartnersService;



    @Inject
    private IHouseWorkerService _houseWorkerService;



    /**
     * The entity overload of getOrgCorpInfo looks up partners through this field, while getOrg and
     * checkOrg use _bPartnersService.
     */
    @Inject
    IBPartnersInfoService _bpartnersInfoService;

    /**
     * Global configuration map, injected by name.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    /**
     * On success resp is left unchanged; each failure sets code -1 with a message naming the
     * missing entity, and an unknown type fails without any lookup.
     */
    @Override
    public boolean checkOrg(Long orgId, Integer orgType, MsgResponse resp) {
        if(orgType == OrgTypeEnum.shop.getIndex()){
            ShopInfoEntity shop = _shopService.getShop(orgId);
            if(shop == null) {
                resp.setCode(-1L);
                resp.setMsg("门店不存在");
                return false;
            }
        } else if(orgType == OrgTypeEnum.corp.getIndex()){
            CorpInfoEntity corp = _corpInfoService.get(orgId);
            if (corp == null) {
                resp.setCode(-1L);
                resp.setMsg("企业不存在");
                return false;
            }
        }  else if(orgType == OrgTypeEnum.businessPartners.getIndex()) {
            BPartnersInfoEntity bp = _bPartnersService.get(orgId);
            if (bp == null) {
                resp.setCode(-1L);
                resp.setMsg("合作伙伴不存在");
                return false;
            }
        } else {
            resp.setCode(-1L);
            resp.setMsg("不支持该实体");
            return false;
        }
        return true;
    }

    @Override
    public OrgInfoEntity getOrg(Long orgId, Integer orgtype) {
        // Null arguments and unknown types return null with no service call.
        if ( orgId == null || orgtype == null) {
            return null;
        }
        if(orgtype == OrgTypeEnum.shop.getIndex()){
            return _shopService.get(orgId);
        } else if(orgtype == OrgTypeEnum.corp.getIndex()){
            return _corpInfoService.get(orgId);
        }  else if(orgtype == OrgTypeEnum.businessPartners.getIndex()) {
            return _bPartnersService.get(orgId);
        } else {
            return null;
        }
    }

    @Override
    public CorpInfoEntity getOrgCorpInfo(OrgInfoEntity orgInfo){
        if(orgInfo == null) return null;

        // A corp entity is returned as given, with no lookup.
        if(orgInfo instanceof CorpInfoEntity){
            return (CorpInfoEntity)orgInfo;
        }

        if(orgInfo.getOrgType() == OrgTypeEnum.corp.getIndex()){
            CorpInfoEntity corp = _corpInfoService.get(orgInfo.getOrgId());
            return corp;

        } else if(orgInfo.getOrgType() == OrgTypeEnum.shop.getIndex()) {
            ShopInfoEntity shop = _shopService.get(orgInfo.getOrgId());
            if (shop == null) return null;
            // Calls itself again with the shop entity, so the corp found depends on the org type
            // and id that the shop reports.
            return getOrgCorpInfo(shop);

        } else if( orgInfo.getOrgType() == OrgTypeEnum.businessPartners.getIndex()) {
            BPartnersInfoEntity bp = _bpartnersInfoService.get(orgInfo.getOrgId());
            if(bp == null) return null;
            return getOrgCorpInfo(bp);
        }
        return null;
    }

    @Override
    public CorpInfoEntity getCorpInfo(Long corpId){
        // Null ids and ids below 1 return null without calling the corp service.
        if( corpId == null || corpId < 1) return null;

        return _corpInfoService.get(corpId);
    }

    @Override
    public CorpInfoEntity getOrgCorpInfo(OrgUserEntity orgUser) {
        if(orgUser == null) return null;
        // A null result from getOrg passes through and yields null.
        OrgInfoEntity orgInfo = getOrg(orgUser.getOrgId(), orgUser.getOrgType());
        return getOrgCorpInfo(orgInfo);
    }
}
