/*
 * Exposes a company shop order statistics endpoint under the sales statistics path, guarded by a
 * permission annotation; the handler returns null without reading the request, token or body.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;

/**
 * 销售的统计
 */
@Path("/silasmgr/statistic/sales")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class SalesStatisticsController extends ApiBaseController {

    /**
     * Access is gated only by the statistics.corp.shop.order.view permission annotation, since the
     * body does no login check.
     */
    @POST
    @Path("/corp/shop")
    @Produces("application/json")
    @RequiresPermissions("statistics.corp.shop.order.view")
    @PermissionName("公司的门店订单统计")
    public MsgResponse getlist(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){
        return null;
    }



}
