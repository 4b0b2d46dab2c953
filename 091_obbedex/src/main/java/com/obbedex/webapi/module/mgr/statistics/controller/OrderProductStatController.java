/*
 * Provides two POST statistics endpoints over order product lines. Both require a logged-in user
 * and a start time. Both pass a Wheres filter, raw select and group-by SQL fragments and the
 * finished progress index to the order-product mapper's shopOrderProductOnStats. The corp endpoint
 * expands a company into its shop ids and totals price, quantity and line count per shop,
 * resolving each shop through a per-request cache. The shop endpoint totals the same figures for
 * one shop per calendar day and goods item, naming each item through the goods logic. Rows that
 * cannot be resolved are logged or skipped.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.OrderProgressEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.UserWealthDoTypeEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.basicservice.module.product.entity.GoodsInfoEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.order.eshop.logic.IOrderProductLogic;
import com.obbedex.webbase.module.order.eshop.logic.IShopOrderLogic;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
import com.obbedex.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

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

/**
 * 订单的产品 统计功能
 *
 */
@Path("/silasmgr/statistic/orderproduct")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class OrderProductStatController extends ApiBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(OrderProductStatController.class);

    @Inject
    private IShopOrderLogic _shopOrderLogic;

    @Inject
    private IOrderProductLogic _orderProductLogic;

    @Inject
    IOrgLogic _orgLogic;

    /**
     * Used by the shop endpoint to look up the goods name for each grouped row.
     */
    @Inject
    IGoodsLogic _goodsLogic;


    /**
     * 分公司的按门店统计的功能产品
     */
    @POST
    @Path("/corp/shop/orderproduct")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("statistics.order.product.view")
    @PermissionName("订单产品的统计")
    public MsgResponse shopOrderProductOnCorp(@Context HttpRequest req, @HeaderParam("Authorization") String cookie, String queryString) {
        // The response starts as a success; validation failures return early with code -1 and a
        // message.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            // Login is checked before any parameter; checkLogin receives msg, and on failure the
            // method returns msg as checkLogin left it.
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Integer userType = queryObj.getInteger("userType");//用户类型
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // Only the start time is mandatory; endTime may be absent and is handed to the filter
            // as read.
            if(startTime==null){
                msg.setCode(-1L);
                msg.setMsg("请选择开始时间");
                return msg;
            }
            // orgType must be the corp type. userType is only checked for presence here, because
            // the customer filter below reads customerType instead.
            if(orgType==null || orgType!= OrgTypeEnum.corp.getIndex() || userType==null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            Long goodsId = queryObj.getLong("goodsId");
            Integer goodsType = queryObj.getInteger("goodsType");//商品类型
            Integer customerType = queryObj.getInteger("customerType");
            Integer userDoType = queryObj.getInteger("userDoType");//订单类型
            // When the request names no order kind, it defaults to a purchase.
            if(userDoType==null){
                userDoType = UserWealthDoTypeEnum.buy.getIndex();
            }
            // Collects the company's shop ids from _corpLogic.getShopIds; a null result leaves the
            // list empty instead of throwing.
            List<Object> shopIdList = Lists.newArrayList();
            List<Long> shopId2List = _corpLogic.getShopIds(orgId);
            if(shopId2List!=null){
                shopIdList.addAll(shopId2List);
            }

            // Both createTime bounds are strict (gt/lt), so a line created exactly at startTime or
            // endTime is not counted.
            Wheres where = Wheres.where()
                    .equal("userDoType",userDoType)
                    .equal("goodsId",goodsId)
                    .equal("goodsType",goodsType)
                    .equal("customerType",customerType)
                    .lt("createTime",endTime)
                    .gt("createTime",startTime)
                    .orderDesc("orgId");

            where = where.in("orgId", shopIdList);

            // The total is the number of matching product lines taken before grouping, so it
            // counts lines, not the shops returned in data.
            msg.setCount(_orderProductLogic.getWhereCount(OrderProductEntity.class, where));

            //按门店分组统计
            List<OrderProductEntity> orderProductList =  _orderProductLogic.getDaoMapper().shopOrderProductOnStats(where,
                    "tt.org_id as orgId,tt.org_type as orgType,sum(tt.count) as count,sum(tt.price) as price,count(tt.order_code) as statCount",
                    "group by tt.org_id,tt.org_type", OrderProgressEnum.FINISHED.getIndex());
            // Caches org lookups within this request, keyed by org type and id joined into one
            // string.
            Map<String,OrgInfoEntity> orgMap = Maps.newHashMap();
            for(OrderProductEntity orgProduct : orderProductList){
                // Grouped rows lacking an org id or type cannot be resolved and are skipped
                // without logging.
                if(orgProduct.getOrgId()==null || orgProduct.getOrgType()==null){
                    continue;
                }
                String orgKey = orgProduct.getOrgType()+""+orgProduct.getOrgId();
                OrgInfoEntity orgInfo = orgMap.get(orgKey);
                // getOrgInfo is called only when the key is not yet in the cache.
                if(orgInfo == null){
                    orgInfo = _orgLogic.getOrgInfo(orgProduct.getOrgType(),orgProduct.getOrgId(),false);
                }
                // An org that does not resolve is logged and its row is dropped from data; it
                // still counted toward the total set above.
                if(orgInfo==null){
                    logger.error("have not org: {} {}",orgProduct.getOrgType(),orgProduct.getOrgId());
                    continue;
                }
                // Stores the resolved org so any later row with the same key reuses it.
                orgMap.put(orgKey, orgInfo);

                JSONObject obj = new JSONObject();

                obj.put("price",orgProduct.getPrice());
                obj.put("goodsCount",orgProduct.getCount());
                obj.put("orderCount",orgProduct.getStatCount());
                obj.put("orgId",orgInfo.getId());
                obj.put("orgType",orgInfo.getType());
                obj.put("orgName", orgInfo.getName());

                msg.getData().add(obj);
            }

        } catch (Exception e) {
            // Errors become the system-error code with the exception message; rows already
            // appended remain in data.
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    /**
     * 门店商品统计
     */
    @POST
    @Path("/shop/orderproduct")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("statistics.order.product.view")
    @PermissionName("订单产品的统计")
    public MsgResponse shopOrderProduct(@Context HttpRequest req, @HeaderParam("Authorization") String cookie, String queryString) {
        // Uses the same success defaults and early-return convention as the corp endpoint.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Integer userType = queryObj.getInteger("userType");//用户类型
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            if(startTime==null){
                msg.setCode(-1L);
                msg.setMsg("请选择开始时间");
                return msg;
            }
            // Here orgType must be the shop type, and userType is used as the customerType filter
            // below.
            if(orgType==null || orgType!= OrgTypeEnum.shop.getIndex() || userType==null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            Long goodsId = queryObj.getLong("goodsId");
            Integer goodsType = queryObj.getInteger("goodsType");//商品类型
            // Unlike the corp endpoint, userDoType is not defaulted here, so the filter gets the
            // request's value as sent.
            Integer userDoType = queryObj.getInteger("userDoType");//注意在此标识订单的类型
            // Filters a single shop by orgId and orgType, with the same strict createTime bounds
            // as the corp endpoint.
            Wheres where = Wheres.where()
                    .equal("orgId",orgId)
                    .equal("orgType",orgType)
                    .equal("goodsId",goodsId)
                    .equal("goodsType",goodsType)
                    .equal("userDoType",userDoType)
                    .equal("customerType",userType)
                    .lt("createTime",endTime)
                    .gt("createTime",startTime)
                    .orderDesc("orgId");

            //按日期和商品分组统计
            List<OrderProductEntity> orderProductList =  _orderProductLogic.getDaoMapper().shopOrderProductOnStats(where,
                    "DATE(FROM_UNIXTIME(tt.create_time/1000)) as dayTime,tt.create_time as createTime, tt.goods_id as goodsId,tt.goods_type as goodsType,sum(tt.count) as count,sum(tt.price) as price,count(tt.order_code) as statCount",
                    "group by DATE(FROM_UNIXTIME(tt.create_time/1000)),tt.goods_id,tt.goods_type", OrderProgressEnum.FINISHED.getIndex());
            for(OrderProductEntity orgProduct : orderProductList){
                // Each row needs a goods id, a goods type and a positive createTime; otherwise it
                // is logged as JSON and skipped.
                if(orgProduct.getGoodsId()==null || orgProduct.getGoodsType()==null || orgProduct.getCreateTime()==null || orgProduct.getCreateTime()<1){
                    logger.error("物品错误 {}", JSONUtil.obj2Json(orgProduct));
                    continue;
                }
                // Each row does its own goods lookup, because the same goods item can appear on
                // several days.
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(orgProduct.getGoodsType(),orgProduct.getGoodsId(),false);
                if(goodsInfo==null){
                    logger.error("物品错误{}-{}",orgProduct.getGoodsType(),orgProduct.getGoodsId());
                    continue;
                }

                JSONObject obj = new JSONObject();

                obj.put("dayTime",orgProduct.getDayTime());
                obj.put("price",orgProduct.getPrice());
                obj.put("goodsId",orgProduct.getGoodsId());
                obj.put("goodsType", orgProduct.getGoodsType());
                obj.put("goodsName", goodsInfo.getName());
                obj.put("goodsCount",orgProduct.getCount());
                obj.put("orderCount", orgProduct.getStatCount());

                msg.getData().add(obj);
            }
            // The count is the size of the grouped list before any rows are skipped, so it can
            // exceed the number of entries in data.
            msg.setCount((long)orderProductList.size());

        } catch (Exception e) {
            // Errors become the system-error code with the exception message; entries already
            // added stay in data.
            logger.error(e.getMessage(),e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

}
