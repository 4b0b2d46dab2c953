/*
 * Serves a POST endpoint that returns one page of a user's recorded location tracks within a time
 * window, together with the total match count. The handler resolves the caller from the
 * Authorization header and parses paging, org, time and user fields from a JSON body. It fills in
 * today's bounds for a missing start or end time. It refuses the query unless the tracked user
 * belongs to the caller's corp. Results and errors both travel in one ListMsgResponse, whose code
 * is 0 on success.
 */
package com.obbedex.housekeeping.webapi.module.user.tracks.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IUserTracksLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询用户定位轨迹信息
 */
@NettyController
@Path("/homekeepingmgr/user/tracks")
@Produces({"application/json"})
@PermissionName("用户轨迹管理")
public class UserTracksController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(UserTracksController.class);

    // Injected track-record access; both the count and the page query go through it with one
    // shared filter.
    @Inject
    IUserTracksLogic _userTracksLogic;

    @Path("findlist")
    @POST
    @Produces("application/json")
    @RequiresPermissions("org.user.tracks.view")
    @PermissionName("用户轨迹管理-查看")
    public MsgResponse findList(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString){
        // Starts as success (code 0, empty message); each early return below overwrites code and
        // message first.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {
            // 检验登录
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // checkLogin is handed msg, so on a failed login msg is returned exactly as checkLogin
            // left it.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // A missing or malformed body makes this or a later read throw, which ends in the
            // catch block as a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);

            // 当前页
            Integer pageNum = queryObj.getInteger("pageNum");
            //分页大小
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            // 机构id
            Long orgId = queryObj.getLong("orgId");
            // 机构类型 OrgTypeEnum
            Integer orgType = queryObj.getInteger("orgType");
            // 开始时间 开始日期默认为当天
            Long startTime = queryObj.getLong("startTime");
            // Example: with neither time supplied, the window runs from the start to the end of
            // the current day by the server clock.
            if (startTime == null) {
                startTime = TimeUtils.getBeginOfDay(System.currentTimeMillis());
            }
            //结束时间 结束日期默认为当天
            Long endTime = queryObj.getLong("endTime");
            if (endTime == null) {
                endTime = TimeUtils.getTodayEnd(System.currentTimeMillis());
            }
            //用户id
            Long userId = queryObj.getLong("userId");
            //用户类型
            Integer userType = queryObj.getInteger("userType");

            // Answers code -1 when orgId or orgType is missing from the body.
            if (orgId == null || orgType == null || startTime == null || endTime == null) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            // 只能查看本公司用户的轨迹
            OrgUserEntity orgUser = _userLogic.getOrgUser(userId, userType, true);
            // The tracked user is looked up by userId and userType; if none is found or its corp
            // differs from the caller's, no track data is returned.
            if (orgUser == null || !Objects.equals(orgUser.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-1l);
                msg.setMsg("没有权限");
                return msg;
            }
            // Filters on user id, user type and time bounded by gt startTime and lt endTime,
            // oldest first.
            Wheres wheres = Wheres.where().equal("userId", userId).equal("userType", userType).gt("time", startTime).lt("time", endTime)
                    .orderAsc("time");
            // Uses the same Wheres as the page, so count is the total across all pages rather than
            // the page length.
            msg.setCount(_userTracksLogic.getWhereCount(UserTracksEntity.class, wheres));
            msg.setData(_userTracksLogic.findWhere(UserTracksEntity.class, wheres, pageNum, pageSize));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
}
