/*
 * Answers a POST to /wechateshop/org/group/getlist with the groups of one organisation. The JSON
 * body must carry orgId and orgType. These go to the injected group service with a fixed third
 * argument of 0, and each returned entity is wrapped in a GroupInfoVO in the response list.
 * Missing parameters, an empty result and an exception each give a different response code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.product;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GroupInfoVO;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupInfoService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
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

@NettyController
@Path("/wechateshop/org/group")
@Produces({"application/json"})
public class OrgGroupController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(OrgGroupController.class);

    @Inject
    IGroupInfoService _groupInfoService;

    @POST
    @Path("/getlist")
    @Produces("application/json")
    public MsgResponse getGroupList(@Context HttpRequest request, @Context HttpResponse response,
                                           @HeaderParam("Authorization") String token, String queryString){
        // The response starts as a success with code 0 and an empty message; the catch block
        // overwrites both if anything throws.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // A body that is not valid JSON throws here and ends in the catch block as a system
            // error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both values are required; a missing one returns a parameter-error failure before the
            // service is called.
            if(orgId == null || orgType == null){
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }
            List<GroupInfoEntity> groupList = _groupInfoService.getGroupList(orgId, orgType, 0);
            // Finding no groups is reported as a failure with code -1 rather than as a successful
            // empty list.
            if(groupList == null || groupList.isEmpty()) {
                return ListMsgResponse.FAIL(-1L, "");
            }

            for(GroupInfoEntity group : groupList){
                msg.getData().add(new GroupInfoVO(group));
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }
}
