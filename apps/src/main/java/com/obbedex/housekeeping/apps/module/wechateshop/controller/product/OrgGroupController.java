/*
 * Returns the goods groups of the organisation named in the JSON body. Each group becomes one
 * GroupInfoVO. Missing ids give a parameter error, no groups give the FAIL response with -1, and
 * any exception gives a system error.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.product;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GroupInfoVO;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupInfoService;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信店铺后台服务接口
 */
@NettyController
@Path("/wechateshop/org/group")
@Produces("application/json")
public class OrgGroupController extends AppBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(OrgGroupController.class) ;

    /**
     * Lists the groups shown by getGroupList.
     */
    @Inject
    IGroupInfoService _groupInfoService ;

    @POST
    @Path("/getlist")
    @Produces("application/json")
    public MsgResponse getGroupList(@Context HttpRequest request, @Context HttpResponse response,
                                      @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse() ;
        msg.setCode(0L) ;
        msg.setMsg("") ;

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString) ;
            Long orgId = queryObj.getLong("orgId") ;
            Integer orgType = queryObj.getInteger("orgType") ;

            // Both ids are required; the token header is not checked here.
            if ( orgId == null || orgType == null ) return ListMsgResponse.FAIL(null, "请求参数错误");

            // The third argument is passed as 0 on every call from this controller.
            List<GroupInfoEntity> groupList = _groupInfoService.getGroupList(orgId, orgType, 0) ;
            if ( groupList == null || groupList.isEmpty() ) {
                // No groups returns a separate FAIL response with -1 and an empty message, not
                // msg.
                return ListMsgResponse.FAIL(-1L, "");
            }

            for ( GroupInfoEntity group : groupList ) {
                msg.getData().add(new GroupInfoVO(group)) ;
            }

            return msg ;
        } catch( Exception e ) {
            // Also reached when the body is not valid JSON.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
}
