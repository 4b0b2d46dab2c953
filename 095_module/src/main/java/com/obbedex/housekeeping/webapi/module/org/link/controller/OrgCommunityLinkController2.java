/*
 * Recomputes which business partner (bpId) is tied to a corporation's user addresses, contracts,
 * service orders and e-shop orders, using the community link found for each record's address. Two
 * POST endpoints check the login and then hand the work to MyAppServiceImpl's executor, so the
 * response returns before any record is touched. resetBpLink runs four reset methods in a fixed
 * order, and linkTask runs only the address step. Each reset method except the address one pages
 * through its records 100 at a time. It looks up an OrgCommunityLink of type businessPartners and
 * writes that link's orgId, or -1 when there is none. It then drops the whole cache of the logic
 * it changed.
 */
package com.obbedex.housekeeping.webapi.module.org.link.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST controller under the community2 org-link path; each endpoint needs its own Shiro
 * permission.
 */
@PermissionName("组织管理")
@Path("/homekeepingmgr/orglink/community2")
@Produces({"application/json"})
@NettyController
public class OrgCommunityLinkController2 extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(OrgCommunityLinkController2.class);

    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;

    @Inject
    private IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;

    @Inject
    IOrgUserAddressLogic _userAddressLogic;

    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    @Inject
    IOrgElectricalOrderDBLogic _eshopOrderLogic;

    // For each contract in the corporation, finds the partner by the contract's country, province,
    // city, district and community. That bpId is written to the contract and to every service
    // order whose contractNo equals the contract's code. A null corpId does nothing.
    private void resetContractBpLink(Long corpId) {
        if (corpId == null) {
            return;
        }
        try {
            // Paging: pageNum starts at 0 and is incremented after each fetch; the loop ends on an
            // empty page or one shorter than 100. For example, 250 contracts give pages of 100,
            // 100 and 50 and stop there, while exactly 200 need a third query that returns empty.
            Integer pageSize = 100;
            Integer pageNum = 0;
            logger.info("重置合同与合作伙伴的关联关系 开始");
            Wheres wheres = Wheres.where().equal("corpId", corpId);
            int ncount = 0;
            do {
                List<ContractInfoEntity> lists = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, wheres, pageNum++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }
                for (ContractInfoEntity contractInfo : lists) {

                    OrgCommunityLinkEntity orgLink = _orgCommunityLinkLogic.getOrgCommunity(
                            OrgTypeEnum.businessPartners.getIndex(),
                            contractInfo.getCountry(),
                            contractInfo.getProvince(),
                            contractInfo.getCity(),
                            contractInfo.getDistrict(),
                            contractInfo.getCommunity());

                    // A new entity carrying only bpId serves as the set of values that update2
                    // applies to all orders matching wheres1 below.
                    HouseServiceOrderEntity updateOrder = new HouseServiceOrderEntity();
                    // -1 marks "no partner found" and is kept only when no community link matches.
                    updateOrder.setBpId(-1L);

                    ContractInfoEntity updateContract = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfo);
                    updateContract.setBpId(-1L);
                    if (orgLink != null) {
                        updateContract.setBpId(orgLink.getOrgId());
                        updateOrder.setBpId(orgLink.getOrgId());
                    }

                    // The contract gets its own cache clean, but orders changed through update2
                    // are not cleaned one by one; the delAllCache calls after the loop cover them.
                    _contractInfoDBLogic.update(updateContract);
                    _globalService.cleanCache(updateContract);

                    // 更新订单
                    Wheres wheres1 = Wheres.where()
                            .equal("corpId", contractInfo.getCorpId())
                            .equal("contractNo", contractInfo.getCode());
                    _houseServiceOrderLogic.update2(updateOrder, wheres1);

                    ncount++;
                    // Progress is logged once every 100 contracts, e.g. at 100, 200, 300.
                    if (ncount % 100 == 0) {
                        logger.info("重置合同与合作伙伴的关联关系 : 已更数量:{}", ncount);
                    }
                }
                if (lists.size() < pageSize) {
                    break;
                }
            } while (true);

            // Run once after all pages so that no cached order or contract keeps the old bpId.
            _houseServiceOrderLogic.delAllCache();
            _contractInfoDBLogic.delAllCache();

            logger.info("重置合同与合作伙伴的关联关系 合同数量:{} 结束", ncount);
        } catch (Exception e) {
            // An exception stops this run at the failing record and is only logged; records
            // already updated keep their new bpId.
            logger.error(e.getMessage(), e);
        }
    }

    // Handles only orders with a null contractNo, since orders under a contract get their bpId
    // from resetContractBpLink. The partner is matched on the customer's province, city, district
    // and community, with the country passed as a constant. A null corpId does nothing.
    private void resetHouseOrderBpLink(Long corpId) {
        if (corpId == null) {
            return;
        }
        try {
            Integer pageSize = 100;
            Integer pageNum = 0;
            // The update sets only bpId, which is outside this filter and sort, so updated rows
            // stay in place and later page offsets still line up.
            Wheres wheres = Wheres.where()
                    .equal("corpId", corpId)
                    .isNull("contractNo")
                    .orderAsc("bookTime");
            int ncount = 0;
            do {
                List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, pageNum++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }

                for (HouseServiceOrderEntity order : lists) {

                    OrgCommunityLinkEntity orgLink = _orgCommunityLinkLogic.getOrgCommunity(
                            OrgTypeEnum.businessPartners.getIndex(),
                            "中国",
                            order.getCustomerProvince(),
                            order.getCustomerCity(),
                            order.getCustomerDistrict(),
                            order.getCustomerCommunity());

                    HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
                    updateOrder.setBpId(-1L);
                    if (orgLink != null) {
                        updateOrder.setBpId(orgLink.getOrgId());
                    }

                    // Each order is written and its cache entry cleaned straight away; the full
                    // cache drop after the loop follows as well.
                    _houseServiceOrderLogic.update(updateOrder);
                    _globalService.cleanCache(updateOrder);

                    ncount++;
                    if (ncount % 100 == 0) {
                        logger.info("重置散单与合作伙伴的关联关系 : 已更数量:{}", ncount);
                    }
                }
                if (lists.size() < pageSize) {
                    break;
                }
            } while (true);
            // Clears every cached service order once the paging loop ends.
            _houseServiceOrderLogic.delAllCache();
            logger.info("重置散单与合作伙伴的关联关系 数量:{} 结束", ncount);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    // Same pass over every e-shop order of the corporation, sorted by id so page boundaries are
    // stable; the customer address fields decide the partner, with the country fixed as in
    // resetHouseOrderBpLink.
    void resetEshopOrderBpLink(Long corpId) {
        if (corpId == null) {
            return;
        }
        try {
            Integer pageSize = 100;
            Integer pageNum = 0;
            Wheres wheres = Wheres.where()
                    .equal("corpId", corpId)
                    .orderAsc("id");
            int ncount = 0;
            do {
                List<OrgElectricalOrderEntity> lists = _eshopOrderLogic.findWhere(OrgElectricalOrderEntity.class, wheres, pageNum++, pageSize);
                if (lists == null || lists.isEmpty()) {
                    break;
                }

                for (OrgElectricalOrderEntity order : lists) {

                    OrgCommunityLinkEntity orgLink = _orgCommunityLinkLogic.getOrgCommunity(
                            OrgTypeEnum.businessPartners.getIndex(),
                            "中国",
                            order.getCustomerProvince(),
                            order.getCustomerCity(),
                            order.getCustomerDistrict(),
                            order.getCustomerCommunity());

                    OrgElectricalOrderEntity updateOrder = (OrgElectricalOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
                    updateOrder.setBpId(-1L);
                    if (orgLink != null) {
                        updateOrder.setBpId(orgLink.getOrgId());
                    }

                    // Written and cache-cleaned per order; delAllCache after the loop clears
                    // anything left.
                    _eshopOrderLogic.update(updateOrder);
                    _globalService.cleanCache(updateOrder);

                    ncount++;
                    if (ncount % 100 == 0) {
                        logger.info("重置电商订单与合作伙伴的关联关系 : 已更新电商订单数量:{}", ncount);
                    }
                }
                if (lists.size() < pageSize) {
                    break;
                }
            } while (true);
            _eshopOrderLogic.delAllCache();
            logger.info("重置电商订单与合作伙伴的关联关系 数量:{} 结束", ncount);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    // Delegates the whole address pass to linkBPTask; unlike the other resets it catches nothing,
    // so an exception there propagates to the caller.
    void resetUserAddressBpLink(Long corpId) {
        if (corpId == null) {
            return;
        }
        _userAddressLogic.linkBPTask(corpId);
    }

    // The body only has to be non-empty; its content is never read. After the login check the four
    // resets are queued and code 0 is returned at once, so completion and errors show only in the
    // logs.
    @Path("resetBpLink")
    @POST
    @Produces({"application/json"})
    @RequiresPermissions(value = {"org.org.community.resetBpLink"})
    @PermissionName("组织负责的小区-重置关联合作伙伴的数据")
    public MsgResponse resetBpLink(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,
                                   String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // Order inside the task: addresses, orders without contracts, contracts with their
            // orders, e-shop orders. If the address step throws, the three later steps do not run,
            // while a failure in any of the other three is caught inside that method and the next
            // one still runs.
            MyAppServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    OrgCommunityLinkController2.this.resetUserAddressBpLink(loginUser.getCorpId());
                    OrgCommunityLinkController2.this.resetHouseOrderBpLink(loginUser.getCorpId());
                    OrgCommunityLinkController2.this.resetContractBpLink(loginUser.getCorpId());
                    OrgCommunityLinkController2.this.resetEshopOrderBpLink(loginUser.getCorpId());

                }
            });

            // Success here means only that the task was queued, not that any record has changed.
            return msg;
        } catch (Exception e) {
            // Covers failures of the token lookup, login check and task submission; failures
            // inside the background task never reach this catch.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    // Same input and login checks as resetBpLink, but the background task runs only the
    // user-address partner linking for the caller's corporation.
    @Path("userAddressLinkBPTask")
    @POST
    @Produces({"application/json"})
    @RequiresPermissions(value = {"org.org.community.linkAddress"})
    @PermissionName("组织负责的小区-关联用户地址")
    public MsgResponse linkTask(@Context HttpRequest request, @HeaderParam(value = "Authorization") String token,
                                String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            MyAppServiceImpl.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Not wrapped in a try here, so an exception from linkBPTask ends the task and
                    // is not reported to the caller.
                    OrgCommunityLinkController2.this._userAddressLogic.linkBPTask(loginUser.getCorpId());
                }
            });
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
