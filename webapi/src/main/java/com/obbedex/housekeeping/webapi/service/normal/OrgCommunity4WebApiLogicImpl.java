/*
 * Rebuilds the links between business partners and a corporation's user addresses, e-shop orders,
 * house service orders and contracts. For one corp, resetUserBpLink first sets the partner id of
 * all four record kinds to -1. It then pages through the corp's business-partner community links
 * and, for each link, writes that partner's orgId onto records whose region matches the link's.
 * Each helper catches its own exceptions, logs them and returns 0, so one failed step does not
 * stop the others. The four data services' caches are dropped when a run ends, and the no-argument
 * form repeats the run for each corp.
 */
package com.obbedex.housekeeping.webapi.service.normal;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OrgCommunity4WebApiLogicImpl {
    protected final static Logger logger = LoggerFactory.getLogger(OrgCommunity4WebApiLogicImpl.class);

    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;
    @Inject
    private IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;
    @Inject
    IUserAddressLogic _userAddressLogic;
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IOrgElectricalOrderDBLogic _eshopOrderLogic;
    @Inject
    ICorpInfoLogic _corpLogic;

    /**
     * Sets bpId to -1 on every contract of the corp by passing update2 an entity that carries only
     * that value, together with a corpId filter. It then drops the contract cache and returns the
     * count update2 reported. A null corpId or any exception yields 0.
     */
    private long resetContractBpLink(Long corpId) {
        if (corpId == null) return 0;
        try {
            Wheres wheres = Wheres.where().equal("corpId", corpId);
            ContractInfoEntity param = new ContractInfoEntity();
            param.setBpId(-1l);
            long ncount = _contractInfoDBLogic.update2(param, wheres);
            _contractInfoDBLogic.delAllCache();
            return ncount;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Writes the link's orgId as bpId onto the corp's contracts in the link's region. Links that
     * are not of the business-partners org type return 0 without any update. The contract cache is
     * not cleared here; resetUserBpLink clears it once after all links.
     */
    private long resetContractBpLink(OrgCommunityLinkEntity link) {
        if (link == null) return 0;
        try {
            if (link.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) return 0;
            // The corpId and every region part must be present; a link missing any of them changes
            // nothing and returns 0.
            if (link.getCorpId() == null
                    || StringUtils.isEmpty(link.getCountry())
                    || StringUtils.isEmpty(link.getProvince())
                    || StringUtils.isEmpty(link.getCountry())
                    || StringUtils.isEmpty(link.getCity())
                    || StringUtils.isEmpty(link.getDistrict())
                    || StringUtils.isEmpty(link.getCommunity())
                    )
                return 0;
            // Country, province, city and district must match exactly, while the community is
            // compared with like.
            Wheres wheres = Wheres.where().equal("corpId", link.getCorpId())
                    .equal("country", link.getCountry())
                    .equal("province", link.getProvince())
                    .equal("city", link.getCity())
                    .equal("district", link.getDistrict())
                    .like("community", link.getCommunity());
            ContractInfoEntity param = new ContractInfoEntity();
            param.setBpId(link.getOrgId());
            return _contractInfoDBLogic.update2(param, wheres);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    private long resetHouseOrderBpLink(Long corpId) {
        if (corpId == null) return 0;
        try {
            Wheres wheres = Wheres.where().equal("corpId", corpId);
            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setBpId(-1l);
            long ncount = _houseServiceOrderLogic.update2(param, wheres);
            _houseServiceOrderLogic.delAllCache();
            return ncount;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * House service orders are matched on their customer province, city, district and community
     * columns. Country is not part of the filter, though the guard above still requires the link
     * to have one.
     */
    private long resetHouseOrderBpLink(OrgCommunityLinkEntity link) {
        if (link == null) return 0;
        try {
            if (link.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) return 0;
            if (link.getCorpId() == null
                    || StringUtils.isEmpty(link.getCountry())
                    || StringUtils.isEmpty(link.getProvince())
                    || StringUtils.isEmpty(link.getCountry())
                    || StringUtils.isEmpty(link.getCity())
                    || StringUtils.isEmpty(link.getDistrict())
                    || StringUtils.isEmpty(link.getCommunity())
                    )
                return 0;
            Wheres wheres = Wheres.where().equal("corpId", link.getCorpId())
                    .equal("customerProvince", link.getProvince())
                    .equal("customerCity", link.getCity())
                    .equal("customerDistrict", link.getDistrict())
                    .like("customerCommunity", link.getCommunity());
            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setBpId(link.getOrgId());
            return _houseServiceOrderLogic.update2(param, wheres);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Same reset as for contracts, applied to e-shop orders and their cache.
     */
    long resetEshopOrderBpLink(Long corpId) {
        if (corpId == null) return 0;
        try {
            Wheres wheres = Wheres.where().equal("corpId", corpId);
            OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
            param.setBpId(-1l);
            long ncount = _eshopOrderLogic.update2(param, wheres);
            _eshopOrderLogic.delAllCache();
            return ncount;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Same matching as for house service orders, using the customer region columns of e-shop
     * orders.
     */
    long resetEshopOrderBpLink(OrgCommunityLinkEntity link) {
        if (link == null) return 0;
        try {
            if (link.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) return 0;
            if (link.getCorpId() == null
                    || StringUtils.isEmpty(link.getCountry())
                    || StringUtils.isEmpty(link.getProvince())
                    || StringUtils.isEmpty(link.getCountry())
                    || StringUtils.isEmpty(link.getCity())
                    || StringUtils.isEmpty(link.getDistrict())
                    || StringUtils.isEmpty(link.getCommunity())
                    )
                return 0;
            Wheres wheres = Wheres.where().equal("corpId", link.getCorpId())
                    .equal("customerProvince", link.getProvince())
                    .equal("customerCity", link.getCity())
                    .equal("customerDistrict", link.getDistrict())
                    .like("customerCommunity", link.getCommunity());
            OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
            param.setBpId(link.getOrgId());
            return _eshopOrderLogic.update2(param, wheres);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * User addresses hold the partner id in linkbpId; it is set to -1 for every address of the
     * corp, and the address cache is dropped.
     */
    long resetUserAddressBpLink(Long corpId) {
        if (corpId == null) return 0;
        try {
            Wheres wheres = Wheres.where().equal("corpId", corpId);
            UserAddressEntity param = new UserAddressEntity();
            param.setLinkbpId(-1l);
            long ncount = _userAddressLogic.update2(param, wheres);
            _userAddressLogic.delAllCache();
            return ncount;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Same matching as for contracts, including country, applied to the linkbpId of user
     * addresses.
     */
    long resetUserAddressBpLink(OrgCommunityLinkEntity link) {
        if (link == null) return 0;
        try {
            if (link.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) return 0;
            if (link.getCorpId() == null
                    || StringUtils.isEmpty(link.getCountry())
                    || StringUtils.isEmpty(link.getProvince())
                    || StringUtils.isEmpty(link.getCountry())
                    || StringUtils.isEmpty(link.getCity())
                    || StringUtils.isEmpty(link.getDistrict())
                    || StringUtils.isEmpty(link.getCommunity())
                    )
                return 0;
            Wheres wheres = Wheres.where().equal("corpId", link.getCorpId())
                    .equal("country", link.getCountry())
                    .equal("province", link.getProvince())
                    .equal("city", link.getCity())
                    .equal("district", link.getDistrict())
                    .like("community", link.getCommunity());
            UserAddressEntity param = new UserAddressEntity();
            param.setLinkbpId(link.getOrgId());
            return _userAddressLogic.update2(param, wheres);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * 重置所有的数据
     */
    public void resetUserBpLink() {
        try {
            List<CorpInfoEntity> corpList = _corpLogic.getCorpList();
            for (CorpInfoEntity info : corpList) {
                resetUserBpLink(info.getId());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * 重新关联 合作伙伴的 数据
     */
    public void resetUserBpLink(Long corpId) {
        // A null corpId returns before any logging, updates or cache clearing.
        if (corpId == null) return;
        logger.info("合作伙伴的关联关系 重置开始");
        try {
            // All four record kinds are cleared to -1 before the links are applied, because the
            // per-link steps only write ids onto matching records. Without the clear, a record
            // that no longer matches any link would keep its old partner id.
            long ncount = 0;
            // 用户的地址
            ncount = resetUserAddressBpLink(corpId);
            logger.info(" 重置用户地址个数:{}", ncount);
            ncount = resetEshopOrderBpLink(corpId);
            logger.info(" 重置微信电商个数:{}", ncount);
            ncount = resetHouseOrderBpLink(corpId);
            logger.info(" 重置服务订单个数:{}", ncount);
            ncount = resetContractBpLink(corpId);
            logger.info(" 重置合同个数:{}", ncount);
            // Links are fetched 100 at a time with page numbers 0, 1, 2 and so on, ordered by
            // orgId descending. The loop stops on a null or empty page, or on one shorter than
            // 100. For example, 250 links give pages of 100, 100 and 50, while 200 links need a
            // third request that comes back empty.
            int pageSize = 100;
            int pageNum = 0;
            Wheres wheres = Wheres.where().equal("corpId", corpId)
                    .equal("orgType", OrgTypeEnum.businessPartners.getIndex())
                    .orderDesc("orgType")
                    .orderDesc("orgId");
            List<OrgCommunityLinkEntity> lists;
            do {
                lists = _orgCommunityLinkLogic.findWhere(OrgCommunityLinkEntity.class,
                        wheres,
                        pageNum++,
                        pageSize);
                if (lists == null || lists.isEmpty())
                    break;
                // When several links match the same record, each later link overwrites the earlier
                // id, so the record ends with the lowest matching orgId. For example, links 7 and
                // 3 over the same community leave 3.
                for (OrgCommunityLinkEntity link : lists) {
                    // 重建 用户关联的合作伙伴的信息
                    ncount = resetUserAddressBpLink(link);
                    logger.info("合作伙伴ID:{} {} {} {} 用户地址重置个数:{}",
                            link.getOrgId(),
                            link.getCity(),
                            link.getDistrict(),
                            link.getCommunity(), ncount);
                    // 微信电商订单重置
                    ncount = resetEshopOrderBpLink(link);
                    logger.info("合作伙伴ID:{} {} {} {} 微信电商重置个数:{}",
                            link.getOrgId(),
                            link.getCity(),
                            link.getDistrict(),
                            link.getCommunity(), ncount);
                    // 重置服务订单
                    ncount = resetHouseOrderBpLink(link);
                    logger.info("合作伙伴ID:{} {} {} {} 服务订单重置个数:{}",
                            link.getOrgId(),
                            link.getCity(),
                            link.getDistrict(),
                            link.getCommunity(), ncount);
                    ncount = resetContractBpLink(link);
                    logger.info("合作伙伴ID:{} {} {} {} 合同重置个数:{}",
                            link.getOrgId(),
                            link.getCity(),
                            link.getDistrict(),
                            link.getCommunity(), ncount);
                }
            } while (lists.size() >= pageSize);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        // Caches are dropped after the try, so they are cleared even when a step threw partway.
        // This also covers the per-link updates, which do not clear caches themselves.
        _userAddressLogic.delAllCache();
        _eshopOrderLogic.delAllCache();
        _houseServiceOrderLogic.delAllCache();
        _contractInfoDBLogic.delAllCache();
        logger.info("合作伙伴的关联关系 重置结束");
    }

}
