/*
 * Serves one POST endpoint that ranks a company's shops by how many of their orders were created
 * within a time window and are not cancelled. The same filter runs twice through
 * getWhereEntityWithGroupBy. The unpaged run counts the grouped shops for the total. The paged run
 * sorts by count descending and applies pageNum and pageSize to build the page. Each page row is
 * then joined with its shop record to add the shop name.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.OrderProgressEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.order.eshop.logic.IShopOrderLogic;
import com.obbedex.webbase.module.user.common.logic.IOrgUser4WeixinLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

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
 * 订单 统计功能
 *
 */
@Path("/silasmgr/statistic/order")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class OrderStatisticsController extends ApiBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(OrderStatisticsController.class);

    @Inject
    private IShopOrderLogic _shopOrderLogic;

    @Inject
    private IOrgUser4WeixinLogic _orgUser4WechatLogic;


    @POST
    @Path("/corp/shoporder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("statistics.corp.shop.order.view")
    @PermissionName("公司的门店订单统计")
    public MsgResponse getlist(@Context HttpRequest req, @HeaderParam("Authorization") String cookie, String queryString) {
        // The response starts as a success; the missing-orgId branch and the catch block change
        // the code.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            PlatformUserEntity loginUser = getUserByToken(cookie);
            // Login is checked first; on failure the method returns msg as checkLogin left it.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // pageNum defaults to 0 and pageSize to AppConstant.PAGE_MAX_SIZE. Both are cast from
            // the parsed JSON values and feed only the paged query below.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // orgId is the only required parameter. It is matched against corpId, so it names a
            // company, not a shop.
            if(orgId==null){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Both time bounds are strict, and orders whose progressStatus equals the cancel code
            // are left out.
            Wheres wheres = Wheres.where()
                    .equal("corpId",orgId)
                    .gt("createTime",startTime)
                    .lt("createTime",endTime)
                    .notEqual("progressStatus", OrderProgressEnum.CANCLE.getCode());
            // This unpaged grouping gives one row per shop, so the total is the number of shops
            // with orders; e.g. shops with 10, 5 and 2 orders give a count of 3.
            List<ShopOrderEntity> shoporderList2 = _shopOrderLogic.getDaoMapper().getWhereEntityWithGroupBy(ShopOrderEntity.class, wheres, null, "org_id as orgId, count(*) as count" ,
                    "group by org_id", null, null);
            msg.setCount(shoporderList2.size()*1L);

            // This paged grouping is sorted by the count alias, so in that example the first page
            // lists the shops in the order 10, 5, 2.
            List<ShopOrderEntity> shoporderList = _shopOrderLogic.getDaoMapper().getWhereEntityWithGroupBy(ShopOrderEntity.class, wheres, "order by count desc", "org_id as orgId, count(*) as count" ,
                    "group by org_id", pageNum, pageSize);

            for (ShopOrderEntity shopOrder : shoporderList) {
                // Shop names come from one lookup per row, keyed by the grouped org id.
                ShopInfoEntity shop = (ShopInfoEntity) _shopLogic.get(shopOrder.getOrgId());
                JSONObject obj = new JSONObject();

                obj.put("count",shopOrder.getCount());
                obj.put("shopId",shopOrder.getOrgId());
                obj.put("shopName", shop.getName());

                msg.getData().add(obj);
            }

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
