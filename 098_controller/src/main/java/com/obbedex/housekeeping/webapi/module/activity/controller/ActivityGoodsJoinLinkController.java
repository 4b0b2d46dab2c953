/*
 * Exposes two POST endpoints under the goods-join-link path: one links a goods item to an activity
 * and the other removes such a link. Both run the same checks in order: resolve the user from the
 * Authorization header, require a login, require a corp organization type, then parse the JSON
 * body into ActivityGoodsJoinLinkVO. Adding confirms through the goods logic that the goods exists
 * and that no link for the same goods and activity type exists, then asks the link logic to create
 * one. Deleting loads the link by id, clears its cache entry and deletes it. Any exception becomes
 * a system-error response carrying the exception message.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.vo.ActivityGoodsJoinLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IActivityGoodsJoinLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 活动商品集控制器
 */
@NettyController
@PermissionName(value = "商品参加活动管理")
@Path("/homekeepingmgr/activity/goodsJoinlink")
@Produces({MediaType.APPLICATION_JSON})
public class ActivityGoodsJoinLinkController extends ApiBaseController {

    // Static logger for the class, used only in the catch blocks.
    protected static final Logger logger = LoggerFactory.getLogger(ActivityGoodsJoinLinkController.class);

    // Injected link logic used for the duplicate lookup, link creation, load-by-id and delete.
    @Inject
    IActivityGoodsJoinLinkDBLogic _activityGoodsJoinLinkLogic;

    // Injected goods lookup, used only to confirm that the goods exists before linking.
    @Inject
    IGoodsLogic _goodsLogic;

    /**
     * 商品参加点活动
     */
    @POST
    @Path("joinGoods/add")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = "org.activity.goodsJoinlink.edit")
    @PermissionName(value = "商品参加活动管理-编辑")
    public MsgResponse addJoinGoods(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        // The response starts as success with code 0 and an empty message; each failed check below
        // overwrites both and returns early.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);

            // When checkLogin returns false, the response as it stands after that call is returned
            // and no further checks run.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // Only users whose organization type equals the corp index may go on; every other type
            // gets code -1.
            if (loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            ActivityGoodsJoinLinkVO productView = JSONUtil.json2Obj(dataString, ActivityGoodsJoinLinkVO.class);

            // A body without an id is treated as a new link, and goods id, goods type, activity id
            // and activity type must all be present or the request gets code -1.
            if (productView.getId() == null) {
                if (productView.getGoodsId() == null || productView.getGoodsType() == null
                        || productView.getActiveId() == null || productView.getActivityType() == null) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                // The goods is looked up by type and id; a null result stops the request with code
                // -1.
                GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(productView.getGoodsType(), productView.getGoodsId(), false);
                if (goodsInfo == null) {
                    msg.setCode(-1L);
                    msg.setMsg("产品不存在");
                    return msg;
                }

                // The duplicate check is keyed on goods id, goods type and activity type only. A
                // goods already linked to any activity of the same type is refused even when the
                // activity id differs.
                ActivityGoodsJoinLinkEntity linkEntity = _activityGoodsJoinLinkLogic.isGoodsJoinActivity(productView.getGoodsId(), productView.getGoodsType(), productView.getActivityType());
                if (linkEntity != null) {
                    msg.setCode(-1L);
                    msg.setMsg("商品已经参加活动");
                    return msg;
                }

                // The literal 1 is passed as the third argument with the goods and activity keys.
                // The created link is not put into the response, so a successful add returns no
                // data.
                _activityGoodsJoinLinkLogic.goodsJoinActivity(productView.getGoodsId(), productView.getGoodsType(), 1
                        , productView.getActiveId(), productView.getActivityType());
                return msg;
            } else {
                msg.setData(productView);
                return msg;
            }
        } catch (Exception e) {
            // Exceptions from parsing, lookups or persistence land here, and the response gets the
            // system-error code and the raw exception message.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 删除参加点活动商品
     */
    @POST
    @Path("joinGoods/dele")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = "org.activity.goodsJoinlink.edit")
    @PermissionName(value = "商品参加活动管理-编辑")
    public MsgResponse delJoinGoods(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        // Uses the same success-by-default response and early-return pattern as the add endpoint.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            if (loginUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");
                return msg;
            }

            ActivityGoodsJoinLinkVO productView = JSONUtil.json2Obj(dataString, ActivityGoodsJoinLinkVO.class);

            // A missing id gives code -9 and an id with no stored link gives -10, so callers can
            // tell the two "参数错误" cases apart by code.
            if (productView.getId() == null) {
                msg.setCode(-9L);
                msg.setMsg("参数错误");
                return msg;
            }

            ActivityGoodsJoinLinkEntity linkEntity = _activityGoodsJoinLinkLogic.get(productView.getId());
            if (linkEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The cache is cleared from the loaded entity before the row is deleted.
            _globalService.cleanCache(linkEntity);

            _activityGoodsJoinLinkLogic.delete(linkEntity);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
