/*
 * Serves promotion statistics queries over two POST endpoints: one for a promoter's own figures
 * and one for an organisation's figures across all its promoters. Each handler parses the JSON
 * body, resolves the caller from the Authorization header, checks that a time range is given and
 * builds a filter condition. Status is reported through the code and message of a ListMsgResponse
 * rather than through HTTP status.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webbase.api.controller.BaseController;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.order.eshop.logic.IShopOrderLogic;
import com.obbedex.webbase.module.user.common.logic.IOrgUser4WeixinLogic;
import com.obbedex.mycommon.annotation.NettyController;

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
 * 推广员的统计
 */
@Path("/silasmgr/statistic/promotion/")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class PromotionUserStatisticsController extends BaseController {

    /**
     * Shared by both handlers to log any exception they catch.
     */
    protected final static Logger logger = LoggerFactory.getLogger(PromotionUserStatisticsController.class);

    /**
     * Filled by Guice field injection when the controller is created.
     */
    @Inject
    private IShopOrderLogic _shopOrderLogic;
    @Inject
    private IOrgUser4WeixinLogic _orgUser4WechatLogic;

    /**
     * The user id in the filter comes from the login token, not the body, so callers can only
     * query their own figures.
     */
    @POST
    @Path("/user/findlist")
    @Produces("application/json")
    @RequiresPermissions("statistics.user.promotion.view")
    @PermissionName("推广员个人查看自己的统计")
    public MsgResponse getlist(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){

        // Code 0 with an empty message means success; the failure branches below overwrite both.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            JSONObject queryObj = JSONObject.parseObject(queryString);

            PlatformUserEntity loginUser = getUserByToken(cookie);
            // Login is checked before any body field is read, so an unauthenticated caller gets
            // checkLogin's verdict even if the body is incomplete.
            if (!this.checkLogin(loginUser, msg))
                return msg;

            // Absent paging fields default to page 0 and PAGE_MAX_SIZE; present values are cast
            // straight to Integer, so a non-integer value throws and ends in the system-error
            // branch.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum",0);
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            Long startTime =  queryObj.getLong("startTime");//时间戳
            Long endTime = queryObj.getLong("endTime");//时间戳
            Long userid = loginUser.getId();
            // Both bounds are required; either one missing yields code -100.
            if(startTime == null || endTime == null){
                msg.setCode(Long.parseLong("-100"));
                msg.setMsg("请选择查询时间");
                return msg;
            }


            // Both bounds are exclusive: startTime 100 and endTime 200 match dayTime values 101 to
            // 199 only.
            Wheres.where().equal("userid",userid)
                    .gt("dayTime",startTime)
                    .lt("dayTime",endTime);

        }catch (Exception e){
            // Any failure, including malformed JSON, becomes the system-error code with the
            // exception message as the response text.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    /**
     * Here the organisation is taken from the body fields orgId and orgType, not from the token.
     */
    @POST
    @Path("/org/findlist")
    @Produces("application/json")
    @RequiresPermissions("statistics.org.promotion.view")
    @PermissionName("单位组织查看所有推广员的统计")
    public MsgResponse getlistbyOrg(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){

        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            JSONObject queryObj = JSONObject.parseObject(queryString);

            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!this.checkLogin(loginUser, msg))
                return msg;

            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum",0);
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE);
            Long startTime =  queryObj.getLong("startTime");//时间戳
            Long endTime = queryObj.getLong("endTime");//时间戳
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Only orgType is required; a missing orgId stays null and still goes into the filter.
            if(orgType ==null){
                msg.setCode(Long.parseLong("-1"));
                msg.setMsg("你不属于任何单位");
                return msg;
            }

            // This check runs after the orgType check, so a body missing both gets code -1, not
            // -100.
            if(startTime == null || endTime == null){
                msg.setCode(Long.parseLong("-100"));
                msg.setMsg("请选择查询时间");
                return msg;
            }

            // Matches one organisation of one type, with the same exclusive dayTime bounds as the
            // per-user query.
            Wheres.where().equal("orgId",orgId)
                    .equal("orgType",orgType)
                    .gt("dayTime",startTime)
                    .lt("dayTime",endTime);

        }catch (Exception e){
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

}
