/*
 * Serves one POST endpoint that builds per-organization payment statistics for a time window, plus
 * a grand-total row. statsBase1 works out which organization to report on from the logged-in user
 * and the query. It then calls four helpers: three run grouped SQL sums over service orders,
 * e-shop orders and contracts, and one walks finished order-link rows and adds up service output
 * money per organization. Each result row is merged into a shared map of JSON objects keyed by
 * organization id and type, which getStatsObj creates on first use with the organization's name.
 * The totals row is then summed from that map and appended after the per-organization rows.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务订单统计
 */
@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/serviceOrder")
@Produces("application/json")
public class ServiceOrderStatsController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderStatsController.class);


    /**
     * The service-order, contract and e-shop order logics are queried through getDao() for grouped
     * sums. The service-order logic also looks up single orders by code for the service output
     * statistic.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IContractInfoDBLogic _contractInfoLogic;
    @Inject
    IOrgElectricalOrderDBLogic _electricalOrderLogic;

    /**
     * Supplies the order-link rows that stats4ServiceOutPayment filters by corp, order progress
     * and book time, and whose orgId and orgType decide which organization gets credit.
     */
    @Inject
    private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
    @Inject
    private IHouseWorkerUserLogic _houseWorkerLogic;

    /**
     * 统计服务产出金额
     */
    List<HouseServiceOrderEntity> stats4ServiceOutPayment(Long orgId, Integer orgType, Long corpId, Long startTime,
                                             Long endTime) {
        // Any exception here is logged and turns into an empty list, so a failure in this
        // statistic still leaves the other three in the response. The other helpers do not catch,
        // so their exceptions reach statsBase1's catch block.
        try {
            //订单执行人关联表
            Wheres wheres1 = Wheres.where().equal("corpId", corpId)
                    .equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                    .gt("bookTime", startTime)
                    .lt("bookTime", endTime);
            // At corporation scope only corpId restricts the rows, so every org under the corp is
            // included; otherwise the rows are narrowed to the one org. Both time bounds are
            // exclusive, since gt and lt are used.
            if (orgType != OrgTypeEnum.corp.getIndex()) {
                wheres1 = wheres1.equal("orgId", orgId).equal("orgType", orgType);
            }
            List<HouseWorkerOrderLinkEntity> lists = _orderHouseWorkerLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, wheres1, null, null);
            // No matching links means nothing to aggregate, so an empty list is returned early.
            if (lists == null || lists.size() < 1) {
                return Lists.newArrayList();
            }
            // Holds one HouseServiceOrderEntity per org, used only to carry orgId, orgType, corpId
            // and the summed payment. The key is the org id followed by the org type as text, e.g.
            // org 7 of type 2 gives "72", the same key getStatsObj builds.
            Map<String, HouseServiceOrderEntity> statsList = Maps.newHashMap();
            for (HouseWorkerOrderLinkEntity link : lists) {
                //查找服务订单
                HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderLogic.getByCode(link.getCorpId(), link.getOrderCode(), true);
                if (serviceOrderEntity == null) {
                    continue;
                }
                String key = "" + link.getOrgId() + link.getOrgType();
                //服务产出金额
                long serviceOutMoney = HomeKeepingUtils.computeOrderServiceOutputMoney(serviceOrderEntity, link);
                HouseServiceOrderEntity serviceOutInfo = statsList.get(key);
                // The first link for an org seeds the total and later ones add to it, e.g. outputs
                // of 3000 and then 1500 leave payment at 4500.
                if (serviceOutInfo == null) {
                    serviceOutInfo = new HouseServiceOrderEntity();
                    serviceOutInfo.setOrgId(link.getOrgId());
                    serviceOutInfo.setOrgType(link.getOrgType());
                    serviceOutInfo.setCorpId(link.getCorpId());
                    serviceOutInfo.setPayment(serviceOutMoney);
                    statsList.put(key, serviceOutInfo);
                } else {
                    serviceOutInfo.setPayment(serviceOutInfo.getPayment() + serviceOutMoney);
                }
            }
            // Copies the map values into a plain list; the order follows the HashMap and is not
            // defined.
            return Lists.newArrayList(statsList.values());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Lists.newArrayList();
    }


    /**
     * 统计单笔订单支付金额
     */
    List<HouseServiceOrderEntity> stats4SanDanPayment(Long orgId, Integer orgType, Long corpId, Long startTime,
                                             Long endTime) {
        // Keeps service orders whose financial audit passed inside the window and that have
        // neither a contract number nor an e-shop order code, so only orders outside contracts and
        // e-shop orders are summed here.
        Wheres wheres1 = Wheres.where().equal("corpId", corpId)
                .equal("financialAuditState", AuditStateEnum.Pass.getIndex())
                .isNull("contractNo")
                .isNull("eorderCode")
                .gt("financialAuditTime", startTime)
                .lt("financialAuditTime", endTime);
        if (orgType != OrgTypeEnum.corp.getIndex()) {
            wheres1 = wheres1.equal("orgId", orgId).equal("orgType", orgType);
        }
        // The select list aliases grouped sums onto entity properties, so each returned entity
        // holds one org's totals in payment and actualPayment, one entity for each org_id and
        // org_type pair.
        List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class, wheres1, null,
                "org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment", "group by org_id,org_type", null, null);
        // A null result is turned into an empty list so the caller's loop needs no null check.
        if (lists == null) {
            return Lists.newArrayList();
        }
        return lists;
    }

    /**
     * 统计商店订单支付金额
     */
    List<OrgElectricalOrderEntity> stats4EshopOrderPayment(Long orgId, Integer orgType, Long corpId, Long startTime,
                                                           Long endTime) {
        // Counts only e-shop orders whose pay status is success, windowed on pay time and
        // exclusive at both ends, grouped per org the same way as the single-order query.
        Wheres wheres1 = Wheres.where().equal("corpId", corpId)
                .equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getIndex())
                .gt("payTime", startTime)
                .lt("payTime", endTime);
        if (orgType != OrgTypeEnum.corp.getIndex()) {
            wheres1 = wheres1.equal("orgId", orgId).equal("orgType", orgType);
        }
        List<OrgElectricalOrderEntity> lists = _electricalOrderLogic.getDao().getWhereEntityWithGroupBy(OrgElectricalOrderEntity.class, wheres1, null,
                "org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment", "group by org_id,org_type", null, null);
        if (lists == null) {
            return Lists.newArrayList();
        }
        return lists;
    }

    /**
     * 统计合同支付金额
     */
    List<ContractInfoEntity> stats4ContractPayment(Long orgId, Integer orgType, Long corpId, Long startTime,
                                                  Long endTime) {
        // Contracts count once their audit has passed, windowed on audit time. Unlike the
        // single-order query, no contract rows are excluded by other fields.
        Wheres wheres1 = Wheres.where().equal("corpId", corpId)
                .equal("auditState", AuditStateEnum.Pass.getIndex())
                .gt("auditTime", startTime)
                .lt("auditTime", endTime);
        if (orgType != OrgTypeEnum.corp.getIndex()) {
            wheres1 = wheres1.equal("orgId", orgId).equal("orgType", orgType);
        }
        List<ContractInfoEntity> lists = _contractInfoLogic.getDao().getWhereEntityWithGroupBy(ContractInfoEntity.class, wheres1, null,
                "org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment", "group by org_id,org_type", null, null);
        if (lists == null) {
            return Lists.newArrayList();
        }
        return lists;
    }

    /**
     * Returns the shared row for an org, creating it on first use with orgType, orgId and the org
     * name; an unknown org gets an empty name. The org lookup runs on every call, even when the
     * row already exists. Because every helper result passes through here, an org that appears in
     * several statistics ends up as one row holding all of their fields.
     */
    JSONObject getStatsObj(Long orgId, Integer orgType, Map<String, JSONObject> statsInfoMap) {
        String key = "" + orgId + orgType;
        OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId, true);
        JSONObject statsObj = statsInfoMap.get(key);
        if (statsObj == null) {
            statsObj = new JSONObject();
            statsObj.put("orgType", orgType);
            statsObj.put("orgId", orgId);
            statsObj.put("orgName", orgInfo == null ? "" : orgInfo.getName());
            statsInfoMap.put(key, statsObj);
        }
        return statsObj;
    }

    /**
     * 服务基本统计
     *
     * @Title: statsBase1
     */
    @POST
    @Path("base1")
    @Produces("application/json")
    @RequiresPermissions("mgr.stats.serviceOrder")
    @PermissionName("服务订单统计")
    public MsgResponse statsBase1(@Context HttpRequest request,
                                  @HeaderParam("Authorization") String cookie,
                                  String queryString) {
        // Code 0 with an empty message is the success default; the catch block overwrites both on
        // failure.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The Authorization header value is the token that resolves the user. When checkLogin
            // rejects the user it fills in msg, which is returned as it stands.
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Shop users are always confined to their own shop, whatever org the query asked for.
            if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
                orgId = loginUser.getOrgId();
                orgType = loginUser.getOrgType();
            }
            // With no org given, the scope falls back to the user's whole corporation, which the
            // helpers treat as no org filter.
            if (orgId == null || orgType == null) {
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }
            //单笔服务支付
            Map<String, JSONObject> statsInfoMap = Maps.newConcurrentMap();
            // All four helpers share the same corp, scope and window. Every amount stored is the
            // summed value divided by 100, e.g. a sum of 12345 is stored as 123.45. A field is set
            // only when that statistic returned a row for the org, so rows can lack fields.
            List<HouseServiceOrderEntity> lists = stats4SanDanPayment(orgId, orgType, loginUser.getCorpId(), startTime, endTime);
            for (HouseServiceOrderEntity info : lists) {
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                statsObj.put("payment4single", info.getPayment() * 1.0 / 100);
                statsObj.put("actualPayment4single", info.getActualPayment() * 1.0 / 100);
            }
            List<OrgElectricalOrderEntity> lists2 = stats4EshopOrderPayment(orgId, orgType, loginUser.getCorpId(), startTime, endTime);
            for (OrgElectricalOrderEntity info : lists2) {
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                statsObj.put("payment4eshop", info.getPayment() * 1.0 / 100);
                statsObj.put("actualPayment4eshop", info.getActualPayment() * 1.0 / 100);
            }
            //合同统计
            List<ContractInfoEntity> lists3 = stats4ContractPayment(orgId, orgType, loginUser.getCorpId(), startTime, endTime);
            for (ContractInfoEntity info : lists3) {
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                statsObj.put("payment4Contract", info.getPayment() * 1.0 / 100);
                statsObj.put("actualPayment4Contract", info.getActualPayment() * 1.0 / 100);
            }
            // Service output has no actual-payment figure, so only payment4ServiceOutput is set.
            List<HouseServiceOrderEntity> lists4 = stats4ServiceOutPayment(orgId, orgType, loginUser.getCorpId(), startTime, endTime);
            for (HouseServiceOrderEntity info : lists4) {
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                statsObj.put("payment4ServiceOutput", info.getPayment() * 1.0 / 100);
            }
            // The totals row uses the corp's id and type so it has the same shape as an org row,
            // and its fixed name is 总计.
            JSONObject totalStats = new JSONObject();
            totalStats.put("orgType", OrgTypeEnum.corp.getIndex());
            totalStats.put("orgId", loginUser.getCorpId());
            totalStats.put("orgName", "总计");
            double payment4single = 0, actualPayment4single = 0, payment4eshop = 0, actualPayment4eshop = 0, payment4Contract = 0, actualPayment4Contract = 0,
                    payment4ServiceOutput = 0;
            Collection<JSONObject> statasInfoList = statsInfoMap.values();
            // A field missing from a row counts as 0, e.g. one row with payment4single 10.5 and
            // one without it give a total of 10.5. The totals add values already divided by 100,
            // so they are in the same unit as the rows.
            for (JSONObject stats : statasInfoList) {
                Double statsValue = stats.getDouble("payment4single");
                if (statsValue == null) {
                    statsValue = 0d;
                }
                payment4single += statsValue;
                statsValue = stats.getDouble("actualPayment4single");
                if (statsValue == null) {
                    statsValue = 0d;
                }
                actualPayment4single += statsValue;

                statsValue = stats.getDouble("payment4eshop");
                if (statsValue == null) {
                    statsValue = 0d;
                }
                payment4eshop += statsValue;
                statsValue = stats.getDouble("actualPayment4eshop");
                if (statsValue == null) {
                    statsValue = 0d;
                }
                actualPayment4eshop += statsValue;

                statsValue = stats.getDouble("payment4Contract");
                if (statsValue == null) {
                    statsValue = 0d;
                }
                payment4Contract += statsValue;
                statsValue = stats.getDouble("actualPayment4Contract");
                if (statsValue == null) {
                    statsValue = 0d;
                }
                actualPayment4Contract += statsValue;

                statsValue = stats.getDouble("payment4ServiceOutput");
                if (statsValue == null) {
                    statsValue = 0d;
                }
                payment4ServiceOutput += statsValue;
            }
            totalStats.put("payment4single", payment4single);
            totalStats.put("actualPayment4single", actualPayment4single);
            totalStats.put("payment4eshop", payment4eshop);
            totalStats.put("actualPayment4eshop", actualPayment4eshop);
            totalStats.put("payment4Contract", payment4Contract);
            totalStats.put("actualPayment4Contract", actualPayment4Contract);
            totalStats.put("payment4ServiceOutput", payment4ServiceOutput);
            // Per-org rows come first, in the map's unspecified iteration order, and the totals
            // row is always last.
            msg.getData().addAll(statasInfoList);
            // map values views do not support add, so the total goes straight into the response
            msg.getData().add(totalStats);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

}
