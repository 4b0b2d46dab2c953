/*
 * Two POST endpoints that aggregate a single shop's order-product rows by goods and pay type
 * within an audit-time window. They share the same steps and differ only in the isRecycled value
 * they filter on: 1 for the first, 0 for the second. Each row adds its count and its price times
 * count to a GoodsStatsVO. Alongside, two sets track the distinct order codes and courier order
 * ids for that goods and pay type. A second pass looks up each goods name, drops any vo whose
 * goods cannot be found, and adds the rest to the response.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.GoodsTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.UserWealthDoTypeEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.walnut.basicservice.module.product.entity.GoodsInfoEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.module.mgr.statistics.vo.GoodsStatsVO;
import com.obbedex.webbase.common.annotation.DefinePermission;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.order.courierorder.logic.ICourierOrderLogic;
import com.obbedex.webbase.module.order.eshop.logic.IOrderProductLogic;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
import com.obbedex.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/silasmgr/courier/statistics/order2")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@DefinePermission(name = "快递员统计")
public class CourierStatisticsController2 extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(CourierStatisticsController2.class);

    @Inject
    ICourierOrderLogic _courierOrderLogic;
    @Inject
    IOrderProductLogic _orderProductLogic;
    @Inject
    IOrgLogic _orgLogic;
    @Inject
    IGoodsLogic _goodsLogic;

    /**
     * 统计已回收的订单产品
     *
     * @param request        HttpRequest
     * @param token          Authorization
     * @param jsonString     参数
     * @return MsgResponse
     */
    @POST
    @Path("shop/orderproduct4Barrel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mwsp.supplyGoodsDocs.driver.view")
    @PermissionName(value = "快递员统计")
    public MsgResponse statsOrderproduct4Barrel(@Context HttpRequest request,
                                   @HeaderParam("Authorization") String token,
                                   String jsonString) {
        // Success is code 0 with an empty message. The validation and catch paths below overwrite
        // it.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            logger.info("jsonString:{}", jsonString);
            JSONObject queryObj = JSONObject.parseObject(jsonString);
            // 机构
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long startAuditTime = queryObj.getLong("startAuditTime");
            Long endAuditTime = queryObj.getLong("endAuditTime");
            // Both ends of the audit window are required. The message asks only for the start
            // time, but it is also returned when just the end time is missing.
            if (startAuditTime == null || endAuditTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择开始时间");
                return msg;
            }
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId, true);
            // The request must name an existing org whose type is the shop index. Any other org
            // type gets the parameter-error response.
            if (orgInfo == null || orgType.intValue() != OrgTypeEnum.shop.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // key 是  goodsType goodsId payType userDoType
            Map<String, GoodsStatsVO> statsVOMap = Maps.newHashMap();
            // Distinct order codes per goodsType+goodsId+payType. Because the values are sets,
            // several product lines from one order count as one order.
            Map<String, Set<String>> orderCodeMap = Maps.newHashMap();
            // Distinct courier order ids per goodsType+goodsId+payType. The ids are stored as
            // strings so they can share the Set<String> type.
            Map<String, Set<String>> cOrderMap = Maps.newHashMap();

            Integer goodsType = GoodsTypeEnum.orgProduct.getIndex();
            Integer userDoType = UserWealthDoTypeEnum.buy.getIndex();
            // Restricts the rows to this org, org-product goods bought by users (userDoType buy),
            // recycled rows (isRecycled 1), and rows with a positive courierOrderId, ordered by
            // orderCode descending.
            Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType)
                    .equal("goodsType", goodsType).equal("userDoType", userDoType)
                    .equal("isRecycled", 1)
                    .notNull("courierOrderId").gt("courierOrderId", 0).orderDesc("orderCode");
            List<OrderProductEntity> orderProductList = _orderProductLogic.getDaoMapper().orderProductOnStats4Courier(where,
                    startAuditTime, endAuditTime, 1);

            for (OrderProductEntity orderPd : orderProductList) {
                // The three keys are concatenated without separators. orderKey and cOrderKey are
                // the same string, and key differs only by the userDoType suffix.
                String key = "" + orderPd.getGoodsType() + orderPd.getGoodsId() + orderPd.getPayType() +
                        orderPd.getUserDoType();
                String orderKey = "" + orderPd.getGoodsType() + orderPd.getGoodsId() +
                        orderPd.getPayType();
                String cOrderKey = "" + orderPd.getGoodsType() + orderPd.getGoodsId() +
                        orderPd.getPayType();

                // Rows with any other userDoType are skipped before they reach a set or a vo.
                // After this check, all three keys group exactly the same rows.
                if (orderPd.getUserDoType().intValue() != UserWealthDoTypeEnum.buy.getIndex()) {
                    logger.error("产品2:{} {} 不是被购买的", orderPd.getGoodsType(), orderPd.getGoodsId());
                    continue;
                }
                Set<String> orderSet = orderCodeMap.get(orderKey);
                if (orderSet == null) {
                    orderSet = Sets.newHashSet();
                    orderCodeMap.put(orderKey, orderSet);
                }
                // The row's order code is recorded before the vo is created or updated, so the set
                // sizes read below already include the current row.
                orderSet.add(orderPd.getOrderCode());

                orderSet = cOrderMap.get(cOrderKey);
                if (orderSet == null) {
                    orderSet = Sets.newHashSet();
                    cOrderMap.put(cOrderKey, orderSet);
                }
                orderSet.add(orderPd.getCourierOrderId() + "");

                GoodsStatsVO vo = statsVOMap.get(key);
                if (vo == null) {
                    vo = new GoodsStatsVO();

                    vo.setOrgId(orgId);
                    vo.setOrgType(orgType);
                    vo.setOrgName(orgInfo.getName());

                    vo.setGoodsId(orderPd.getGoodsId());
                    vo.setGoodsType(orderPd.getGoodsType());
                    vo.setPayType(orderPd.getPayType());
                    vo.setGoodsCount(orderPd.getCount());
                    // These placeholder counts of 1 are replaced a few lines below by the set
                    // sizes, which are at least 1 because the current row was just added.
                    vo.setCouierOrderCount(1L);
                    vo.setOrderCount(1L);
                    // Money starts as price times count for the first row, for example price 15
                    // and count 4 give 60.
                    vo.setMoney(orderPd.getPrice() * orderPd.getCount().intValue());

                    orderSet = orderCodeMap.get(orderKey);
                    // Multiplying by 1L widens the int set size to long. For three rows from
                    // orders A, A and B, orderCount ends at 2 while goodsCount sums all three
                    // counts.
                    vo.setOrderCount(orderSet.size() * 1L);
                    orderSet = cOrderMap.get(cOrderKey);
                    vo.setCouierOrderCount(orderSet.size() * 1L);

                    statsVOMap.put(key, vo);
                } else {
                    // The distinct counts are refreshed from the sets on each row, so after the
                    // last row each vo holds the final distinct totals for its goods and pay type.
                    orderSet = orderCodeMap.get(orderKey);
                    vo.setOrderCount(orderSet.size() * 1L);
                    orderSet = cOrderMap.get(cOrderKey);
                    vo.setCouierOrderCount(orderSet.size() * 1L);

                    vo.setGoodsCount(orderPd.getCount() + vo.getGoodsCount());
                    // Money accumulates price times count for each row, so rows of 2 at 10 and 3
                    // at 10 give 50.
                    vo.setMoney(orderPd.getPrice() * orderPd.getCount() + vo.getMoney());
                }
            }


            // The vo objects come from a HashMap, so the response order is not tied to the
            // orderCode sort used in the query.
            for (GoodsStatsVO vo : statsVOMap.values()) {
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(vo.getGoodsType(), vo.getGoodsId(), true);
                // A vo whose goods lookup returns null is logged and left out of the response,
                // even though its rows were counted.
                if (goodsInfo == null) {
                    logger.error("产品错误:{} {} is null", vo.getGoodsType(), vo.getGoodsId());
                    continue;
                }
                vo.setGoodsName(goodsInfo.getName());

                msg.getData().add(vo);
            }
        } catch (Exception e) {
            // Vo objects already added stay in the list, so an error response can include some
            // entries.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    /**
     * 实时产品统计
     *
     * @param request        HttpRequest
     * @param token          Authorization
     * @param jsonString     参数
     * @return MsgResponse
     */
    @POST
    @Path("shop/orderproduct4isRecycled")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mwsp.supplyGoodsDocs.driver.view")
    @PermissionName(value = "快递员统计")
    public MsgResponse statsProduct4isRecycled(@Context HttpRequest request,
                                                        @HeaderParam("Authorization") String token,
                                                        String jsonString) {
        // Same response setup as the recycled endpoint: code 0 with an empty message until a check
        // or the catch overwrites it.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            logger.info("jsonString:{}", jsonString);
            JSONObject queryObj = JSONObject.parseObject(jsonString);
            // 机构
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long startAuditTime = queryObj.getLong("startAuditTime");
            Long endAuditTime = queryObj.getLong("endAuditTime");
            // Both audit times are required, and the same start-time message is used when either
            // one is missing.
            if (startAuditTime == null || endAuditTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择开始时间");
                return msg;
            }
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId, true);
            // The org must exist and its type must be the shop index, or the request is rejected
            // as a parameter error.
            if (orgInfo == null || orgType.intValue() != OrgTypeEnum.shop.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // key 是  goodsType goodsId payType userDoType
            Map<String, GoodsStatsVO> statsVOMap = Maps.newHashMap();
            Map<String, Set<String>> orderCodeMap = Maps.newHashMap();
            Map<String, Set<String>> cOrderMap = Maps.newHashMap();

            Integer goodsType = GoodsTypeEnum.orgProduct.getIndex();
            Integer userDoType = UserWealthDoTypeEnum.buy.getIndex();
            // Same filter as the recycled endpoint except isRecycled is 0, so the two endpoints
            // split the matching rows by recycled state.
            Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType)
                    .equal("goodsType", goodsType).equal("userDoType", userDoType)
                    .equal("isRecycled", 0)
                    .notNull("courierOrderId").gt("courierOrderId", 0).orderDesc("orderCode");
            List<OrderProductEntity> orderProductList = _orderProductLogic.getDaoMapper().orderProductOnStats4Courier(where,
                    startAuditTime, endAuditTime, 1);

            for (OrderProductEntity orderPd : orderProductList) {
                String key = "" + orderPd.getGoodsType() + orderPd.getGoodsId() + orderPd.getPayType() +
                        orderPd.getUserDoType();

                String orderKey = "" + orderPd.getGoodsType() + orderPd.getGoodsId() +
                        orderPd.getPayType();
                String cOrderKey = "" + orderPd.getGoodsType() + orderPd.getGoodsId() +
                        orderPd.getPayType();

                // Rows with any other userDoType are skipped, which makes key, orderKey and
                // cOrderKey group the same rows.
                if (orderPd.getUserDoType().intValue() != UserWealthDoTypeEnum.buy.getIndex()) {
                    logger.error("产品:{} {} 不是被购买的", orderPd.getGoodsType(), orderPd.getGoodsId());
                    continue;
                }

                Set<String> orderSet = orderCodeMap.get(orderKey);
                if (orderSet == null) {
                    orderSet = Sets.newHashSet();
                    orderCodeMap.put(orderKey, orderSet);
                }
                // Sets keep the distinct order codes and courier order ids, so repeated product
                // lines from one order or one courier order are counted once.
                orderSet.add(orderPd.getOrderCode());

                orderSet = cOrderMap.get(cOrderKey);
                if (orderSet == null) {
                    orderSet = Sets.newHashSet();
                    cOrderMap.put(cOrderKey, orderSet);
                }
                orderSet.add(orderPd.getCourierOrderId()  + "");

                GoodsStatsVO vo = statsVOMap.get(key);
                if (vo == null) {
                    vo = new GoodsStatsVO();

                    vo.setOrgId(orgId);
                    vo.setOrgType(orgType);
                    vo.setOrgName(orgInfo.getName());

                    vo.setGoodsId(orderPd.getGoodsId());
                    vo.setGoodsType(orderPd.getGoodsType());
                    vo.setPayType(orderPd.getPayType());
                    vo.setGoodsCount(orderPd.getCount());
                    // The placeholder 1s are overwritten right after by the set sizes, which
                    // already include this row.
                    vo.setOrderCount(1L);
                    vo.setCouierOrderCount(1L);
                    vo.setMoney(orderPd.getPrice() * orderPd.getCount().intValue());

                    orderSet = orderCodeMap.get(orderKey);
                    vo.setOrderCount(orderSet.size() * 1L);
                    orderSet = cOrderMap.get(cOrderKey);
                    vo.setCouierOrderCount(orderSet.size() * 1L);

                    statsVOMap.put(key, vo);
                } else {
                    // The two counts are refreshed here in the reverse order of the first
                    // endpoint. Each reads its own set, so the order has no effect on the result.
                    orderSet = cOrderMap.get(cOrderKey);
                    vo.setCouierOrderCount(orderSet.size() * 1L);
                    orderSet = orderCodeMap.get(orderKey);
                    vo.setOrderCount(orderSet.size() * 1L);

                    vo.setGoodsCount(orderPd.getCount() + vo.getGoodsCount());
                    // Goods count and money accumulate per row, for example counts 1 and 2 at
                    // price 8 give goodsCount 3 and money 24.
                    vo.setMoney(orderPd.getPrice() * orderPd.getCount() + vo.getMoney());
                }
            }

            // Goods names are attached in a second pass, once per distinct key, not once per row.
            // Any vo whose goods lookup returns null is dropped from the response.
            for (GoodsStatsVO vo : statsVOMap.values()) {
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(vo.getGoodsType(), vo.getGoodsId(), true);
                if (goodsInfo == null) {
                    logger.error("产品错误:{} {} is null", vo.getGoodsType(), vo.getGoodsId());
                    continue;
                }
                vo.setGoodsName(goodsInfo.getName());

                msg.getData().add(vo);
            }
        } catch (Exception e) {
            // Any failure is reported with the system-error code and the exception message.
            // Entries added before it remain in the data list.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

}
