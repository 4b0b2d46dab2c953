/*
 * Serves a POST endpoint that totals service-order payments per organisation, in two groups:
 * orders with no contract number and no e-shop code, and orders with no contract number but with
 * an e-shop code. The handler works out the organisation scope from the logged-in user and builds
 * one filter. It runs both grouped queries with that filter and merges their rows into one JSON
 * object per organisation. It returns those objects as the list data of the response.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.mycommon.annotation.NettyController;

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

@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/serviceOrder")
@Produces("application/json")
public class ServiceOrderStatsController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ServiceOrderStatsController.class);

    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    /**
     * Puts its own null checks on a fresh Wheres wrapping the caller's filter, since the handler
     * passes the same filter to both this query and the e-shop query.
     */
    List<HouseServiceOrderEntity> stats4Payment(Wheres wheres) {
        Wheres wheres1 = Wheres.where().and(wheres);
        // Selects only orders that have neither a contract number nor an e-shop order code.
        wheres1 = wheres1.isNull("contractNo").isNull("eorderCode");
        // Groups by org_id and org_type and selects only those two columns plus the two payment
        // sums, so each returned entity carries one organisation's totals.
        List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getDao()
                .getWhereEntityWithGroupBy(HouseServiceOrderEntity.class, wheres1, null,
                        "org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment",
                        "group by org_id,org_type", null, null);
        // Returns an empty list instead of null, so the handler's loop needs no null check.
        if (lists == null) {
            return Lists.newArrayList();
        }
        return lists;
    }

    List<HouseServiceOrderEntity> stats4EshopOrderPayment(Wheres wheres) {
        Wheres wheres1 = Wheres.where().and(wheres);
        // Same grouping as stats4Payment, but the e-shop order code must be present, so the two
        // result sets cover disjoint orders.
        wheres1 = wheres1.isNull("contractNo").notNull("eorderCode");
        List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getDao()
                .getWhereEntityWithGroupBy(HouseServiceOrderEntity.class, wheres1, null,
                        "org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment",
                        "group by org_id,org_type", null, null);
        if (lists == null) {
            return Lists.newArrayList();
        }
        return lists;
    }

    /**
     * Finds or creates the per-organisation result object, keyed by org id and org type joined as
     * text; for example, org 12 of type 3 gives key "123". The org lookup runs on every call, even
     * when the entry already exists.
     */
    JSONObject getStatsObj(Long orgId, Integer orgType, Map<String, JSONObject> statsInfoMap) {
        String key = "" + orgId + orgType;
        OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId, true);

        JSONObject statsObj = statsInfoMap.get(key);
        if (statsObj == null) {
            statsObj = new JSONObject();
            statsObj.put("orgType", orgType);
            statsObj.put("orgId", orgId);
            // When the organisation cannot be found, the name is an empty string rather than null.
            statsObj.put("orgName", orgInfo == null ? "" : orgInfo.getName());
            statsInfoMap.put(key, statsObj);
        }
        return statsObj;
    }

    @POST
    @Path("base1")
    @Produces("application/json")
    @RequiresPermissions("mgr.stats.serviceOrder")
    @PermissionName("服务订单统计")
    public MsgResponse statsBase1(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                                  String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // When the login check fails, the response is returned without running any query.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            String province = queryObj.getString("province");
            String city = queryObj.getString("city");
            String district = queryObj.getString("district");
            String community = queryObj.getString("community");

            // Shop users are always limited to their own shop, whatever org was given in the
            // request.
            if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
                orgId = loginUser.getOrgId();
                orgType = loginUser.getOrgType();
            }
            // With no complete org given, the scope falls back to the user's whole corporation.
            if (orgId == null || orgType == null) {
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            // Both time bounds are strict, so orders created exactly at startTime or endTime are
            // excluded.
            Wheres where = Wheres.where().equal("customerProvince", province)
                    .equal("customerCity", city)
                    .equal("customerDistrict", district)
                    .like("customerCommunity", community)
                    .gt("createTime", startTime)
                    .lt("createTime", endTime)
                    .orderDesc("orgType")
                    .orderDesc("orgId")
                    .orderDesc("id");

            // Corporation scope totals every organisation in the user's corporation. Any other
            // scope adds the specific org id and type.
            if (orgType == OrgTypeEnum.corp.getIndex()) {
                where = where.equal("corpId", loginUser.getCorpId());
            } else {
                where = where.equal("corpId", loginUser.getCorpId()).equal("orgId", orgId).equal("orgType", orgType);
            }
            // Both loops write into this one map, so an organisation found by either query gets a
            // single object. It lacks the fields of any query that returned no row for it.
            Map<String, JSONObject> statsInfoMap = Maps.newConcurrentMap();

            List<HouseServiceOrderEntity> lists = stats4Payment(where);
            for (HouseServiceOrderEntity info : lists) {
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                // Sums are divided by 100 as doubles; for example, a summed payment of 12345
                // becomes 123.45.
                statsObj.put("payment4single", info.getPayment() * 1.0 / 100);
                statsObj.put("actualPayment4single", info.getActualPayment() * 1.0 / 100);
            }
            List<HouseServiceOrderEntity> lists2 = stats4EshopOrderPayment(where);
            for (HouseServiceOrderEntity info : lists2) {
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                statsObj.put("payment4eshop", info.getPayment() * 1.0 / 100);
                statsObj.put("actualPayment4eshop", info.getActualPayment() * 1.0 / 100);
            }
            // The data order follows the map's iteration, not the query's sort order.
            msg.getData().addAll(statsInfoMap.values());
            return msg;
        } catch (Exception e) {
            // Any failure, such as an unparsable or missing request body, is logged and returned
            // with the system error code and the exception message.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
}
