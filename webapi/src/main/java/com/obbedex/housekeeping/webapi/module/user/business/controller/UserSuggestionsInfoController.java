/*
 * Serves the management endpoints for user suggestions: a paged, filtered list and a delete, both
 * limited to the caller's corporation. Each handler resolves the login user from the Authorization
 * header with getUserByToken, lets checkLogin reject the request, and otherwise works through the
 * suggestions DAO reached via _userLogic. The list builds a Wheres filter from the JSON body and
 * uses it twice: once for the total count, once for the current page. It then wraps each row in a
 * VO with the user's name looked up separately.
 */
package com.obbedex.housekeeping.webapi.module.user.business.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserSuggestionsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.business.vo.UserSuggestionsInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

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

@Path("/homekeepingmgr/user/suggestions")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("用户建议管理")
public class UserSuggestionsInfoController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(UserSuggestionsInfoController.class);

    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.user.suggestions.view")
    @PermissionName("用户建议查看")

    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
            String queryString) {
        // Code 0 and an empty message are the success defaults; each failure branch overwrites
        // them before returning.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            // checkLogin receives msg so it can write the failure code itself; this method only
            // returns it.
            if (this.checkLogin(loginUser, msg) == false) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent, and
            // castToInt accepts a number or a numeric string, so "20" becomes 20.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            String text = queryObj.getString("text");
            String contactInfo = queryObj.getString("contactInfo");
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // Without a corpId the query would have no corporation scope, so the request is
            // refused with code -1 and the user object is logged.
            if (loginUser.getCorpId() == null) {
                msg.setCode(-1l);
                msg.setMsg("你无权限操作");
                logger.info("{}", JSONUtil.obj2Json(loginUser));
                return msg;
            }
            // The corpId condition scopes every query to the caller's corporation. The newest time
            // comes first, and userId and id are tie-breakers that keep the order of rows with
            // equal time fixed from page to page.
            Wheres where = Wheres.where().equal("corpId", loginUser.getCorpId()).equal("userId", userId)
                    .equal("userType", userType).like("contactInfo", contactInfo).like("text", text).gt("time", startTime)
                    .lt("time", endTime).orderDesc("time").orderDesc("userId").orderDesc("id");
            // The count uses the same filter without paging, so it is the total number of matches
            // while data holds one page. For example, 53 matches with pageSize 20 gives count 53
            // and at most 20 rows.
            msg.setCount(_userLogic.getUserSuggestionsDao().getCountWhere(UserSuggestionsInfoEntity.class, where));
            List<UserSuggestionsInfoEntity> entityList = _userLogic.getUserSuggestionsDao().getWhereEntityList(
                    UserSuggestionsInfoEntity.class, where, pageNum, pageSize);
            for (UserSuggestionsInfoEntity entity : entityList) {
                UserSuggestionsInfoVO vo = new UserSuggestionsInfoVO(entity);
                // One user lookup runs per row; userName stays unset when no org user is found.
                OrgUserEntity orgUser = _userLogic.getOrgUser(entity.getUserId(), entity.getUserType(), true);
                if (orgUser != null)
                    vo.setUserName(orgUser.getUserName());
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            // Any exception, malformed JSON included, ends here with the system error code and the
            // exception message. Rows added to data before the failure stay in the response.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 删除建议
     */

    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.user.suggestions.del")
    @PermissionName("用户建议删除")

    public MsgResponse delete(
            @Context HttpRequest request,
            @HeaderParam("Authorization") String cookie,
            UserSuggestionsInfoVO view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        // The id is checked before login, so a body without an id gets -11 even when the token is
        // invalid.
        Long id = view.getId();
        if (id == null) {
            msg.setCode(-11l);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if (this.checkLogin(loginUser, msg) == false) {
                return msg;
            }
            UserSuggestionsInfoEntity infoEntity = _userLogic.getUserSuggestionsDao().get(
                    UserSuggestionsInfoEntity.class, id);
            // Existence and corporation ownership are checked separately, but both return -10, so
            // the caller cannot tell a missing record from another corporation's record.
            if (infoEntity == null) {
                msg.setCode(-10l);
                msg.setMsg("参数错误");
                return msg;
            }
            Wheres ownerWhere = Wheres.where().equal("id", id).equal("corpId", loginUser.getCorpId());
            if (_userLogic.getUserSuggestionsDao().getCountWhere(UserSuggestionsInfoEntity.class, ownerWhere) < 1) {
                msg.setCode(-10l);
                msg.setMsg("参数错误");
                return msg;
            }
            // The entity loaded above is deleted; on success the response keeps code 0 and carries
            // no object.
            _userLogic.getUserSuggestionsDao().delete(infoEntity);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

}
