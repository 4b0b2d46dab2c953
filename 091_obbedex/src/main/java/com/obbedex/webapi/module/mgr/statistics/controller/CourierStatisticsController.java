/*
 * Builds per-courier, per-day delivery statistics for one POST endpoint. The base query creates
 * one CourierOrderStatsVO per row and adds it to the response list. Each vo is keyed by the
 * courier id joined to the start-of-day timestamp of the row's create time. Three later queries
 * (products, dispatch-time levels, comment scores) build the same key and enrich the vo objects
 * already in the list in place. Rows whose key has no base entry are logged and skipped, so the
 * base query has to run first.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.eshopservice.module.order.entity.CourierOrderEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.module.mgr.statistics.vo.CourierOrderStatsVO;
import com.obbedex.webapi.module.product.view.GoodsInfoView;
import com.obbedex.webbase.common.annotation.DefinePermission;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.module.order.courierorder.logic.ICourierOrderLogic;
import com.obbedex.webbase.module.order.eshop.logic.IOrderProductLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/silasmgr/courier/statistics")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@DefinePermission(name = "快递员统计")
public class CourierStatisticsController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(CourierStatisticsController.class);

    @Inject
    ICourierOrderLogic _courierOrderLogic;
    @Inject
    IOrderProductLogic _orderProductLogic;

    /**
     * 快递员统计 基本统计
     *
     * @param request        HttpRequest
     * @param token          Authorization
     * @param jsonString     参数
     * @return MsgResponse
     */
    @POST
    @Path("base1")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("mwsp.supplyGoodsDocs.driver.view")
    @PermissionName(value = "快递员统计")
    public MsgResponse statsDriverGoods(@Context HttpRequest request,
                                        @HeaderParam("Authorization") String token,
                                        String jsonString) {
        // Code 0 with an empty message is the success state. The loops below fill the data list in
        // place, and the error paths overwrite the code and message.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");


        // Any exception from parsing the body or from the queries ends in the catch below, which
        // turns it into a system-error response.
        try {
            logger.info("jsonString:{}", jsonString);
            JSONObject queryObj = JSONObject.parseObject(jsonString);
            // 机构
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long courierId = queryObj.getLong("courierId");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // Only startTime is required. endTime, orgId, orgType and courierId may be null and
            // are passed on unchanged.
            if (startTime == null) {
                msg.setCode(-1L);
                msg.setMsg("请选择开始时间");
                return msg;
            }

            // The same shop id list goes unchanged to all four stats queries below.
            List<Object> shopIdList = this.getShopIdFromCorpList(orgType, orgId);
            // Maps each courier/day key to the vo that is also placed in the response list, so
            // when a later loop changes a vo found here it changes what is returned.
            Map<String, CourierOrderStatsVO> statsVOMap = Maps.newHashMap();
            // 快递员基本统计
            List<CourierOrderEntity> orderList = _courierOrderLogic.statsBase(orgId, orgType, shopIdList,
                    courierId, startTime, endTime);
            for (CourierOrderEntity order : orderList) {
                Long dayTime = TimeUtils.getBeginOfDay(order.getCreateTime());
                // The courier id and the day-start timestamp are concatenated with no separator:
                // courier 12 with day start 1700000000000 gives "121700000000000". The later loops
                // build the key the same way, and a row whose key differs finds no vo.
                String key = order.getCourierId() + "" +  dayTime;
                CourierOrderStatsVO vo = new CourierOrderStatsVO();
                // dayTime receives the raw create time, not the day-start value used in the key.
                vo.setDayTime(order.getCreateTime());
                vo.setCourierId(order.getCourierId());
                vo.setCourierName(order.getCourierName());
                vo.setCourierTelephone(order.getCourierTelephone());
                // The entity carries average, max and min dispatch times in dispatchTime3,
                // dispatchTime2 and dispatchTime, and they are copied in that mapping.
                vo.setAverageDispatchTime(order.getDispatchTime3());
                vo.setMaxDispatchTime(order.getDispatchTime2());
                vo.setMinDispatchTime(order.getDispatchTime());
                vo.setOrderCount(order.getCount());

                statsVOMap.put(key, vo);
                msg.getData().add(vo);
            }

            // 产品
            Map<String, Map<String, GoodsInfoView>> goodsInfoViewMap = Maps.newHashMap();
            // This query gets null where the others get courierId, so only the key lookup below
            // ties its rows to the base results.
            List<OrderProductEntity> orderProductsList = _orderProductLogic.stats4Courier(orgId, orgType,
                    shopIdList, null, startTime, endTime);
            for (OrderProductEntity op : orderProductsList) {
                // 取某天0点的时间戳
                Long dayTime = TimeUtils.getBeginOfDay(op.getCreateTime());
                String key = op.getCourierId() + "" + dayTime;

                CourierOrderStatsVO vo = statsVOMap.get(key);
                if (vo == null) {
                    logger.error("配送时间等级的统计 错误 {} ", op.getCourierId());
                    continue;
                }

                // goodsCount starts at the first row's count and then accumulates: product rows
                // with counts 3 and 2 for the same courier and day give 5.
                if (vo.getGoodsCount() == null) {
                    vo.setGoodsCount(op.getCount().longValue());
                } else {
                    vo.setGoodsCount(vo.getGoodsCount() + op.getCount().intValue());
                }

                // Goods totals are kept per courier and day, keyed by goodsId + goodsType.
                Map<String, GoodsInfoView> voGoodsMap = goodsInfoViewMap.get(key);
                if (voGoodsMap == null) {
                    voGoodsMap = Maps.newHashMap();
                    goodsInfoViewMap.put(key, voGoodsMap);
                }
                // Goods entries are keyed by goodsId and goodsType concatenated with no separator.
                GoodsInfoView goodsInfoView = voGoodsMap.get(op.getGoodsId() + "" +
                        op.getGoodsType());
                // If the same goods shows up again for this courier/day, its count is added to the
                // existing view and no second entry is created.
                if (goodsInfoView == null) {

                    goodsInfoView = new GoodsInfoView();
                    goodsInfoView.setGoodsId(op.getGoodsId());
                    goodsInfoView.setGoodsType(op.getGoodsType());
                    goodsInfoView.setGoodsName(op.getGoodsName());
                    goodsInfoView.setCount(op.getCount());

                    voGoodsMap.put(op.getGoodsId() + "" + op.getGoodsType(), goodsInfoView );
                } else {
                    goodsInfoView.setCount(goodsInfoView.getCount() + op.getCount());
                }

                // Each vo receives the live values view of its own goods map.
                vo.setGoodsList(voGoodsMap.values());
            }
            // 配送时间的等级
            List<CourierOrderEntity> orderList2 = _courierOrderLogic.stats4DispatchTimeLevel(30, orgId, orgType,
                    shopIdList, courierId, startTime, endTime);
            for (CourierOrderEntity order : orderList2) {
                // 取某天0点的时间戳
                Long dayTime = TimeUtils.getBeginOfDay(order.getCreateTime());
                String key = order.getCourierId() + "" + dayTime;
                CourierOrderStatsVO vo = statsVOMap.get(key);
                if (vo == null) {
                    logger.error("配送时间等级的统计 错误 {} ", order.getCourierId());
                    continue;
                }

                Map<Integer, Integer> dispatchMap = vo.getDispatchTimeList();
                if (dispatchMap == null) {
                    dispatchMap = Maps.newHashMap();
                    vo.setDispatchTimeList(dispatchMap);
                }

                // Maps each dispatch-time level to its order count. A repeated level for the same
                // key replaces the earlier count rather than adding to it.
                dispatchMap.put(order.getDispatchTimeLevel(), order.getCount().intValue());
            }

            // 快递员的评价
            List<CourierOrderEntity> orderList3 = _courierOrderLogic.stats4Comment(orgId, orgType, shopIdList,
                    courierId, startTime, endTime);
            for (CourierOrderEntity order : orderList3) {
                // 取某天0点的时间戳
                Long dayTime = TimeUtils.getBeginOfDay(order.getCreateTime());
                String key = order.getCourierId() + "" + dayTime;
                CourierOrderStatsVO vo = statsVOMap.get(key);
                if (vo == null) {
                    logger.error("统计快递员的评价 错误 {} ", order.getCourierId());
                    continue;
                }

                Map<Integer, Integer> dispatchMap = vo.getScoreList();
                if (dispatchMap == null) {
                    dispatchMap = Maps.newHashMap();
                    vo.setScoreList(dispatchMap);
                }

                // Comment scores follow the same pattern: each score maps to its count in
                // scoreList, and a repeated score replaces the earlier count.
                dispatchMap.put(order.getCommentScore(), order.getCount().intValue());
            }
        } catch (Exception e) {
            // Vo objects added before the exception stay in the list, so an error response can
            // still carry partial statistics.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }
}
